/*
 * Stand-in for the XG push SDK (Tencent's push service, not rebuilt): the service's news reaches the
 * app as a broadcast with the action com.tencent.android.tpush.action.PUSH, which the app's
 * XGPushBaseReceiver turns into its callbacks. A notification the user clicked.
 */
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushClickedResult {
	private final String customContent;

	XGPushClickedResult(Intent intent) {
		customContent = intent.getStringExtra("custom_content");
	}

	/** The JSON the sender attached. */
	public String getCustomContent() {
		return customContent;
	}
}
