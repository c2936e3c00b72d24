/*
 * Records, in order, the argument arrays of every callback invocation so a test can wait for them.
 */
package io.aldalio.live.testing;

import com.facebook.react.bridge.Callback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A JavaScript callback handed to a React Native module: it keeps the arguments of each invocation. */
public class Recorder implements Callback {
	/**
	 * A thread-safe list, because modules may invoke the callback off the thread that reads it.
	 */
	public final List<Object[]> calls = new CopyOnWriteArrayList<>();

	@Override
	public void invoke(Object... args) {
		calls.add(args);
	}

	/** Waits for the first invocation and returns its arguments, or fails. */
	public Object[] await(long timeoutMs) {
		if (!Host.waitFor(() -> !calls.isEmpty(), timeoutMs)) {
			throw new AssertionError("callback not invoked within " + timeoutMs + " ms");
		}
		// Always returns the first call, even after later ones.
		return calls.get(0);
	}
}
