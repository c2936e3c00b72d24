/*
 * Stand-in for React Native's bridge (0.28-era API; a host program whose bridge needs Android-only
 * native libraries, so it cannot run on the JVM). Creates the native view for a JavaScript component and applies its
 * props through the setters marked with @ReactProp.
 */
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View, C> {
	public abstract String getName();

	protected abstract T createViewInstance(ThemedReactContext reactContext);

	public abstract void updateExtraData(T root, Object extraData);

	public final T createView(ThemedReactContext reactContext) {
		T view = createViewInstance(reactContext);
		addEventEmitters(reactContext, view);
		return view;
	}

	/** Sets each prop in props (a null value gives the setter's default), then ends the transaction. */
	public final void updateProperties(T view, ReadableMap props) {
		for (Method setter : getClass().getMethods()) {
			ReactProp prop = setter.getAnnotation(ReactProp.class);
			if (prop == null || !props.hasKey(prop.name())) {
				continue;
			}
			String name = prop.name();
			Class<?> type = setter.getParameterTypes()[1];
			Object value;
			if (type == Integer.class || type == int.class) {
				value = props.isNull(name) ? (Object) prop.defaultInt() : (Object) props.getInt(name);
			} else if (type == ReadableMap.class) {
				value = props.getMap(name);
			} else if (type == Boolean.class || type == boolean.class) {
				value = props.getBoolean(name);
			} else {
				value = props.getString(name);
			}
			try {
				setter.invoke(this, view, value);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("prop " + name, e);
			}
		}
		onAfterUpdateTransaction(view);
	}

	protected void addEventEmitters(ThemedReactContext reactContext, T view) {
	}

	protected void onAfterUpdateTransaction(T view) {
	}

	public Map<String, Integer> getCommandsMap() {
		return null;
	}

	public void receiveCommand(T root, int commandId, ReadableArray args) {
	}

	public Map getExportedCustomDirectEventTypeConstants() {
		return null;
	}
}
