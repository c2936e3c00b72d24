/*
 * Stand-in for React Native's bridge (0.28-era API; a host program whose bridge needs Android-only
 * native libraries, so it cannot run on the JVM).
 */
package com.facebook.react.bridge;

import android.os.Bundle;

public class Arguments {
	public static WritableMap createMap() {
		return new WritableNativeMap();
	}

	/** Strings, numbers, booleans and nested bundles become the map's values; null stays null. */
	public static WritableMap fromBundle(Bundle bundle) {
		WritableMap map = createMap();
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			if (value == null) {
				map.putNull(key);
			} else if (value instanceof Boolean) {
				map.putBoolean(key, (Boolean) value);
			} else if (value instanceof Number) {
				map.putDouble(key, ((Number) value).doubleValue());
			} else if (value instanceof Bundle) {
				map.putMap(key, fromBundle((Bundle) value));
			} else {
				map.putString(key, value.toString());
			}
		}
		return map;
	}
}
