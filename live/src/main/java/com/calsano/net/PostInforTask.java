/*
 * Submits the current customer's address change and reports the outcome as a message. custId comes
 * from AppState, and addressId and belongGroupId come from feature.addressInfo. A success reply
 * posts 4003 with resultMap and a rejection posts 4004 with errMsg. Any exception, including a
 * missing key, posts 4004 with a fixed text.
 */
package com.calsano.net;

import android.os.Message;

import com.calsano.net.tools.AppState;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 提交当前客户的新地址（setCountry取到的详细地址，客户主页的belongGroupId）
 */
final class PostInforTask implements Runnable {
	private final Sandaijiyiji feature;

	PostInforTask(Sandaijiyiji feature) {
		this.feature = feature;
	}

	@Override
	public void run() {
		Map map = new HashMap();
		map.put("custId", AppState.customerInfo.custId);
		map.put("addressId", feature.addressInfo.addressId);
		map.put("belongGroupId", feature.addressInfo.belongGroupId);
		Message msg = new Message();
		try {
			JSONObject answer = CallbackHelper.answer("http://crm.cableservice.example/rtcrm-clientweb/npage/cust/changeAddr.do",
					feature.requestHeaders, map);
			msg.what = answer.getBoolean("success") ? 4003 : 4004;
			msg.obj = answer.getBoolean("success") ? answer.getJSONObject("resultMap") : answer.getString("errMsg");
		} catch (Exception e) {
			msg.what = 4004;
			msg.obj = "提交客户信息失败";
		}
		feature.postUniqueMessage(msg);
	}
}
