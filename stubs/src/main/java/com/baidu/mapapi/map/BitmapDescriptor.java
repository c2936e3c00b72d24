/*
 * Stand-in for the Baidu map SDK (a map renderer and route server, not rebuilt): an icon for a
 * marker.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {
	final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
