/*
 * initChannel returns an IWebUrl whose link and definition lists describe the resolved streams.
 */
package com.dornenor.plugin.vod.api;

import com.dornenor.plugin.vod.api.linktype.IWebUrl;

/**
 * Video service of a plugin: resolves a web page's URL into playable links.
 */
public interface IVod {
	IWebUrl initChannel(String url);
}
