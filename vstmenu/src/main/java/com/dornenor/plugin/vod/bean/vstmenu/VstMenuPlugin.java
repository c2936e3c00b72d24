/*
 * The plugin host hands in its manager and a Context, then asks for data and gets this plugin back
 * as an IVod. Each initChannel call builds a new VstLetvCloud from the given URL. deinit empties
 * VstLetvCloud's static link and definition collections, which every such instance shares, and
 * drops both held references.
 */
package com.dornenor.plugin.vod.bean.vstmenu;

import android.content.Context;

import com.dornenor.plugin.api.IData;
import com.dornenor.plugin.api.IPlugin;
import com.dornenor.plugin.api.IPluginManage;
import com.dornenor.plugin.vod.api.IVod;
import com.dornenor.plugin.vod.api.linktype.IWebUrl;

/**
 * Entrance of the vstmenu plugin: its data is the plugin itself as an IVod, which resolves a
 * LetvCloud page URL (with vu= and uu=) into the video's links.
 */
public class VstMenuPlugin implements IPlugin, IVod {
	private IPluginManage manage;
	private Context context;

	@Override
	public void setPluginManage(IPluginManage manage) {
		this.manage = manage;
	}

	@Override
	public boolean init(Context context) {
		this.context = context;
		// Only a null context makes init fail; the Context is kept but nothing else is checked.
		return context != null;
	}

	@Override
	public void deinit() {
		// link and definition are static, so they outlive the VstLetvCloud objects that
		// initChannel returns until they are cleared here.
		VstLetvCloud.link.clear();
		VstLetvCloud.definition.clear();
		context = null;
		manage = null;
	}

	@Override
	public Object getData(IData param) {
		return this;
	}

	@Override
	public IWebUrl initChannel(String url) {
		VstLetvCloud cloud = new VstLetvCloud();
		cloud.initFromWebUrl(url);
		return cloud;
	}
}
