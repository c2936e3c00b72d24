/*
 * Performs one OkHttp request for the React Native bridge from a single shared instance whose
 * fields carry settings from call to call. Callers run init to reset redirect, timeout, charset
 * and request, then setConfig for per-request options, setData to build a form body, and fetchData
 * to send the request asynchronously. The response arrives on OkHttp's callback thread and goes
 * either to verifyImgData, which writes the body to a file under the app's files directory, or to
 * verifyMetadata, which returns status, headers and body text. Each outcome is reported to the
 * caller as a map with a numeric "code".
 */
package io.aldalio.live.sandaiji;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import io.aldalio.live.tools.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * post请求时需用调用setData()，get请求时需要自行拼接url。
 */

public class HttpUtil {
    /**
     * Eager singleton; init resets only some fields, so body, ignoreParamList, okHttpClient and
     * outFilePath survive it.
     */
    private static final HttpUtil ourInstance = new HttpUtil();

    //短连接timeout为30秒
    private final int DEFAULT_TIMEOUT = 30000;
    private final String DEFAULT_CHARSET = "utf-8";

    private Context context;
    private String Charset = DEFAULT_CHARSET;
    private boolean isRedirects = false;
    /**
     * Stored in seconds: 30000 / 1000 gives 30.
     */
    private int timeout = DEFAULT_TIMEOUT / 1000;
    private MediaType type;
    private OkHttpClient okHttpClient;
    private RequestBody body = null;
    private List<String> ignoreParamList;
    private Request request = null;
    /**
     * Path of the last saved image, kept so the next image download can delete it before writing a
     * new file.
     */
    private String outFilePath;

    private HttpUtil() {
        ignoreParamList = new ArrayList<>();
    }

    /**
     * Must run before getInstance. It does not touch ignoreParamList or body, which keep their
     * values until setConfig or setData replace them.
     */
    public static void init(Context context) {
        ourInstance.isRedirects = false;
        ourInstance.timeout = ourInstance.DEFAULT_TIMEOUT / 1000;
        ourInstance.Charset = ourInstance.DEFAULT_CHARSET;
        ourInstance.request = null;
        ourInstance.context = context;
    }

    /**
     * Throws until init has been called with a non-null context.
     */
    public static HttpUtil getInstance() {
        if (ourInstance.context == null) {
            throw new IllegalStateException("must call init before getInstance()");
        } else return ourInstance;
    }

    /**
     * 从请求参数的config段读取配置
     */
    public void setConfig(Map<String, String> config) {
        if (config != null) {
            // Any case of "true" is accepted, for example "TRUE"; any other value leaves the flag
            // as it was, which only init sets back to false.
            if (config.containsKey("redirects") && config.get("redirects").toLowerCase().equals("true")) {
                isRedirects = true;
            }
            if (config.containsKey("timeout")) {
                // The config value is in milliseconds.
                int t = Tools.toInt(config.get("timeout"), DEFAULT_TIMEOUT);
                // Values below 30000 are ignored, so the timeout can only be raised: "45000" gives
                // 45 seconds, "45500" also gives 45 through integer division, and "10000" leaves
                // 30.
                if (t >= DEFAULT_TIMEOUT) {
                    timeout = t / 1000;
                }
            }
            if (config.containsKey("responseCharset") && !TextUtils.isEmpty(config.get("responseCharset"))) {
                Charset = config.get("responseCharset");
            }
            // Cleared before refilling so names listed by an earlier call do not carry over.
            if (ignoreParamList != null && ignoreParamList.size() > 0) {
                ignoreParamList.clear();
            }
            if (config.containsKey("ignoreTransformParam")) {
                String value = config.get("ignoreTransformParam");
                if (!TextUtils.isEmpty(value)) {
                    // Split on commas with no trimming, so "a, b" stores "a" and " b".
                    for (String t : value.split(",")) {
                        ignoreParamList.add(t);
                    }
                }
            }
        }
    }

    /**
     * Builds the form body used by the next POST from fetchData. Keys not in ignoreParamList have
     * underscores turned into hyphens, so "user_id" is sent as "user-id"; a null map gives an
     * empty form body.
     */
    public void setData(Map<String, String> data) throws UnsupportedEncodingException {
        type = MediaType.parse("text/html;charset=utf-8");
        FormBody.Builder formEncodingBuilder = new FormBody.Builder();
        String key;
        Iterator<Map.Entry<String, String>> it;
        if (data != null) {
            it = data.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                key = entry.getKey();
                if (!ignoreParamList.contains(key)) {
                    key = entry.getKey().replaceAll("_", "-");
                }
                formEncodingBuilder.add(key, entry.getValue());
            }
        }
        body = formEncodingBuilder.build();
    }

    /**
     * Header keys follow the same underscore rule as setData, and empty keys are skipped. isGetImg
     * forces a GET whatever isGet says; the result reaches rnCallback later, from OkHttp's
     * callback thread.
     */
    public void fetchData(String url, Map<String, String> header, final boolean isGetImg, boolean isGet, final Callback rnCallback) {
        Request.Builder builder = new Request.Builder().url(url);
        if (header != null) {
            String key;
            Set<String> keys = header.keySet();
            for (Iterator i = keys.iterator(); i.hasNext(); ) {
                key = (String) i.next();
                if (!TextUtils.isEmpty(key)) {
                    String realKey = key;
                    if (!ignoreParamList.contains(realKey)) {
                        realKey = key.replaceAll("_", "-");
                    }
                    // header() replaces an earlier value of the same name, so keys "a_b" and "a-b"
                    // collapse into one header and which value is kept depends on the map's
                    // iteration order.
                    builder.header(realKey, header.get(key));
                }
            }
        }
        if (isGet || isGetImg) {
            request = builder.get().build();
        } else {
            request = builder.post(body).build();
        }
        if (request == null) {
            callbackErr("请求错误", rnCallback);
            return;
        }
        OkHttpClient newClient = createClient();
        Call call = newClient.newCall(request);

        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                callbackErr("网络请求失败:" + e.getMessage(), rnCallback);
                return;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (isGetImg) {
                    verifyImgData(response, rnCallback);
                } else {
                    verifyMetadata(response, rnCallback);
                }
            }
        });
    }

    /**
     * Reuses one client and rebuilds it from the current redirect and timeout settings; newBuilder
     * shares the connection pool and dispatcher, and the timeout is applied to connecting only.
     */
    private OkHttpClient createClient() {

        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }

        okHttpClient = okHttpClient.newBuilder()
                .followRedirects(isRedirects)
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .build();
        return okHttpClient;
    }

    /**
     * Deletes the previously saved image, then names the new file by the current time in
     * milliseconds with a ".jpg" suffix whatever the content. The HTTP status is not checked, so
     * any body is saved; code is 0 on success and -10 when copying fails.
     */
    private void verifyImgData(Response response, Callback rnCallback) {
        if (outFilePath != null) {
            new File(outFilePath).delete();
        }
        outFilePath = context.getFilesDir() + "/" + System.currentTimeMillis() + ".jpg";
        File outFile = new File(outFilePath);
        if (!outFile.getParentFile().exists()) {
            outFile.getParentFile().mkdirs();
        }
        WritableMap returnObject = new WritableNativeMap();
        boolean copied = copyToFile(response.body().byteStream(), outFile);
        response.body().close();
        if (copied) {
            returnObject.putInt("code", 0);
            returnObject.putString("msg", "获取图片成功");
            returnObject.putString("path", outFile.getAbsolutePath());
        } else {
            returnObject.putInt("code", -10);
            returnObject.putString("msg","未获取到图片");
        }

        rnCallback.invoke(returnObject);
    }

    /**
     * code carries the HTTP status, for example 404, and is -1 only when reading the body throws.
     * The body text is decoded by OkHttp itself, without the Charset field.
     */
    private void verifyMetadata(Response response, Callback rnCallback) {
        WritableMap obj = new WritableNativeMap();
        try {
            obj.putInt("code", response.code());
            obj.putString("headers", response.headers().toString());
            obj.putString("body", response.body().string());
            rnCallback.invoke(obj);
        } catch (IOException e) {
            obj.putInt("code", -1);
            obj.putString("msg", "IOException:" + e.getMessage());
            rnCallback.invoke(obj);
        }
    }

    /**
     * Replaces destFile with the stream's contents in 4096-byte chunks; read returns -1 at the
     * end, which ends the loop. sync forces the bytes to storage, and any IOException, including a
     * failed sync, returns false.
     */
    public boolean copyToFile(InputStream inputStream, File destFile) {
        try {
            if (destFile.exists()) {
                destFile.delete();
            }
            FileOutputStream out = new FileOutputStream(destFile);
            try {
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) >= 0) {
                    out.write(buffer, 0, bytesRead);
                }
            } finally {
                out.flush();
                try {
                    out.getFD().sync();
                } catch (IOException e) {
                    return false;
                }
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Same map shape as a body-read failure in verifyMetadata: code -1 plus a message.
     */
    private void callbackErr(String msg, Callback rnCallback) {
        WritableMap obj = new WritableNativeMap();
        obj.putInt("code", -1);
        obj.putString("msg", msg);
        rnCallback.invoke(obj);
    }
}
