/*
 * handleIntent passes the intent that WeChat started this activity with to the WeChat API, which
 * reports the response through onResp. finish is called right after handleIntent returns, so
 * nothing stays on screen.
 */
package io.aldalio.live.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import io.aldalio.live.AppApplication;
import io.aldalio.live.WeixinPay.WeixinPay;

/**
 * WeChat answers a pay request (WeixinPay) by starting this activity. errCode 0 (paid) goes to
 * WeixinPay's success callback, any other code (-2 cancelled, -1 failed) to its error callback,
 * both as {errCode, errStr}; the activity then closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppApplication.iwxapi is set in AppApplication.onCreate, which runs before any activity
        // is created.
        AppApplication.iwxapi.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        WritableMap map = Arguments.createMap();
        map.putInt("errCode", resp.errCode);
        map.putString("errStr", resp.errStr);
        // For each response exactly one of the two static callbacks receives the map.
        if (resp.errCode == 0) {
            WeixinPay.mSuccessCallback.invoke(map);
        } else {
            WeixinPay.mErrorCallback.invoke(map);
        }
    }
}
