/*
 * Checks registe.scId with checkLuhn and posts 3005, or 3006 with the card number in the text; a
 * NumberFormatException counts as invalid.
 */
package com.calsano.net;

import android.os.Message;

/**
 * 按Luhn算法校验智能卡号
 */
final class SccIdCheckTask implements Runnable {
	private final SandaijiRegiste registe;

	SccIdCheckTask(SandaijiRegiste registe) {
		this.registe = registe;
	}

	@Override
	public void run() {
		boolean valid;
		try {
			valid = SandaijiRegiste.checkLuhn(registe, registe.scId);
		} catch (NumberFormatException e) {
			valid = false;
		}
		Message msg = new Message();
		msg.what = valid ? 3005 : 3006;
		msg.obj = valid ? "智能卡号校验成功" : "智能卡号" + registe.scId + "校验失败";
		registe.postMessage(msg);
	}
}
