/*
 * Asks the address service for the children of the node whose id is args[1] and hands them to the
 * page callback args[0] as a JSON array. The constructor used picks the endpoint and the header
 * map. run sends a form POST with fatherId and levelFlag, a timeout of 5000 and redirects off.
 * CountryTask reuses all of this and changes only the level.
 */
package com.calsano.net;

import com.calsano.net.tools.HttpClientUtil;

import io.dcloud.DHInterface.IWebview;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 取地址树上某个节点（参数1的id）下的区县，回调给页面；CountryTask 取乡镇
 */
class AreaTask implements Runnable {
	/**
	 * CountryTask overwrites this in its constructor, so the value is settled before run reads it.
	 */
	String levelFlag = "2";
	private final String url;
	private final Map headers;
	private final IWebview webview;
	private final JSONArray args;

	AreaTask(SandaijiRegiste registe, IWebview webview, JSONArray args) {
		this("http://crm.example/rtcrm-clientweb//npage/orah/open/f2191/getStandAddr.do", registe.treeHeaders,
				webview, args);
	}

	AreaTask(Sandaijiyiji feature, IWebview webview, JSONArray args) {
		this("http://crm.cableservice.example/rtcrm-clientweb/npage/orah/open/f2191/getStandAddr.do",
				feature.requestHeaders, webview, args);
	}

	private AreaTask(String url, Map headers, IWebview webview, JSONArray args) {
		this.url = url;
		this.headers = headers;
		this.webview = webview;
		this.args = args;
	}

	@Override
	public void run() {
		CallbackHelper callback = new CallbackHelper(webview, args.optString(0));
		Map map = new HashMap();
		Map options = new HashMap();
		options.put("timeout", "5000");
		options.put("redirects", "false");
		map.put("fatherId", args.optString(1));
		map.put("levelFlag", levelFlag);
		try {
			// Element 2 of the result is the body; a failed request and a body that is not a JSON
			// array both end in the same fixed error.
			callback.ok(new JSONArray(HttpClientUtil.request(false, url, headers, map, options).getString(2)));
		} catch (Exception e) {
			callback.error("获取地址信息失败");
		}
	}
}
