/*
 * Drives the registration chain on the main looper. Each step's task posts a code, and a success
 * code here starts the next task, ending with postRegistData; results and errors go to the page.
 * Replies use SandaijiRegiste's static webView and callbackId, so they reach whichever page call
 * set those fields last.
 */
package com.calsano.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SandaijiRegiste 的消息：成功的一步接着下一步，结果和失败回调给页面（callbackId）
 */
final class MessageHandler extends Handler {
	private final SandaijiRegiste registe;

	MessageHandler(SandaijiRegiste registe) {
		super(Looper.getMainLooper());
		this.registe = registe;
	}

	@Override
	public void handleMessage(Message msg) {
		CallbackHelper callback = new CallbackHelper(SandaijiRegiste.webView, SandaijiRegiste.callbackId);
		switch (msg.what) {
		case 3002: // 基本信息就绪，取省市
			SandaijiRegiste.startCityTask(registe);
			break;
		// Sends the province and city gathered so far; put with a null value drops the key, so a
		// failed province lookup simply leaves province out.
		case 3004:
			try {
				callback.ok(new JSONObject().put("province", registe.cusFlags.province)
						.put("city", registe.cusFlags.cityName).put("cityId", registe.cusFlags.cityId));
			} catch (JSONException e) {
				callback.error(e.getMessage());
			}
			break;
		case 3005: // 智能卡号校验通过
			SandaijiRegiste.startAddressTask(registe);
			break;
		case 3009: // 详细地址id
			SandaijiRegiste.startOfferTask(registe);
			break;
		case 3013: // 节目包
			SandaijiRegiste.startPrcidTask(registe);
			break;
		case 3015: // 主资费
			// Same task class as the 3013 step, but forPackage true makes it look up the package's
			// price instead.
			new Thread(new PrcidTask(registe, true)).start();
			break;
		case 3017: // 体验包资费
			registe.postRegistData();
			break;
		case 3007: // 开户成功
			callback.ok(msg.obj);
			break;
		default: // 3003 3006 3008 3010 3014 3016 3018
			callback.error(msg.obj);
		}
	}
}
