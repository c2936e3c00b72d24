/*
 * Sends the current custId and the new stbId through SessionManager.request; on success, the
 * reply's terminalNo replaces AppState.customerInfo.terminalNo, which CusInforTask later sends.
 */
package com.calsano.net;

import com.calsano.net.tools.AppState;

import io.dcloud.DHInterface.IWebview;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 给当前客户换机顶盒（参数1：新机顶盒号）
 */
public class SetTopBoxHelper {
	public void changeSTB(IWebview webview, JSONArray args) {
		Map map = new HashMap();
		map.put("custId", AppState.customerInfo.custId);
		map.put("stbId", args.optString(1));
		SessionManager.request(webview, args, "cust/changeStb.do", map, "更换机顶盒失败",
				data -> AppState.customerInfo.terminalNo = data.getString("terminalNo"));
	}
}
