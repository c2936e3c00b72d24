/*
 * Exposes the updater's stored code version and installed bundle path to JavaScript as the native
 * module ReactNativeUpdaterClient. Both the callback method and the constants read the
 * UpdaterManage singleton, so init must already have run.
 */
package io.aldalio.autoupdate;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class UpdaterModule extends ReactContextBaseJavaModule {

    private ReactApplicationContext context;

    public UpdaterModule(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    @Override
    public String getName() {
        return "ReactNativeUpdaterClient";
    }

    /**
     * Passes a map holding jsCodeVersion, which may be null, and jsPath; a missing bundle location
     * is sent as an empty string, so jsPath is always a string.
     */
    @ReactMethod
    public void getJSCodeVersion(Callback cb) {
        WritableMap rtnMap = Arguments.createMap();
        rtnMap.putString("jsCodeVersion", UpdaterManage.getInstance().getLocalVersion());
        String jsPath = UpdaterManage.getInstance().getLatestJSCodeLocation();
        if (jsPath == null)
            jsPath = "";
        rtnMap.putString("jsPath", jsPath);
        cb.invoke(rtnMap);
    }


    /**
     * React Native reads constants once, so this keeps the version stored at that moment, while
     * getJSCodeVersion reads it again on every call.
     */
    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put("jsCodeVersion", UpdaterManage.getInstance().getLocalVersion());
        return constants;
    }
}
