/*
 * Runnable that only calls SandaijiRegiste.requestPackageOffer with the registe it was built with.
 */
package com.calsano.net;

/**
 * 取主销售品带的节目包
 */
final class OfferTask implements Runnable {
	private final SandaijiRegiste registe;

	OfferTask(SandaijiRegiste registe) {
		this.registe = registe;
	}

	@Override
	public void run() {
		SandaijiRegiste.requestPackageOffer(registe);
	}
}
