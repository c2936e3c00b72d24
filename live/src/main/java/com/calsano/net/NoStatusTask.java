/*
 * Posts an empty form with f2191Headers and passes resultMap to the page. When data is null,
 * CallbackHelper.post has already sent the error, so nothing more is done.
 */
package com.calsano.net;

import io.dcloud.DHInterface.IWebview;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 查询登录的工号和它的状态
 */
final class NoStatusTask implements Runnable {
	private final SandaijiRegiste registe;
	private final CallbackHelper callback;

	NoStatusTask(SandaijiRegiste registe, IWebview webview, String callbackId) {
		this.registe = registe;
		this.callback = new CallbackHelper(webview, callbackId);
	}

	@Override
	public void run() {
		JSONObject data = callback.post("http://crm.example/rtcrm-clientweb//npage/orah/open/f2191/getNoAndStatus.do",
				registe.f2191Headers, new HashMap(), "获取工号状态失败");
		if (data != null) {
			callback.ok(data);
		}
	}
}
