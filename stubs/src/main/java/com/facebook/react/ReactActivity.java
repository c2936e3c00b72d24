/*
 * Stand-in for React Native's bridge (0.28-era API; a host program whose bridge needs Android-only
 * native libraries, so it cannot run on the JVM). The activity that hosts the React application: it starts the
 * ReactInstanceManager with the app's packages and JS bundle file, and shows its root view.
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.List;

public abstract class ReactActivity extends Activity {
	private ReactInstanceManager reactInstanceManager;

	protected abstract List<ReactPackage> getPackages();

	protected String getJSBundleFile() {
		return null;
	}

	public ReactInstanceManager getReactInstanceManager() {
		return reactInstanceManager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		reactInstanceManager = new ReactInstanceManager(getApplication(), getPackages(), getJSBundleFile());
		FrameLayout rootView = new FrameLayout(this);
		setContentView(rootView);
		reactInstanceManager.attachMeasuredRootView(rootView);
		reactInstanceManager.onHostResume(this);
	}

	/**
	 * This stub has no onPause, so the context keeps this activity while it is paused; React
	 * Native's activity calls onHostPause there.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		reactInstanceManager.onHostResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		reactInstanceManager.onHostDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		reactInstanceManager.onActivityResult(requestCode, resultCode, data);
	}
}
