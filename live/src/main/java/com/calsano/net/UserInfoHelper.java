/*
 * Reruns QueryHelper.query with the current custId as the query value, keeping the caller's
 * callback id.
 */
package com.calsano.net;

import com.calsano.net.tools.AppState;

import io.dcloud.DHInterface.IWebview;

import org.json.JSONArray;

/**
 * 更新客户信息：从CRM重新读当前客户
 */
public class UserInfoHelper extends QueryHelper {
	public void updateUserInfo(IWebview webview, JSONArray args) {
		query(webview, new JSONArray().put(args.optString(0)).put(AppState.customerInfo.custId));
	}
}
