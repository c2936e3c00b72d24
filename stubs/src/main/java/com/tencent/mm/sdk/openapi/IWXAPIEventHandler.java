/*
 * Stand-in for the WeChat SDK (a billing service, not rebuilt): receives WeChat's answer when the
 * app's entry activity hands its intent to IWXAPI.handleIntent.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
	/**
	 * The SDK's handler also has onReq(BaseReq).
	 */
	void onResp(BaseResp resp);
}
