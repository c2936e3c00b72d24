/*
 * Final registration step. It gathers the customer's name, phone and address from cusFlags, the
 * device ids from registe and the offer and price ids from checkIds into one form, and posts it
 * with f2191Headers. Success calls registe.sinapost before posting 3007 with resultMap. A
 * rejection posts 3008 with errMsg, and any exception posts 3008 with a fixed text.
 */
package com.calsano.net;

import android.os.Message;

import com.calsano.net.tools.CusFlags;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 提交开户：客户资料、地址、设备和销售品资费；成功后记录装机（sinapost）
 */
final class RegistTask implements Runnable {
	private final SandaijiRegiste registe;

	RegistTask(SandaijiRegiste registe) {
		this.registe = registe;
	}

	@Override
	public void run() {
		CusFlags flags = registe.cusFlags;
		OfferIds ids = registe.checkIds;
		Map map = new HashMap();
		map.put("custName", flags.cusName);
		map.put("phoneNo", flags.cusPhone);
		// groupId is the city id, the same value StbTypeTask sends.
		map.put("groupId", flags.cityId);
		map.put("addressId", flags.detailAddrId);
		map.put("stbId", registe.stbId);
		map.put("scId", registe.scId);
		map.put("caId", registe.caId);
		map.put("stbType", ids.stbType);
		map.put("scType", ids.scType);
		map.put("offerId", ids.offerId);
		map.put("offerPrcId", ids.offerPrcId);
		map.put("packageOfferId", ids.packageOfferId);
		map.put("packagePrcId", ids.packagePrcId);
		Message msg = new Message();
		try {
			JSONObject answer = CallbackHelper.answer(
					"http://crm.example/rtcrm-clientweb//npage/orah/open/f2191/registCust.do", registe.f2191Headers, map);
			if (answer.getBoolean("success")) {
				registe.sinapost();
				msg.what = 3007;
				msg.obj = answer.getJSONObject("resultMap");
			} else {
				msg.what = 3008;
				msg.obj = answer.getString("errMsg");
			}
		} catch (Exception e) {
			msg.what = 3008;
			msg.obj = "开户失败";
		}
		registe.postMessage(msg);
	}
}
