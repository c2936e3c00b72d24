/*
 * Stateless static helpers.
 */
package com.dornenor.plugin.utils;

import android.content.Context;
import android.webkit.WebSettings;

import java.util.Date;

/**
 * Small helpers of the plugin loader and DataInfo.
 */
public class Tools {
	public static String getUserAgent(Context context) {
		return WebSettings.getDefaultUserAgent(context);
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so that callers further up can still see the
			// interruption.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * The number in s, or 0 if it is not one.
	 */
	public static int toInt(String s) {
		try {
			// Surrounding whitespace is trimmed, while null, non-numeric or out-of-range text
			// gives 0; for example, " 42 " gives 42 and "4.2" gives 0.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static Date getCurDate() {
		return new Date();
	}
}
