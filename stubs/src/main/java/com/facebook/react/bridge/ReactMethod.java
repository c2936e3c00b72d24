/*
 * Stand-in for React Native's bridge (0.28-era API; a host program whose bridge needs Android-only
 * native libraries, so it cannot run on the JVM). Marks a native module's method that JavaScript may call.
 */
package com.facebook.react.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactMethod {
}
