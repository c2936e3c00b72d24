/*
 * The files site, files.example (see StubServer): IIIjs/android/NAME.bin is the JS file
 * files/NAME.js, AES/CBC/PKCS5-encrypted with the key and IV the app uses, after a 64-byte header
 * that starts with the JS file's length in decimal (space-padded). An unknown NAME is a 404.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class FilesSite implements StubServer.Site {
	private static final Pattern BIN = Pattern.compile("/IIIjs/android/([^/]+)\\.bin");

	@Override
	public void serve(Exchange exchange) throws IOException {
		Matcher m = BIN.matcher(exchange.path().replaceAll("/+", "/"));
		Path js = m.matches() ? StubServer.data("files/" + m.group(1) + ".js") : null;
		if (js == null || !Files.isRegularFile(js)) {
			exchange.notFound();
			return;
		}
		byte[] plain = Files.readAllBytes(js);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(String.format("%-64d", plain.length).getBytes(StandardCharsets.US_ASCII));
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("PLACEHOLDER_KEY_".getBytes(StandardCharsets.US_ASCII), "AES"),
					new IvParameterSpec("0000000000123456".getBytes(StandardCharsets.US_ASCII)));
			out.write(cipher.doFinal(plain));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		exchange.reply(200, "application/octet-stream", out.toByteArray());
	}
}
