/*
 * Stand-in for React Native's bridge (0.28-era API; a host program whose bridge needs Android-only
 * native libraries, so it cannot run on the JVM). A JavaScript object handed to native code.
 */
package com.facebook.react.bridge;

public interface ReadableMap {
	boolean hasKey(String name);

	boolean isNull(String name);

	boolean getBoolean(String name);

	double getDouble(String name);

	int getInt(String name);

	String getString(String name);

	ReadableArray getArray(String name);

	ReadableMap getMap(String name);

	ReadableType getType(String name);

	ReadableMapKeySetIterator keySetIterator();
}
