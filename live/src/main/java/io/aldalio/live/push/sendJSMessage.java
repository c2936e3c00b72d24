/*
 * Emits push-notification content to React Native JavaScript as device events. One instance,
 * created on the first getInstance call, holds the ReactContext given to setContext and a hasSent
 * flag. sendToJS emits "clickPush" only when a context is set and the flag is clear, then sets the
 * flag.
 */
package io.aldalio.live.push;

import android.util.Log;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import javax.annotation.Nullable;

public class sendJSMessage {
  public static sendJSMessage msg;
  ReactContext reactContext;

  public boolean hasSent = false;

  public static sendJSMessage getInstance(){
    if (msg != null)
    {
      return msg;
    }
    else {
      msg = new sendJSMessage();
      return msg;
    }
   }

   /**
    * Until this is called, reactContext is null and both emitting methods skip silently.
    */
   public void setContext(ReactContext context){
     reactContext = context;
   }

  private void sendEvent(String eventName,
                         @Nullable WritableMap params) {
    if (reactContext != null) {
      reactContext
              .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit(eventName, params);
    }
  }

  public void sendToJS(String content){
    Log.d("applog", " sendToJS===！"+ content);
    // Emits at most one "clickPush" until hasSent is cleared. That flag is reset in the click
    // handler of MyReceiver.
    if (reactContext != null && !hasSent) {
      // Set only when an emit actually happens, so a call made before the context exists leaves
      // the flag clear for a later attempt.
      hasSent = true;
      Log.d("applog", " s##########===！"+ content );
      reactContext
              .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit("clickPush", content);

    }

  }
}
