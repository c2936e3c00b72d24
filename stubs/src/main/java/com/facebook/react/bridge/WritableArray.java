/*
 * Stand-in for React Native's bridge (0.28-era API; a host program whose bridge needs Android-only
 * native libraries, so it cannot run on the JVM).
 */
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
	void pushNull();

	void pushBoolean(boolean value);

	void pushDouble(double value);

	void pushInt(int value);

	void pushString(String value);

	void pushArray(WritableArray array);

	void pushMap(WritableMap map);
}
