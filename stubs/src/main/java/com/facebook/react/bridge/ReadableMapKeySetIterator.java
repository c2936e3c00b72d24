/*
 * Stand-in for React Native's bridge (0.28-era API; a host program whose bridge needs Android-only
 * native libraries, so it cannot run on the JVM).
 */
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {
	boolean hasNextKey();

	String nextKey();
}
