/*
 * Stand-in for the DCloud 5+ runtime's webview (a host program, not served): the page whose
 * JavaScript called a feature. The runtime would evaluate the callback script in the page; the
 * host that plays the page (the start, a test) implements evalJS.
 */
package io.dcloud.DHInterface;

import android.content.Context;

public interface IWebview {
	Context getContext();

	void evalJS(String script);
}
