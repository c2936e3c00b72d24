/*
 * Stand-in for the Alipay SDK's cashier (a billing service, not rebuilt): every order is answered
 * unpaid, as when the payer leaves the cashier (resultStatus 6001). Only a test's own call to
 * setPaid(true) makes it answer paid (9000) with the order it was given.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile boolean paid;

	public PayTask(Activity activity) {
	}

	/** For tests only. */
	public static void setPaid(boolean paid) {
		PayTask.paid = paid;
	}

	/** Answers resultStatus={..};result={..};memo={..}. */
	public String pay(String orderInfo, boolean showLoading) {
		// No cashier opens and pay returns at once, unlike Alipay's, which blocks.
		if (paid) {
			return "resultStatus={9000};result={" + orderInfo + "&success=\"true\"};memo={}";
		}
		return "resultStatus={6001};result={};memo={用户中途取消}";
	}
}
