/*
 * debug is a public static flag read on every call, so changing it takes effect at once; e ignores
 * it and logs under the caller's tag rather than TAG.
 */
package com.dornenor.plugin.utils;

import android.util.Log;

/**
 * The plugin loader's log; i, d and w write only while debug is set.
 */
public class L {
	private static final String TAG = "plugin";

	public static boolean debug = false;

	public static boolean isDebug() {
		return debug;
	}

	public static void i(String msg) {
		if (debug) {
			Log.i(TAG, msg);
		}
	}

	public static void d(String msg) {
		if (debug) {
			Log.d(TAG, msg);
		}
	}

	public static void w(String msg) {
		if (debug) {
			Log.w(TAG, msg);
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
