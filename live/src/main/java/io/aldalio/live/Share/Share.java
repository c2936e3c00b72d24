/*
 * Shares text to WeChat or QQ through one shared instance returned by getInstance. sendShare
 * stores its arguments in fields. For the two WeChat types it builds a text message and sends it
 * at once. For "QQ" it posts message 0 to a main-looper handler, which later reads those same
 * fields to fill the QQ share bundle, so a second sendShare before that message runs replaces what
 * gets shared. Any other type sends nothing.
 */
package io.aldalio.live.Share;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.aldalio.live.AppApplication;

public class Share {
  static final Share share = new Share();
  String type;
  String content;
  String image;
  String url;
  Activity aty;
  BaseUiListener listener;
  /**
   * Bound to the main looper, so shareToQQ runs on the UI thread whichever thread called
   * sendShare.
   */
  private Handler handler = new Handler(Looper.getMainLooper()){

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      switch (msg.what){
        case 0:
          Log.d("applog", "handleMessage");
          Bundle params = new Bundle();
          params.putString("title", "超哥报价");// 标题
          // Concatenating with "" turns a null content into the text "null" instead of throwing.
          params.putString("summary", "" +  content);// 摘要
          // An empty url falls back to the fixed default target; url must be non-null here because
          // equals is called on it.
          if (url.equals("")) {
            params.putString("targetUrl", "http://www.pgyer.com/CXqw");// 内容地址
          } else {
            params.putString("targetUrl", url);// 内容地址
          }
          params.putString("imageUrl", "" + image);//网络图片地址
          // 分享
          AppApplication.tencent.shareToQQ(aty, params, listener);
      }

    }
  };
  public static Share getInstance(){
    return share;
  }


  /**
   * type must be non-null and is matched case-sensitively against "WechatSession",
   * "WechatTimeline" and "QQ".
   */
  public void sendShare(String type, String content, String image, String url, Activity aty) {
    this.type = type;
    this.content = content;
    this.image = image;
    this.url = url;
    this.aty = aty;
    // A fresh listener is created on every call, including the WeChat paths; only the QQ handler
    // passes it on.
    listener = new BaseUiListener();
    if (type.equals("WechatSession")){
      IWXAPI api = WXAPIFactory.createWXAPI(aty, "YOUR_WECHAT_APP_ID", true);
      WXTextObject textObj = new WXTextObject();
      textObj.text = content;
      WXMediaMessage msg = new WXMediaMessage();
      msg.mediaObject = textObj;
      msg.description = content;
      SendMessageToWX.Req req = new SendMessageToWX.Req();
      // The current time in milliseconds becomes the transaction id, so two sends within the same
      // millisecond get the same id.
      req.transaction = String.valueOf(System.currentTimeMillis());
      req.message = msg;
      // The session scene targets a single chat; the branch below is identical except for the
      // timeline scene.
      req.scene = SendMessageToWX.Req.WXSceneSession;
      api.sendReq(req);
    }else if (type.equals("WechatTimeline")){
      IWXAPI api = WXAPIFactory.createWXAPI(aty, "YOUR_WECHAT_APP_ID", true);
      WXTextObject textObj = new WXTextObject();
      textObj.text = content;
      WXMediaMessage msg = new WXMediaMessage();
      msg.mediaObject = textObj;
      msg.description = content;
      SendMessageToWX.Req req = new SendMessageToWX.Req();
      req.transaction = String.valueOf(System.currentTimeMillis());
      req.message = msg;
      req.scene = SendMessageToWX.Req.WXSceneTimeline;
      api.sendReq(req);
    }else if (type.equals("QQ")){
      Log.d("applog", "QQshare====");
      // The QQ share is not run here: only message code 0 is posted, and the handler reads the
      // stored fields when it runs.
      handler.sendEmptyMessage(0);

    }
  }



}
