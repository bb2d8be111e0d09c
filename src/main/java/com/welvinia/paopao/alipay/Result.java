/*
 * Pulls resultStatus and memo out of a raw payment result and maps the known status codes to
 * display text.
 */
package com.welvinia.paopao.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝返回结果：resultStatus={...};memo={...};result={...}，取其中的状态和说明
 */
public class Result {
	private String resultStatus;
	private String memo;

	public Result(String rawResult) {
		if (rawResult == null)
			return;
		resultStatus = value(rawResult, "resultStatus");
		memo = value(rawResult, "memo");
	}

	private static String value(String raw, String key) {
		// The non-greedy match ends at the first } followed by ; or the end, e.g.
		// resultStatus={9000};memo={} gives 9000 and an empty memo.
		Matcher m = Pattern.compile(key + "=\\{(.*?)\\}(;|$)").matcher(raw);
		return m.find() ? m.group(1) : null;
	}

	/**
	 * 支付状态的文字说明
	 */
	public String getResult() {
		// Null raw input or a missing key leaves the status null, which shows as empty text.
		if (resultStatus == null)
			return "";
		switch (resultStatus) {
		case "9000":
			return "支付成功";
		case "8000":
			return "支付结果确认中";
		case "4000":
			return "订单支付失败";
		case "6001":
			return "用户中途取消";
		case "6002":
			return "网络连接出错";
		default:
			return memo != null && !memo.isEmpty() ? memo : "支付失败";
		}
	}
}
