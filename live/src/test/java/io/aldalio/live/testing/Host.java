/*
 * Test helpers in two groups. waitFor and settle poll by running the main looper's due tasks, so
 * results posted to the main thread from background threads are delivered. map, array, toMap and
 * toArray rebuild JSON text as WritableNativeMap and WritableNativeArray trees and recurse into
 * nested objects and arrays.
 */
package io.aldalio.live.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.Iterator;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** What tests and the start share: waiting for the app's work, JSON as React Native hands it. */
public final class Host {
	private Host() {
	}

	/** Runs the main looper's due tasks until the condition holds or the time is up. */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Runs the tasks already due before each check. Work posted to the main thread from
			// other threads runs only here.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			// The condition is checked before the deadline, so even a zero timeout gets one check.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				// The pause gives background threads time before the next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and reports that the condition did not hold.
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** Lets background work and the main looper run for the given time. */
	public static void settle(long ms) {
		// The condition never holds, so this always runs the full time.
		waitFor(() -> false, ms);
	}

	/** A JSON object as the React Native bridge hands it to a module (numbers as doubles). */
	public static ReadableMap map(String json) {
		try {
			return toMap(new JSONObject(json));
		} catch (JSONException e) {
			// Invalid JSON becomes an unchecked exception with the text as its message.
			throw new IllegalArgumentException(json, e);
		}
	}

	public static WritableNativeMap toMap(JSONObject json) throws JSONException {
		WritableNativeMap map = new WritableNativeMap();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = json.get(key);
			// JSONObject.NULL is a non-null sentinel, so it is tested first and mapped to putNull.
			if (value == JSONObject.NULL) {
				map.putNull(key);
			} else if (value instanceof JSONObject) {
				map.putMap(key, toMap((JSONObject) value));
			} else if (value instanceof JSONArray) {
				map.putArray(key, toArray((JSONArray) value));
			} else if (value instanceof Boolean) {
				map.putBoolean(key, (Boolean) value);
			} else if (value instanceof Number) {
				// Every number becomes a double: 7 is stored as 7.0, and longs above 2^53 lose
				// precision.
				map.putDouble(key, ((Number) value).doubleValue());
			} else {
				// Any other value is stored as its toString text.
				map.putString(key, value.toString());
			}
		}
		return map;
	}

	public static WritableNativeArray toArray(JSONArray json) throws JSONException {
		WritableNativeArray array = new WritableNativeArray();
		for (int i = 0; i < json.length(); i++) {
			Object value = json.get(i);
			if (value == JSONObject.NULL) {
				array.pushNull();
			} else if (value instanceof JSONObject) {
				array.pushMap(toMap((JSONObject) value));
			} else if (value instanceof JSONArray) {
				array.pushArray(toArray((JSONArray) value));
			} else if (value instanceof Boolean) {
				array.pushBoolean((Boolean) value);
			} else if (value instanceof Number) {
				array.pushDouble(((Number) value).doubleValue());
			} else {
				array.pushString(value.toString());
			}
		}
		return array;
	}

	public static ReadableArray array(String json) {
		try {
			return toArray(new JSONArray(json));
		} catch (JSONException e) {
			throw new IllegalArgumentException(json, e);
		}
	}
}
