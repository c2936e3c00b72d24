/*
 * initPlugin reports its outcome through an IResult rather than a return value; getVersion and
 * getBasePath describe the manager itself.
 */
package com.dornenor.plugin.api;

import java.util.List;

/**
 * Loads plugins by name and keeps the loaded ones.
 */
public interface IPluginManage {
	void initPlugin(String name, IResult result);

	void deinitPlugin(String name);

	/**
	 * Names of the loaded plugins.
	 */
	List<String> getPluginList();

	int getVersion();

	String getBasePath();
}
