/*
 * On app start it sets up the base context, then publishes itself and a WeChat API handle in
 * static fields that other code reads without a Context; both are null until onCreate has run.
 */
package io.aldalio.live;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The app's Application: AppContext's plugin and webview state, plus the instances the React
 * Native modules reach statically.
 */
public class AppApplication extends AppContext {
	private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

	public static AppApplication appContext;
	public static IWXAPI iwxapi;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		iwxapi = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID);
		iwxapi.registerApp(WECHAT_APP_ID);
	}
}
