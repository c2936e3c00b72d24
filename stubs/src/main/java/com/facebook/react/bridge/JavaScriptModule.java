/*
 * Stand-in for React Native's bridge (0.28-era API; a host program whose bridge needs Android-only
 * native libraries, so it cannot run on the JVM). An interface whose calls go to a module of the JavaScript side.
 */
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
