/*
 * Sends custId and the new scId through SessionManager.request with no then-step, so AppState
 * stays unchanged and the page just receives resultMap.
 */
package com.calsano.net;

import com.calsano.net.tools.AppState;

import io.dcloud.DHInterface.IWebview;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 给当前客户换智能卡（参数1：新智能卡号）
 */
public class SmartCardHelper {
	public void changeSC(IWebview webview, JSONArray args) {
		Map map = new HashMap();
		map.put("custId", AppState.customerInfo.custId);
		map.put("scId", args.optString(1));
		SessionManager.request(webview, args, "cust/changeSc.do", map, "更换智能卡失败", null);
	}
}
