/*
 * Stand-in for React Native's bridge (0.28-era API; a host program whose bridge needs Android-only
 * native libraries, so it cannot run on the JVM). The native modules and view managers an app registers.
 */
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

/**
 * React Native's package also has createJSModules; this stub has none.
 */
public interface ReactPackage {
	List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

	List<ViewManager> createViewManagers(ReactApplicationContext reactContext);
}
