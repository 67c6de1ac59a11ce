package com.renriza.mobilesdk;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats and parses UTC dates as ISO 8601 strings of the form yyyy-MM-dd'T'HH:mm:ss'Z'.
 */
public class ISO8601DateFormat {

	private static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	// SimpleDateFormat is not thread-safe, so each call makes its own.
	private static SimpleDateFormat newFormat() {
		SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	/**
	 * Returns null for a null date.
	 */
	public static String format(Date date) {
		return date == null ? null : newFormat().format(date);
	}

	/**
	 * Returns null when the string is null or not in the pattern; callers do not catch a checked
	 * exception.
	 */
	public static Date parse(String iso) {
		if (iso == null) {
			return null;
		}
		try {
			return newFormat().parse(iso.trim());
		} catch (ParseException e) {
			LogUtils.println("ISO8601DateFormat", "cannot parse date: " + iso);
			return null;
		}
	}
}
