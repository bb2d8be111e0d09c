/*
 * Plain stand-in for the Alipay SDK's PayTask, a billing service: it answers unpaid (resultStatus
 * 4000). Only a test's own call to setResultStatus may make it answer otherwise.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile String resultStatus = "4000";

	public PayTask(Activity activity) {
	}

	/** For tests only. */
	public static void setResultStatus(String status) {
		resultStatus = status;
	}

	public String pay(String orderInfo) {
		String status = resultStatus;
		return "resultStatus={" + status + "};memo={};result={" + ("9000".equals(status) ? orderInfo : "") + "}";
	}
}
