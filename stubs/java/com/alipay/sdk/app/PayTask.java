/*
 * Stand-in for the Alipay SDK's PayTask (billing, not served here). Nothing is ever paid: pay()
 * keeps the order it is given and answers unpaid (resultStatus 4000) unless a test's own call
 * to setResultStatusForTest says otherwise.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public static final String UNPAID = "4000";

	private static String sResultStatus = UNPAID;
	private static String sLastOrderInfo;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		sLastOrderInfo = orderInfo;
		return "resultStatus={" + sResultStatus + "};memo={};result={}";
	}

	/** For tests alone. */
	public static void setResultStatusForTest(String resultStatus) {
		sResultStatus = resultStatus;
	}

	public static String getLastOrderInfo() {
		return sLastOrderInfo;
	}
}
