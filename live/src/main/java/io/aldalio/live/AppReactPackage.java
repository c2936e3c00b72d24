/*
 * React Native calls these two factories with its application context when it builds the bridge.
 * The native modules receive that context, while the countdown view manager is built without it.
 */
package io.aldalio.live;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import io.aldalio.autoupdate.UpdaterModule;
import io.aldalio.live.view.ReactCountdownViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the app's native modules and views with React Native.
 */
public class AppReactPackage implements ReactPackage {
	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
		// Each call builds new module instances bound to the given context.
		return Arrays.<NativeModule>asList(new PluginList(reactContext), new UpdaterModule(reactContext));
	}

	@Override
	public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
		return Collections.<ViewManager>singletonList(new ReactCountdownViewManager());
	}
}
