/*
 * Stand-in for the XG push SDK (Tencent's push service, not rebuilt): the service's news reaches the
 * app as a broadcast with the action com.tencent.android.tpush.action.PUSH, which the app's
 * XGPushBaseReceiver turns into its callbacks. The broadcast's extra "type" names the
 * callback: message, showed, clicked (extra custom_content), register,
 * unregister, setTag, deleteTag (extras errorCode, tagName).
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.tencent.android.tpush.action.PUSH";

	@Override
	public final void onReceive(Context context, Intent intent) {
		int errorCode = intent.getIntExtra("errorCode", 0);
		String tagName = intent.getStringExtra("tagName");
		switch (String.valueOf(intent.getStringExtra("type"))) {
			case "message":
				onTextMessage(context, new XGPushTextMessage(intent));
				break;
			case "showed":
				onNotifactionShowedResult(context, new XGPushShowedResult());
				break;
			case "clicked":
				onNotifactionClickedResult(context, new XGPushClickedResult(intent));
				break;
			case "register":
				onRegisterResult(context, errorCode, new XGPushRegisterResult(XGPushConfig.getToken(context)));
				break;
			case "unregister":
				onUnregisterResult(context, errorCode);
				break;
			case "setTag":
				onSetTagResult(context, errorCode, tagName);
				break;
			case "deleteTag":
				onDeleteTagResult(context, errorCode, tagName);
				break;
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerResult);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult clickedResult);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult showedResult);
}
