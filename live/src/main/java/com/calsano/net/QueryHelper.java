/*
 * Sends queryValue from args[1] through SessionManager.request; on success, the customer built
 * from resultMap replaces AppState.customerInfo, which the change helpers and CusInforTask read
 * later.
 */
package com.calsano.net;

import com.calsano.net.tools.AppState;

import io.dcloud.DHInterface.IWebview;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 综合查询：按客户编号、电话、机顶盒号、智能卡号或姓名（参数1）找客户，记为当前客户
 */
public class QueryHelper {
	public void query(IWebview webview, JSONArray args) {
		Map map = new HashMap();
		map.put("queryValue", args.optString(1));
		SessionManager.request(webview, args, "cust/queryCust.do", map, "查询客户失败", data -> {
			AppState.customerInfo = new AppState.CustomerInfo();
			AppState.customerInfo.custId = data.getString("custId");
			AppState.customerInfo.phoneNo = data.getString("phoneNo");
			AppState.customerInfo.terminalNo = data.getString("terminalNo");
		});
	}
}
