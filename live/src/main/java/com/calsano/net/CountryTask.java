/*
 * AreaTask with levelFlag 3 instead of 2; the endpoint, headers and callback handling are the same
 * and are chosen by the constructor used.
 */
package com.calsano.net;

import io.dcloud.DHInterface.IWebview;

import org.json.JSONArray;

/**
 * 取区县（参数1的id）下的乡镇
 */
final class CountryTask extends AreaTask {
	CountryTask(SandaijiRegiste registe, IWebview webview, JSONArray args) {
		super(registe, webview, args);
		levelFlag = "3";
	}

	CountryTask(Sandaijiyiji feature, IWebview webview, JSONArray args) {
		super(feature, webview, args);
		levelFlag = "3";
	}
}
