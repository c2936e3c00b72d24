/*
 * Stand-in for React Native's bridge (0.28-era API; a host program whose bridge needs Android-only
 * native libraries, so it cannot run on the JVM). A native module that keeps the application's React context.
 */
package com.facebook.react.bridge;

import android.app.Activity;

public abstract class ReactContextBaseJavaModule extends BaseJavaModule {
	private final ReactApplicationContext reactApplicationContext;

	public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
		reactApplicationContext = reactContext;
	}

	protected final ReactApplicationContext getReactApplicationContext() {
		return reactApplicationContext;
	}

	protected final Activity getCurrentActivity() {
		return reactApplicationContext.getCurrentActivity();
	}
}
