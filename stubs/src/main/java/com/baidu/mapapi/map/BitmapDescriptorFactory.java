/*
 * Stand-in for the Baidu map SDK (a map renderer and route server, not rebuilt): icons from the
 * app's drawables (with the context SDKInitializer keeps).
 */
package com.baidu.mapapi.map;

import android.graphics.BitmapFactory;

import com.baidu.mapapi.SDKInitializer;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(BitmapFactory.decodeResource(SDKInitializer.getContext().getResources(), resId));
	}
}
