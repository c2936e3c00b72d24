/*
 * Stands in for a DCloud page: evalJS parses each callback script into a JSONArray and stores it,
 * and await polls until the n-th one arrives.
 */
package io.aldalio.live.testing;

import android.content.Context;

import io.dcloud.DHInterface.IWebview;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/** The page that calls DCloud features: it keeps each callback as [callbackId, status, message, keepCallback]. */
public class Webview implements IWebview {
	private final Context context;
	public final List<JSONArray> callbacks = new CopyOnWriteArrayList<>();

	public Webview(Context context) {
		this.context = context;
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public void evalJS(String script) {
		try {
			// Expects "callback(<json array>)": it strips the prefix and the last character. Any
			// other shape throws IllegalArgumentException.
			callbacks.add(new JSONArray(script.substring("callback(".length(), script.length() - 1)));
		} catch (JSONException e) {
			throw new IllegalArgumentException(script, e);
		}
	}

	/** Waits for the n-th callback (1 for the first) and returns it, or fails. */
	public JSONArray await(int n, long timeoutMs) {
		if (!Host.waitFor(() -> callbacks.size() >= n, timeoutMs)) {
			throw new AssertionError("no callback " + n + " within " + timeoutMs + " ms; got " + callbacks);
		}
		// n counts from 1, hence index n - 1.
		return callbacks.get(n - 1);
	}
}
