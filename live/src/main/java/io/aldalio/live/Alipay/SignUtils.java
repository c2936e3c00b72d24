/*
 * The key text is decoded and rebuilt as a private key through KeyFactory on every call; nothing
 * is cached between calls.
 */
package io.aldalio.live.Alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Signs the order info with the merchant's RSA private key (base64 PKCS#8): SHA1withRSA over the
 * UTF-8 text, the signature in base64. A key that can't be read gives null.
 */
public class SignUtils {
    private static final String ALGORITHM = "RSA";
    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";
    private static final String DEFAULT_CHARSET = "UTF-8";

    public static String sign(String content, String privateKey) {
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance(ALGORITHM).generatePrivate(keySpec);
            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
            signature.initSign(key);
            signature.update(content.getBytes(DEFAULT_CHARSET));
            // NO_WRAP keeps the base64 signature on one line with no line breaks, so it can be put
            // into an order string as it is.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure is printed and turned into null: bad base64, a key that is not PKCS#8
            // RSA, an unknown algorithm or a null content. Callers must check the result for null.
            e.printStackTrace();
            return null;
        }
    }
}
