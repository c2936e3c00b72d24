/*
 * Runnable that only calls registe.checkSCID on the thread that runs it.
 */
package com.calsano.net;

/**
 * 开户：从智能卡号校验开始，之后一步步由 MessageHandler 接下去
 */
final class SetupTask implements Runnable {
	private final SandaijiRegiste registe;

	SetupTask(SandaijiRegiste registe) {
		this.registe = registe;
	}

	@Override
	public void run() {
		registe.checkSCID();
	}
}
