/*
 * Stand-in for React Native's bridge (0.28-era API; a host program whose bridge needs Android-only
 * native libraries, so it cannot run on the JVM). The JavaScript module that receives a view's events.
 */
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.WritableMap;

public interface RCTEventEmitter extends JavaScriptModule {
	/**
	 * React Native's module also declares receiveTouches.
	 */
	void receiveEvent(int targetTag, String eventName, WritableMap event);
}
