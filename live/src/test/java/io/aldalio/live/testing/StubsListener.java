/*
 * Before any test runs, starts the stub servers that the app's requests go to.
 */
package io.aldalio.live.testing;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import stubserver.StubServer;

/**
 * Starts the stub servers before the first test, so they are up when an Application first starts
 * the plugin loader (surefire's listener).
 */
public class StubsListener extends RunListener {
	@Override
	public void testRunStarted(Description description) throws Exception {
		StubServer.start();
	}
}
