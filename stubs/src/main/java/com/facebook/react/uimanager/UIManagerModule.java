/*
 * Stand-in for React Native's bridge (0.28-era API; a host program whose bridge needs Android-only
 * native libraries, so it cannot run on the JVM). The native module JavaScript's UIManager calls to create views,
 * set their props and send them commands; views go into the activity's root view (no layout of
 * its own: the stand-in does not render the JavaScript tree).
 */
package com.facebook.react.uimanager;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UIManagerModule extends ReactContextBaseJavaModule {
	private final Map<String, ViewManager> viewManagers = new LinkedHashMap<>();
	private final SparseArray<View> views = new SparseArray<>();
	private final SparseArray<ViewManager> managers = new SparseArray<>();
	private final EventDispatcher eventDispatcher;
	private ViewGroup rootView;

	public UIManagerModule(ReactApplicationContext reactContext, List<ViewManager> viewManagerList) {
		super(reactContext);
		for (ViewManager manager : viewManagerList) {
			viewManagers.put(manager.getName(), manager);
		}
		eventDispatcher = new EventDispatcher(reactContext);
	}

	@Override
	public String getName() {
		return "UIManager";
	}

	public EventDispatcher getEventDispatcher() {
		return eventDispatcher;
	}

	public void addMeasuredRootView(ViewGroup root) {
		rootView = root;
	}

	public View resolveView(int tag) {
		return views.get(tag);
	}

	@ReactMethod
	public void createView(int tag, String className, int rootViewTag, ReadableMap props) {
		ViewManager manager = viewManagers.get(className);
		if (manager == null) {
			throw new IllegalArgumentException("No view manager named " + className);
		}
		View view = manager.createView(new ThemedReactContext(getReactApplicationContext(),
				rootView != null ? rootView.getContext() : getReactApplicationContext()));
		view.setId(tag);
		views.put(tag, view);
		managers.put(tag, manager);
		if (props != null) {
			manager.updateProperties(view, props);
		}
		if (rootView != null) {
			// Every created view goes straight into the root view here; React Native places a view
			// under a parent only when manageChildren or setChildren is called.
			rootView.addView(view);
		}
	}

	@ReactMethod
	public void updateView(int tag, String className, ReadableMap props) {
		managers.get(tag).updateProperties(views.get(tag), props);
	}

	@ReactMethod
	public void dispatchViewManagerCommand(int reactTag, int commandId, ReadableArray commandArgs) {
		managers.get(reactTag).receiveCommand(views.get(reactTag), commandId, commandArgs);
	}
}
