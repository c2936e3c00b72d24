/*
 * Callback supplied by the caller of initPlugin.
 */
package com.dornenor.plugin.api;

/**
 * Answer of IPluginManage.initPlugin: the loaded plugin, or why it could not be loaded.
 */
public interface IResult {
	void success(IPlugin plugin);

	void failure(String msg);
}
