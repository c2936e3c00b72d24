/*
 * Stand-in for React Native's bridge (0.28-era API; a host program whose bridge needs Android-only
 * native libraries, so it cannot run on the JVM). The real one lives in native memory; this one holds the values in
 * Java: null, Boolean, Double, String, WritableNativeMap, WritableNativeArray. toString is the JSON
 * text of the map.
 */
package com.facebook.react.bridge;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WritableNativeMap implements WritableMap {
	private final Map<String, Object> values = new LinkedHashMap<>();

	@Override
	public boolean hasKey(String name) {
		return values.containsKey(name);
	}

	@Override
	public boolean isNull(String name) {
		return values.get(name) == null;
	}

	/**
	 * A missing key gives a NullPointerException and a wrong type a ClassCastException here; React
	 * Native's map throws NoSuchKeyException and UnexpectedNativeTypeException.
	 */
	@Override
	public boolean getBoolean(String name) {
		return (Boolean) values.get(name);
	}

	@Override
	public double getDouble(String name) {
		return ((Number) values.get(name)).doubleValue();
	}

	@Override
	public int getInt(String name) {
		return ((Number) values.get(name)).intValue();
	}

	@Override
	public String getString(String name) {
		return (String) values.get(name);
	}

	@Override
	public ReadableArray getArray(String name) {
		return (ReadableArray) values.get(name);
	}

	@Override
	public ReadableMap getMap(String name) {
		return (ReadableMap) values.get(name);
	}

	@Override
	public ReadableType getType(String name) {
		return typeOf(values.get(name));
	}

	@Override
	public ReadableMapKeySetIterator keySetIterator() {
		final Iterator<String> keys = values.keySet().iterator();
		return new ReadableMapKeySetIterator() {
			@Override
			public boolean hasNextKey() {
				return keys.hasNext();
			}

			@Override
			public String nextKey() {
				return keys.next();
			}
		};
	}

	@Override
	public void putNull(String key) {
		values.put(key, null);
	}

	@Override
	public void putBoolean(String key, boolean value) {
		values.put(key, value);
	}

	@Override
	public void putDouble(String key, double value) {
		values.put(key, value);
	}

	@Override
	public void putInt(String key, int value) {
		values.put(key, (double) value);
	}

	@Override
	public void putString(String key, String value) {
		values.put(key, value);
	}

	@Override
	public void putArray(String key, WritableArray value) {
		values.put(key, value);
	}

	@Override
	public void putMap(String key, WritableMap value) {
		// The map is kept by reference, so later puts into it show here; React Native's native map
		// takes over the one it is given, which must not be used afterwards.
		values.put(key, value);
	}

	@Override
	public void merge(ReadableMap source) {
		ReadableMapKeySetIterator it = source.keySetIterator();
		while (it.hasNextKey()) {
			String key = it.nextKey();
			values.put(key, ((WritableNativeMap) source).values.get(key));
		}
	}

	@Override
	public String toString() {
		return toJson(this).toString();
	}

	static ReadableType typeOf(Object value) {
		if (value == null) {
			return ReadableType.Null;
		} else if (value instanceof Boolean) {
			return ReadableType.Boolean;
		} else if (value instanceof Number) {
			return ReadableType.Number;
		} else if (value instanceof ReadableMap) {
			return ReadableType.Map;
		} else if (value instanceof ReadableArray) {
			return ReadableType.Array;
		}
		return ReadableType.String;
	}

	static Object toJson(Object value) {
		try {
			if (value instanceof WritableNativeMap) {
				JSONObject json = new JSONObject();
				for (Map.Entry<String, Object> e : ((WritableNativeMap) value).values.entrySet()) {
					json.put(e.getKey(), toJson(e.getValue()));
				}
				return json;
			} else if (value instanceof WritableNativeArray) {
				JSONArray json = new JSONArray();
				for (Object item : ((WritableNativeArray) value).values) {
					json.put(toJson(item));
				}
				return json;
			}
			return value == null ? JSONObject.NULL : value;
		} catch (org.json.JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
