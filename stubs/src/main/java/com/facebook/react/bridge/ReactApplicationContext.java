/*
 * Stand-in for React Native's bridge (0.28-era API; a host program whose bridge needs Android-only
 * native libraries, so it cannot run on the JVM). The React context over the application.
 */
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
	public ReactApplicationContext(Context context) {
		super(context.getApplicationContext());
	}
}
