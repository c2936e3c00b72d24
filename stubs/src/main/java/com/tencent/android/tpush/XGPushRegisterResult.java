/*
 * Stand-in for the XG push SDK (Tencent's push service, not rebuilt): the service's news reaches the
 * app as a broadcast with the action com.tencent.android.tpush.action.PUSH, which the app's
 * XGPushBaseReceiver turns into its callbacks. The device's registration.
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
	private final String token;

	XGPushRegisterResult(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
