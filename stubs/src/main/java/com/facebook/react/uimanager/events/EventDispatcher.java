/*
 * Stand-in for React Native's bridge (0.28-era API; a host program whose bridge needs Android-only
 * native libraries, so it cannot run on the JVM). It hands each event to JavaScript's RCTEventEmitter at once (the
 * real one batches them per frame).
 */
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.ReactApplicationContext;

public class EventDispatcher {
	private final ReactApplicationContext reactContext;

	public EventDispatcher(ReactApplicationContext reactContext) {
		this.reactContext = reactContext;
	}

	public void dispatchEvent(Event event) {
		event.dispatch(reactContext.getJSModule(RCTEventEmitter.class));
	}
}
