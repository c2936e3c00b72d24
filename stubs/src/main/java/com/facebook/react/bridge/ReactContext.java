/*
 * Stand-in for React Native's bridge (0.28-era API; a host program whose bridge needs Android-only
 * native libraries, so it cannot run on the JVM). It keeps the native modules, the current activity and its listeners.
 * Calls to a JavaScript module go to the JSCallListener that the host playing the JavaScript side
 * sets (the start, a test); without one they are dropped, as before a bundle is loaded.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
	public interface JSCallListener {
		void onJSCall(String module, String method, Object[] args);
	}

	private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
	private final Map<Class<?>, NativeModule> nativeModules = new LinkedHashMap<>();
	private Activity currentActivity;
	private JSCallListener jsCallListener;

	public ReactContext(Context base) {
		super(base);
	}

	public <T extends JavaScriptModule> T getJSModule(final Class<T> moduleInterface) {
		return moduleInterface.cast(Proxy.newProxyInstance(moduleInterface.getClassLoader(),
				new Class<?>[] {moduleInterface}, (proxy, method, args) -> {
					JSCallListener listener = jsCallListener;
					if (listener != null) {
						listener.onJSCall(moduleInterface.getSimpleName(), method.getName(), args);
					}
					return null;
				}));
	}

	public void setJSCallListener(JSCallListener listener) {
		jsCallListener = listener;
	}

	public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
		return moduleInterface.cast(nativeModules.get(moduleInterface));
	}

	/** The modules that JavaScript reaches by name, as the bridge registered them. */
	public Map<Class<?>, NativeModule> getNativeModules() {
		return nativeModules;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	/**
	 * This stub has no lifecycle listeners, so this only swaps the activity; React Native's
	 * context also tells its LifecycleEventListeners of resume, pause and destroy.
	 */
	public void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	public void addActivityEventListener(ActivityEventListener listener) {
		activityEventListeners.add(listener);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (ActivityEventListener listener : activityEventListeners) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}
}
