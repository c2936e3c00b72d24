/*
 * Stand-in for React Native's bridge (0.28-era API; a host program whose bridge needs Android-only
 * native libraries, so it cannot run on the JVM).
 */
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
	void putNull(String key);

	void putBoolean(String key, boolean value);

	void putDouble(String key, double value);

	void putInt(String key, int value);

	void putString(String key, String value);

	void putArray(String key, WritableArray value);

	void putMap(String key, WritableMap value);

	void merge(ReadableMap source);
}
