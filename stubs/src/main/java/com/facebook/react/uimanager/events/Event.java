/*
 * Stand-in for React Native's bridge (0.28-era API; a host program whose bridge needs Android-only
 * native libraries, so it cannot run on the JVM). An event of the view with the given tag.
 */
package com.facebook.react.uimanager.events;

public abstract class Event<T extends Event> {
	private final int viewTag;
	private final long timestampMs;

	protected Event(int viewTag, long timestampMs) {
		this.viewTag = viewTag;
		this.timestampMs = timestampMs;
	}

	public final int getViewTag() {
		return viewTag;
	}

	public final long getTimestampMs() {
		return timestampMs;
	}

	public abstract String getEventName();

	/**
	 * React Native's Event also has canCoalesce, coalesce and onDispose.
	 */
	public abstract void dispatch(RCTEventEmitter rctEventEmitter);
}
