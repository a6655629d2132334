package com.fennonor.app.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Server times ("php" times) are Unix seconds; getCurrentDate and getLongDateString also work in
 * seconds, so their values compare directly.
 */
public class DateUtils {
	public static final String DATE_FORMAT_DAY = "yyyy-MM-dd";
	public static final String DATE_FORMAT_DAY2 = "MM/dd";
	public static final String DATE_FORMAT_TIME = "yyyy-MM-dd HH:mm";
	public static final String DATE_FORMAT_YEAR_MONTH = "yyyy-MM";
	public static final String DATE_FORMAT_MONTH_DAY_HOUR = "MM-dd HH:mm";
	private static final String DATE_FORMAT_FULL = "yyyy-MM-dd HH:mm:ss";

	/** Now, in seconds. */
	public static long getCurrentDate() {
		// Integer division drops the milliseconds, so two calls within the same second return the
		// same value.
		return System.currentTimeMillis() / 1000;
	}

	/** Seconds to a Date. */
	public static Date getDateLong(long seconds) {
		return new Date(seconds * 1000);
	}

	/** "yyyy-MM-dd HH:mm:ss" to seconds; 0 when the text does not parse. */
	public static long getLongDateString(String date) {
		Date parsed = getDateString(date, DATE_FORMAT_FULL);
		return parsed == null ? 0 : parsed.getTime() / 1000;
	}

	/** Parses date in the given format; null when it does not fit. */
	public static Date getDateString(String date, String format) {
		// A new instance each call, because a SimpleDateFormat shared across threads is not
		// supported.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// Non-lenient, so "2015-02-30" gives null instead of rolling over into March.
		sdf.setLenient(false);
		try {
			return sdf.parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String getStringDate(Date date) {
		return getStringDate(date, DATE_FORMAT_FULL);
	}

	public static String getStringDate(Date date, String format) {
		return new SimpleDateFormat(format).format(date);
	}

	/** Unix seconds as "yyyy-MM-dd HH:mm:ss". */
	public static String phpToTimeString(String seconds) {
		return phpDateToStrings(seconds, DATE_FORMAT_FULL);
	}

	/** Unix seconds in the given format; "" when the text is not a number. */
	public static String phpDateToStrings(String seconds, String format) {
		try {
			// Example: "0" gives 1970-01-01 00:00 UTC, shown in the device's time zone. A null
			// input throws on trim, lands in the catch and gives "".
			return getStringDate(getDateLong(Long.parseLong(seconds.trim())), format);
		} catch (Exception e) {
			return "";
		}
	}
}
