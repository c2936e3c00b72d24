/*
 * Stand-in for React Native's bridge (0.28-era API; a host program whose bridge needs Android-only
 * native libraries, so it cannot run on the JVM). It creates the application's React context with the UIManager and
 * every package's modules and view managers, and follows the host activity. The JavaScript bundle
 * (a file, or the assets' index.android.bundle when none is given) is not run: the host that plays
 * the JavaScript side calls the modules.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
	private final ReactApplicationContext reactContext;
	private final String jsBundleFile;

	/**
	 * React Native builds this through ReactInstanceManager.builder() and makes the context in the
	 * background; here the constructor makes it at once, so every module exists before any
	 * activity.
	 */
	public ReactInstanceManager(Application application, List<ReactPackage> packages, String jsBundleFile) {
		this.jsBundleFile = jsBundleFile;
		reactContext = new ReactApplicationContext(application);
		List<ViewManager> viewManagers = new ArrayList<>();
		for (ReactPackage reactPackage : packages) {
			viewManagers.addAll(reactPackage.createViewManagers(reactContext));
		}
		register(new UIManagerModule(reactContext, viewManagers));
		for (ReactPackage reactPackage : packages) {
			for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
				register(module);
			}
		}
	}

	private void register(NativeModule module) {
		reactContext.getNativeModules().put(module.getClass(), module);
	}

	public ReactApplicationContext getCurrentReactContext() {
		return reactContext;
	}

	public String getJSBundleFile() {
		return jsBundleFile;
	}

	public void attachMeasuredRootView(ViewGroup rootView) {
		reactContext.getNativeModule(UIManagerModule.class).addMeasuredRootView(rootView);
	}

	public void onHostResume(Activity activity) {
		reactContext.setCurrentActivity(activity);
	}

	public void onHostDestroy() {
		reactContext.setCurrentActivity(null);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		reactContext.onActivityResult(requestCode, resultCode, data);
	}
}
