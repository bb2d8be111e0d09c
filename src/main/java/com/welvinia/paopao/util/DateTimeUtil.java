/*
 * Parses times in the server's yyyy-MM-dd HH:mm:ss form with a fresh SimpleDateFormat per call,
 * since that class is not thread-safe, and then either reformats them or compares them with now.
 */
package com.welvinia.paopao.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 服务器时间（yyyy-MM-dd HH:mm:ss）的格式化
 */
public class DateTimeUtil {
	private static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 按给定格式重新格式化时间；无法解析时原样返回
	 */
	public static String getStringFromTime(String time, String pattern) {
		Date date = parse(time);
		// Null input yields empty text, and unparseable input comes back unchanged.
		if (date == null)
			return time == null ? "" : time;
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 时间是否已过
	 */
	public static boolean isExpired(String time) {
		Date date = parse(time);
		// Null or unparseable times count as not expired; parsing uses the default time zone and
		// the comparison uses the device clock.
		return date != null && date.before(new Date());
	}

	private static Date parse(String time) {
		if (time == null)
			return null;
		try {
			return new SimpleDateFormat(SERVER_PATTERN).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}
}
