/*
 * Runnable that only calls SandaijiRegiste.requestDetailAddressId for the registe it was built
 * with.
 */
package com.calsano.net;

/**
 * 取详细地址id
 */
final class AddressTask implements Runnable {
	private final SandaijiRegiste registe;

	AddressTask(SandaijiRegiste registe) {
		this.registe = registe;
	}

	@Override
	public void run() {
		SandaijiRegiste.requestDetailAddressId(registe);
	}
}
