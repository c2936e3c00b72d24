/*
 * Stand-in for React Native's bridge (0.28-era API; a host program whose bridge needs Android-only
 * native libraries, so it cannot run on the JVM). Values are held in Java as in WritableNativeMap; toString is the JSON
 * text of the array.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements WritableArray {
	final List<Object> values = new ArrayList<>();

	@Override
	public int size() {
		return values.size();
	}

	@Override
	public boolean isNull(int index) {
		return values.get(index) == null;
	}

	@Override
	public boolean getBoolean(int index) {
		return (Boolean) values.get(index);
	}

	@Override
	public double getDouble(int index) {
		return ((Number) values.get(index)).doubleValue();
	}

	@Override
	public int getInt(int index) {
		return ((Number) values.get(index)).intValue();
	}

	@Override
	public String getString(int index) {
		return (String) values.get(index);
	}

	@Override
	public ReadableArray getArray(int index) {
		return (ReadableArray) values.get(index);
	}

	@Override
	public ReadableMap getMap(int index) {
		return (ReadableMap) values.get(index);
	}

	@Override
	public ReadableType getType(int index) {
		return WritableNativeMap.typeOf(values.get(index));
	}

	@Override
	public void pushNull() {
		values.add(null);
	}

	@Override
	public void pushBoolean(boolean value) {
		values.add(value);
	}

	@Override
	public void pushDouble(double value) {
		values.add(value);
	}

	@Override
	public void pushInt(int value) {
		values.add((double) value);
	}

	@Override
	public void pushString(String value) {
		values.add(value);
	}

	@Override
	public void pushArray(WritableArray array) {
		// The array is kept by reference, so later pushes to it show here; React Native's native
		// array takes over the pushed one, which must not be used afterwards.
		values.add(array);
	}

	@Override
	public void pushMap(WritableMap map) {
		values.add(map);
	}

	@Override
	public String toString() {
		return WritableNativeMap.toJson(this).toString();
	}
}
