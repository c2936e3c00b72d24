/*
 * Stand-in for React Native's bridge (0.28-era API; a host program whose bridge needs Android-only
 * native libraries, so it cannot run on the JVM). A JavaScript function handed to a native method; a React Native
 * callback may be invoked once.
 */
package com.facebook.react.bridge;

public interface Callback {
	void invoke(Object... args);
}
