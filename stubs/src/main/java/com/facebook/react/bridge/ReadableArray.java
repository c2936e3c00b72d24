/*
 * Stand-in for React Native's bridge (0.28-era API; a host program whose bridge needs Android-only
 * native libraries, so it cannot run on the JVM). A JavaScript array handed to native code.
 */
package com.facebook.react.bridge;

public interface ReadableArray {
	int size();

	boolean isNull(int index);

	boolean getBoolean(int index);

	double getDouble(int index);

	int getInt(int index);

	String getString(int index);

	ReadableArray getArray(int index);

	ReadableMap getMap(int index);

	ReadableType getType(int index);
}
