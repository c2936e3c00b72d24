/*
 * Stand-in for React Native's bridge (0.28-era API; a host program whose bridge needs Android-only
 * native libraries, so it cannot run on the JVM). A Java module that JavaScript calls by its name.
 */
package com.facebook.react.bridge;

/**
 * Only getName here; React Native's module interface also has initialize and
 * onCatalystInstanceDestroy.
 */
public interface NativeModule {
	String getName();
}
