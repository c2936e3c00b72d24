/*
 * Stand-in for the XG push SDK (Tencent's push service, not rebuilt): the service's news reaches the
 * app as a broadcast with the action com.tencent.android.tpush.action.PUSH, which the app's
 * XGPushBaseReceiver turns into its callbacks. The device's token: made once and kept.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushConfig {
	public static synchronized String getToken(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("xg_push", Context.MODE_PRIVATE);
		String token = preferences.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString("token", token).commit();
		}
		return token;
	}
}
