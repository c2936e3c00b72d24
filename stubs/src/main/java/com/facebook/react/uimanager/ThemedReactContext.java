/*
 * Stand-in for React Native's bridge (0.28-era API; a host program whose bridge needs Android-only
 * native libraries, so it cannot run on the JVM). The context views are created with: the activity's theme, the
 * application's modules and JavaScript side.
 */
package com.facebook.react.uimanager;

import android.content.Context;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

public class ThemedReactContext extends ReactContext {
	private final ReactApplicationContext reactApplicationContext;

	public ThemedReactContext(ReactApplicationContext reactApplicationContext, Context base) {
		super(base);
		this.reactApplicationContext = reactApplicationContext;
	}

	@Override
	public <T extends JavaScriptModule> T getJSModule(Class<T> moduleInterface) {
		return reactApplicationContext.getJSModule(moduleInterface);
	}

	@Override
	public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
		return reactApplicationContext.getNativeModule(moduleInterface);
	}
}
