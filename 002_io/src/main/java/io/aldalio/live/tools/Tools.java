package io.aldalio.live.tools;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class Tools {
	public static double toDouble(Object vaule, double defaultVaule) {
		double returnValue = defaultVaule;
		try {
			Log.d("in init", "in init" + vaule);
			if (vaule != null) {
				returnValue = Double.parseDouble(vaule.toString());
			}
		} catch (Exception e) {
		}

		return returnValue;

	}

	public static int toInt(Object vaule, int defaultVaule) {
		int returnValue = defaultVaule;
		try {
			Log.d("in init", "in init" + vaule);
			if (vaule != null) {
				returnValue = Integer.parseInt(vaule.toString());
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
			map.put(lowerCaseKey ? key.toLowerCase(Locale.ROOT) : key, json.optString(key));
		}
		return map;
	}
}
