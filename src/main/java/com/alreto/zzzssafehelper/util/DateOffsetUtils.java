/*
 * Formats today's date in the default time zone, either shifted by whole days or in a caller's
 * pattern.
 */
package com.alreto.zzzssafehelper.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 按天偏移的日期
 */
public class DateOffsetUtils {

	/** 今天加days天的日期，yyyy-MM-dd */
	public static String getOffsetDate(int days) {
		Calendar c = Calendar.getInstance();
		// Negative days go back, and month and year roll over: -1 on 1 March gives the last day of
		// February.
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
	}

	public static String formatToday(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(Calendar.getInstance().getTime());
	}
}
