/*
 * Stand-in for the Alipay SDK's PayTask (old mobile-securitypay API): pays an order string and
 * returns Alipay's result string. Own code, written from the app's callers; replaces the Alipay SDK
 * and the Alipay cashier, neither of which can be had.
 *
 * pay blocks like the real call (so callers run it off the main thread) and answers as a user who
 * leaves the cashier without paying:
 *     resultStatus={6001};memo={操作已经取消。};result={}
 * Only a test's own call, answerNextAsPaid(), makes the next pay answer as paid, with the order
 * string handed back in result:
 *     resultStatus={9000};memo={};result={<orderInfo>&success="true"}
 * so the order's total_fee="N" is in the result exactly as the order had it.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean nextPaid;

	/** test only: the next pay is paid */
	public static synchronized void answerNextAsPaid() {
		nextPaid = true;
	}

	private static synchronized boolean takeNextPaid() {
		boolean paid = nextPaid;
		nextPaid = false;
		return paid;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		if (takeNextPaid())
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		return "resultStatus={6001};memo={操作已经取消。};result={}";
	}
}
