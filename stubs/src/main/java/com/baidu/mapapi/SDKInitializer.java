/*
 * Stand-in for the Baidu map SDK (a map renderer and route server, not rebuilt): initialize keeps
 * the application context that BitmapDescriptorFactory loads icons with.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	static Context context;

	public static void initialize(Context context) {
		SDKInitializer.context = context;
	}

	public static Context getContext() {
		return context;
	}
}
