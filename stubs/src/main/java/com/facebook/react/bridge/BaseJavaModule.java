/*
 * Stand-in for React Native's bridge (0.28-era API; a host program whose bridge needs Android-only
 * native libraries, so it cannot run on the JVM).
 */
package com.facebook.react.bridge;

import java.util.Map;

public abstract class BaseJavaModule implements NativeModule {
	/** Constants the module exports to JavaScript when the bridge starts; none by default. */
	public Map<String, Object> getConstants() {
		return null;
	}
}
