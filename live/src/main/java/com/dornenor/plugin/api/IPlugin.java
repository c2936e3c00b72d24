/*
 * Contract a loaded plugin implements: setPluginManage hands it the manager, init and deinit
 * bracket its use, and getData returns a service object.
 */
package com.dornenor.plugin.api;

import android.content.Context;

/**
 * A plugin's entrance class, loaded by name from the plugin file and created with its no-argument
 * constructor.
 */
public interface IPlugin {
	void setPluginManage(IPluginManage manage);

	boolean init(Context context);

	void deinit();

	/**
	 * The plugin's service object for the given parameters (may be null).
	 */
	Object getData(IData param);
}
