/*
 * Handles Sandaijiyiji's messages on the main looper, so page callbacks and the follow-up
 * postinfor run on the UI thread. Each message builds its CallbackHelper from Sandaijiyiji's
 * static currentWebview and currentCallbackId, so replies go to whichever page call set those
 * fields last. 4001 reads belongGroupId from feature.addressInfo; other codes forward msg.obj.
 */
package com.calsano.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sandaijiyiji 的消息，回调给页面：成功带数据，失败带消息；详细地址id取到后提交客户的新地址
 */
final class FeatureMessageHandler extends Handler {
	private final Sandaijiyiji feature;

	FeatureMessageHandler(Sandaijiyiji feature) {
		super(Looper.getMainLooper());
		this.feature = feature;
	}

	@Override
	public void handleMessage(Message msg) {
		CallbackHelper callback = new CallbackHelper(Sandaijiyiji.currentWebview, Sandaijiyiji.currentCallbackId);
		switch (msg.what) {
		case 4001: // 客户主页的belongGroupId
			try {
				callback.ok(new JSONObject().put("belongGroupId", feature.addressInfo.belongGroupId));
			} catch (JSONException e) {
				callback.error(e.getMessage());
			}
			break;
		case 4003: // 新地址已提交
			callback.ok(msg.obj);
			break;
		case 4008: // 详细地址id
			feature.postinfor();
			break;
		default: // 4002 4004 4007
			callback.error(msg.obj);
		}
	}
}
