/*
 * Stand-in for Umeng analytics (an analytics service, not rebuilt): each page view (with the time
 * it was open), profile sign-in and event is recorded in the log under "MobclickAgent", events with
 * the signed-in profile, as the service would receive them.
 */
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static final Map<String, Long> pageStarts = new ConcurrentHashMap<>();
	private static volatile String profile;

	public static void onPageStart(String page) {
		pageStarts.put(page, SystemClock.elapsedRealtime());
	}

	/** A page that was not started is not counted. */
	public static void onPageEnd(String page) {
		Long start = pageStarts.remove(page);
		if (start != null) {
			Log.i(TAG, "page " + page + " " + (SystemClock.elapsedRealtime() - start) + "ms");
		}
	}

	public static void onProfileSignIn(String puid) {
		onProfileSignIn(null, puid);
	}

	public static void onProfileSignIn(String provider, String puid) {
		profile = provider == null ? puid : provider + "/" + puid;
		Log.i(TAG, "signIn " + profile);
	}

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "event " + eventId + " profile=" + profile);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
		Log.i(TAG, "event " + eventId + " " + attributes + " profile=" + profile);
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
		Log.i(TAG, "event " + eventId + " " + attributes + " value=" + value + " profile=" + profile);
	}
}
