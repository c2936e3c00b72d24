/*
 * Stand-in for React Native's bridge (0.28-era API; a host program whose bridge needs Android-only
 * native libraries, so it cannot run on the JVM).
 */
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

/**
 * Only holds the emitter interface here; React Native's class is a native module as well.
 */
public class DeviceEventManagerModule {
	/** The JavaScript module behind DeviceEventEmitter. */
	public interface RCTDeviceEventEmitter extends JavaScriptModule {
		void emit(String eventName, Object data);
	}
}
