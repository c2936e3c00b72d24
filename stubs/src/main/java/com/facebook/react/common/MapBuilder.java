/*
 * Stand-in for React Native's bridge (0.28-era API; a host program whose bridge needs Android-only
 * native libraries, so it cannot run on the JVM).
 */
package com.facebook.react.common;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
	public static <K, V> Map<K, V> of(K k1, V v1) {
		Map<K, V> map = new HashMap<>();
		map.put(k1, v1);
		return map;
	}
}
