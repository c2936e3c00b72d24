/*
 * Starts a WeChat payment from a React Native call. pay keeps the two callbacks in static fields,
 * reads the "orderinfo" map from options, copies its entries into a PayReq and sends it through
 * the shared AppApplication.iwxapi after registering the app id. When "orderinfo" is absent,
 * nothing is sent and neither callback is invoked here.
 */
package io.aldalio.live.WeixinPay;

import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.tencent.mm.sdk.modelpay.PayReq;

import io.aldalio.live.AppApplication;

public class WeixinPay {
  private Context mContext;
  private static final String TAG = "WeixinPay";
  private PayReq req;
  /**
   * Static, so all instances share the latest pair, and each pay call replaces the previous
   * callbacks before any payment is sent.
   */
  public static Callback mSuccessCallback;
  public static Callback mErrorCallback;

  public WeixinPay(Context activity){
   mContext = activity;
  }

  public void pay(ReadableMap options, Callback successCallback, Callback errorCallback) {

    mSuccessCallback = successCallback;
    mErrorCallback = errorCallback;
    final ReadableMap payMap = options.getMap("orderinfo");
    Log.d("applog", "payMap------" + payMap);

    if (payMap != null) {
      String appId = payMap.getString("appid");
      String nonceStr = payMap.getString("noncestr");
      String packageValue = payMap.getString("package");
      String partnerId = payMap.getString("partnerid");
      String prePayId = payMap.getString("prepayid");
      // The timestamp arrives as a number and is turned into text, e.g. 1500000000 becomes
      // "1500000000", because PayReq.timeStamp is a String.
      String timeStamp = payMap.getInt("timestamp")+"";
      // The "sign" entry is copied unchanged into req.sign; this code computes no signature.
      String paySign = payMap.getString("sign");

      Log.d("applog", "wx appid==" + appId);
      Log.d("applog", "wx nonceStr==" + nonceStr);
      Log.d("applog", "wx packageValue==" + packageValue);
      Log.d("applog", "wx partnerId==" + partnerId);
      Log.d("applog", "wx prepayId==" + prePayId);
      Log.d("applog", "wx timeStamp==" + timeStamp);
      Log.d("applog", "wx sign==" + paySign);

      req = new PayReq();
      req.appId = appId;
      req.nonceStr = nonceStr;
      req.packageValue = packageValue;
      req.partnerId = partnerId;
      req.prepayId = prePayId;
      req.timeStamp = timeStamp;
      req.sign = paySign;

      // Registration runs before every send, so a payment does not depend on the broadcast
      // registration having happened first.
      AppApplication.iwxapi.registerApp("YOUR_WECHAT_APP_ID");
      AppApplication.iwxapi.sendReq(req);
    }
  }

}
