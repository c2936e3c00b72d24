/*
 * Posts the city id from cusFlags as groupId; on success it stores stbType and offerId in checkIds
 * for RegistTask and passes resultMap to the page.
 */
package com.calsano.net;

import io.dcloud.DHInterface.IWebview;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 查询本市开户用的机顶盒类型和它的主销售品
 */
final class StbTypeTask implements Runnable {
	private final SandaijiRegiste registe;
	private final CallbackHelper callback;

	StbTypeTask(SandaijiRegiste registe, IWebview webview, String callbackId) {
		this.registe = registe;
		this.callback = new CallbackHelper(webview, callbackId);
	}

	@Override
	public void run() {
		Map map = new HashMap();
		map.put("groupId", registe.cusFlags.cityId);
		JSONObject data = callback.post("http://crm.example/rtcrm-clientweb//npage/orah/open/f2191/queryStbType.do",
				registe.f2191Headers, map, "获取机顶盒类型失败");
		if (data != null) {
			// optString does not throw, so a reply lacking either key still counts as success.
			registe.checkIds.stbType = data.optString("stbType");
			registe.checkIds.offerId = data.optString("offerId");
			callback.ok(data);
		}
	}
}
