/*
 * Stand-in for the WeChat SDK (a billing service, not rebuilt). WeChat counts as installed when the
 * package com.tencent.mm is; registerApp tells it the app id by a broadcast to that package. WeChat
 * answers every request unpaid (errCode -2, the user cancelled) by starting the app's
 * wxapi.WXPayEntryActivity with the answer, as the real one calls back; only a test's own call to
 * setPaid(true) makes it answer paid (errCode 0). handleIntent hands that answer to the handler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class WXAPIFactory {
	private static final String WECHAT = "com.tencent.mm";
	private static final String ERR_CODE = WECHAT + ".errCode";
	private static final String ERR_STR = WECHAT + ".errStr";
	private static volatile boolean paid;

	private WXAPIFactory() {
	}

	/** For tests only. */
	public static void setPaid(boolean paid) {
		WXAPIFactory.paid = paid;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		final Context app = context.getApplicationContext();
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				if (!isWXAppInstalled()) {
					return false;
				}
				app.sendBroadcast(new Intent(WECHAT + ".REGISTER_APP").setPackage(WECHAT)
						.putExtra("appId", appId).putExtra("package", app.getPackageName()));
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					app.getPackageManager().getPackageInfo(WECHAT, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// The request's fields are never read, so a PayReq with empty fields still gets an
				// answer; the SDK's sendReq returns false when the request's checkArgs fails.
				app.startActivity(new Intent().setClassName(app, app.getPackageName() + ".wxapi.WXPayEntryActivity")
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra(ERR_CODE, paid ? 0 : -2).putExtra(ERR_STR, paid ? "" : "用户取消"));
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(ERR_CODE, -1);
				resp.errStr = intent.getStringExtra(ERR_STR);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
