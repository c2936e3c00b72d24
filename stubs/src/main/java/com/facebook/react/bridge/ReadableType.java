/*
 * Stand-in for React Native's bridge (0.28-era API; a host program whose bridge needs Android-only
 * native libraries, so it cannot run on the JVM). The JavaScript type of a value in a map or an array.
 */
package com.facebook.react.bridge;

public enum ReadableType {
	Null, Boolean, Number, String, Map, Array
}
