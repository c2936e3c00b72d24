/*
 * Stand-in for the DCloud 5+ runtime's callback helper (a host program, not served): it hands a
 * feature's answer to the page as the script callback([callbackId, status, message, keepCallback]).
 */
package io.dcloud.util;

import io.dcloud.DHInterface.IWebview;

import org.json.JSONArray;

public class JSUtil {
	public static final int OK = 1;
	public static final int ERROR = 9;

	public static void execCallback(IWebview webview, String callbackId, Object message, int status,
			boolean keepCallback) {
		JSONArray args = new JSONArray().put(callbackId).put(status).put(message).put(keepCallback);
		webview.evalJS("callback(" + args + ")");
	}
}
