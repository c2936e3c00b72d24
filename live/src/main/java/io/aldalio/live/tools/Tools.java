/*
 * Lenient converters for JSON values: the number parsers fall back to the caller's default instead
 * of throwing, and toStrMap flattens a JSONObject into a string map. HttpUtils uses them for
 * timeouts and for request maps.
 */
package io.aldalio.live.tools;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class Tools {
	public static double toDouble(Object value, double defaultValue) {
		double returnValue = defaultValue;
		try {
			Log.d("in init", "in init" + value);
			if (value != null) {
				// The value's toString is parsed, so a Double 3.0 and the text "3.0" both give
				// 3.0; null, "abc" or any other failure returns defaultValue.
				returnValue = Double.parseDouble(value.toString());
			}
		} catch (Exception e) {
		}

		return returnValue;

	}

	public static int toInt(Object value, int defaultValue) {
		int returnValue = defaultValue;
		try {
			Log.d("in init", "in init" + value);
			if (value != null) {
				// parseInt rejects decimals and overflow: "2500" gives 2500, but "2500.0" or
				// "99999999999" returns defaultValue.
				returnValue = Integer.parseInt(value.toString());
			}
		} catch (Exception e) {
		}

		return returnValue;

	}

	/** The object's values as strings; with lowerCaseKey the keys are put in lower case. */
	public static Map<String, String> toStrMap(JSONObject json, boolean lowerCaseKey) {
		Map<String, String> map = new HashMap<String, String>();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			// optString turns numbers and nested objects into their text. With lowerCaseKey, keys
			// that differ only by case collapse into one entry, and the one read last wins.
			map.put(lowerCaseKey ? key.toLowerCase(Locale.ROOT) : key, json.optString(key));
		}
		return map;
	}
}
