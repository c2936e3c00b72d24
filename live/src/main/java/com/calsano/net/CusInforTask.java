/*
 * Loads the current customer's home page with a GET whose query string is built from
 * AppState.customerInfo's custId, phoneNo and terminalNo. A 200 reply hands the body to
 * Sandaijiyiji.parseBelongGroupId and returns. Any other status, or an exception, posts message
 * 4002 with a fixed text through postUniqueMessage.
 */
package com.calsano.net;

import android.os.Message;

import com.calsano.net.tools.AppState;
import com.calsano.net.tools.HttpClientUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 读当前客户的主页（initCustHome.do），从中解析belongGroupId
 */
final class CusInforTask implements Runnable {
	private final Sandaijiyiji feature;

	CusInforTask(Sandaijiyiji feature) {
		this.feature = feature;
	}

	@Override
	public void run() {
		Map options = new HashMap();
		options.put("timeout", "5000");
		options.put("redirects", "false");
		try {
			JSONArray result = HttpClientUtil.request(true,
					"http://crm.cableservice.example/rtcrm-clientweb/npage/cust/custHome/initCustHome.do?custId="
							+ AppState.customerInfo.custId + "&phoneNo=" + AppState.customerInfo.phoneNo
							+ "&terminalNo=" + AppState.customerInfo.terminalNo,
					feature.requestHeaders, null, options);
			// Only 200 counts; a 302 or a 500, for example, falls through to the 4002 failure
			// message.
			if (result.getInt(0) == 200) {
				Sandaijiyiji.parseBelongGroupId(feature, result.getString(2));
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Message msg = new Message();
		msg.what = 4002;
		msg.obj = "获取用户信息失败";
		feature.postUniqueMessage(msg);
	}
}
