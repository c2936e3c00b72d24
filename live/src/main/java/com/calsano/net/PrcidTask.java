/*
 * One class for two lookups: the one-argument constructor runs requestOfferPrcid, while
 * MessageHandler's 3015 step passes forPackage true to run requestPackagePrcid.
 */
package com.calsano.net;

/**
 * 取主销售品的资费，或（forPackage）节目包的资费
 */
final class PrcidTask implements Runnable {
	private final SandaijiRegiste registe;
	private final boolean forPackage;

	PrcidTask(SandaijiRegiste registe) {
		this(registe, false);
	}

	PrcidTask(SandaijiRegiste registe, boolean forPackage) {
		this.registe = registe;
		this.forPackage = forPackage;
	}

	@Override
	public void run() {
		if (forPackage) {
			SandaijiRegiste.requestPackagePrcid(registe);
		} else {
			SandaijiRegiste.requestOfferPrcid(registe);
		}
	}
}
