/*
 * Bridges React Native calls to native actions: an HTTP request through HttpUtil, and copying or
 * saving text. httpRequest flattens the header, config and data maps into string maps, then calls
 * HttpUtil's init, setConfig, setData and fetchData in that order, since init resets the settings
 * setConfig then applies and fetchData reads the body setData built. The request's result reaches
 * the first callback. saveTXT picks its action from the type string and reports through the
 * success or error callback.
 */
package io.aldalio.live.sandaiji;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class InteractPlug {
    /**
     * Single shared instance used by callers through getInstance.
     */
    public static final InteractPlug interactPlug = new InteractPlug();
    String cookie;

    public static InteractPlug getInstance() {
        return interactPlug;
    }

    /**
     * Expects header, config and data maps plus url, isGet and isGetImg in map. The data map is
     * only sent, as a form body, when both isGet and isGetImg are false.
     */
    public void httpRequest(ReadableMap map, Callback callback, Callback errCallback, Context context) throws UnsupportedEncodingException {
        ReadableMap headerMap = map.getMap("header");
        ReadableMap configMap = map.getMap("config");
        ReadableMap dataMap = map.getMap("data");
        Log.d("plugdev", "heardMap--" + headerMap);
        Log.d("plugdev", "configMap--" + configMap);
        Log.d("plugdev", "dataMap--" + dataMap);
        Map<String, String> header = RnToMap(headerMap);
        Map<String, String> config = RnToMap(configMap);
        Map<String, String> data = RnToMap(dataMap);
        String url = map.getString("url");
        boolean isGet = map.getBoolean("isGet");
        boolean isGetImg = map.getBoolean("isGetImg");
        // init runs on every request, so timeout, redirect and charset values from an earlier
        // request do not carry into this one.
        HttpUtil.init(context);
        HttpUtil.getInstance().setConfig(config);
        HttpUtil.getInstance().setData(data);
        HttpUtil.getInstance().fetchData(url, header, isGetImg, isGet, callback);
    }


    /**
     * Flattens every value to a string for form fields and headers. Numbers go through getInt, so
     * fractions are not kept; arrays and maps become their toString text; null becomes "".
     */
    private Map<String, String> RnToMap(ReadableMap dataMap) {
        Map<String, String> data = new HashMap<>();
        ReadableMapKeySetIterator data_key = dataMap.keySetIterator();
        String key;
        while (data_key.hasNextKey()) {
            key = data_key.nextKey();
            Log.d("key==", key);
            ReadableType type = dataMap.getType(key);
            switch (type) {
                case Boolean:
                    data.put(key, "" + dataMap.getBoolean(key));
                    break;
                case Number:
                    data.put(key, "" + dataMap.getInt(key));
                    break;
                case String:
                    data.put(key, dataMap.getString(key));
                    break;
                case Array:
                    data.put(key, dataMap.getArray(key).toString());
                    break;
                case Map:
                    data.put(key, dataMap.getMap(key).toString());
                    break;
                default:
                    data.put(key, "");
                    break;
            }
            Log.d("getkey==", data.get(key));
        }
        Log.d("plugdev=$$$=", data.toString());
        return data;
    }

    /**
     * Type "复制" copies str to the clipboard under the label "text"; type "保存" writes it as UTF-8
     * to a fixed file in the external storage root, replacing any earlier file. Any other type
     * invokes neither callback.
     */
    public void saveTXT(String type, String str, Context context, Callback success, Callback error) {

        Log.d("plugdev", "saveTXT");
        if (type.equals("复制")) {
            ClipboardManager myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData myClip = ClipData.newPlainText("text", str);
            myClipboard.setPrimaryClip(myClip);
            success.invoke("复制成功");
            Log.d("plugdev", "复制成功");
        } else if (type.equals("保存")) {
            String path = Environment.getExternalStorageDirectory() + File.separator + "查询信息.txt";
            File file = new File(path);
            // The old file is deleted and then created again, so each save starts from an empty
            // file.
            if (file.exists()) {
                file.delete();
            }
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                OutputStreamWriter pw = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
                try {
                    pw.write(str);
                    pw.flush();
                } finally {
                    pw.close();
                }
                success.invoke("保存成功");
                Log.d("plugdev", "保存成功");
            } catch (IOException e) {
                e.printStackTrace();
                error.invoke("保存失败");
            }
        }
    }
}
