/*
 * Handles callbacks from the XG push service. Register, tag, unregister and text-message results
 * are only logged, and a shown notification does nothing. A notification click is the one path
 * with effects: it clears the one-shot flag on sendJSMessage, saves the click's custom content
 * under "XGPushExtras" through ToolsStorage, then forwards that content to JavaScript.
 */
package io.aldalio.live.push;

import android.content.Context;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import io.aldalio.live.ToolsStorage;

public class MyReceiver extends XGPushBaseReceiver {


  // 反注册的回调
  @Override
  public void onUnregisterResult(Context context, int errorCode) {
    Log.d("applog", "获得消息：onUnregisterResult");
  }

  // 标签变更的回调
  @Override
  public void onSetTagResult(Context context, int errorCode, String tagName) {
    Log.d("applog", "获得消息：onSetTagResult");
    }

  // 标签变更的回调
  @Override
  public void onDeleteTagResult(Context context, int errorCode, String tagName) {
    Log.d("applog", "获得消息：onDeleteTagResult");
    }

  // 通知被打开的回调
  @Override
  public void onNotifactionClickedResult(Context context,
      XGPushClickedResult clickedResult) {
      // Each click clears hasSent first, so every click is stored and forwarded.
      sendJSMessage.getInstance().hasSent = false;
      // Logs the value saved by the previous click, read before the next line overwrites it.
      Log.d("applog", "=====" +ToolsStorage.getStorage(context, "XGPushExtras"));
      // Saved so the content can still be read via ToolsStorage when sendToJS emits nothing
      // because no React context is set yet.
      ToolsStorage.saveStorage(context,"XGPushExtras",clickedResult.getCustomContent());
      sendJSMessage.getInstance().sendToJS(clickedResult.getCustomContent());
  }

  // 通知被展示的回调
  @Override
  public void onNotifactionShowedResult(Context context,
      XGPushShowedResult showedResult) {

  }

  // 消息的回调
  @Override
  public void onTextMessage(Context context, XGPushTextMessage textMessage) {
    // Pass-through messages are only logged; unlike clicks, they are neither stored nor sent to
    // JavaScript.
    Log.d("applog", "获得消息：" + textMessage.getCustomContent());
  }

  // 注册结果回调
  @Override
  public void onRegisterResult(Context context, int errorCode,
                               XGPushRegisterResult registerResult) {
    // The token appears only in the log; this receiver neither stores nor forwards it.
    Log.d("applog", "获得消息：onRegisterResult==" + registerResult.getToken());
  }
}
