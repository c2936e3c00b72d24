/*
 * Stand-in for React Native's bridge (0.28-era API; a host program whose bridge needs Android-only
 * native libraries, so it cannot run on the JVM). Marks a view manager's setter for the prop of the given name.
 */
package com.facebook.react.uimanager.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactProp {
	String name();

	String customType() default "__default_type__";

	/**
	 * React Native's ReactProp also has defaultBoolean, defaultFloat and defaultDouble.
	 */
	int defaultInt() default 0;
}
