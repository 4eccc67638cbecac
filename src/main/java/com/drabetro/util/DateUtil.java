package com.drabetro.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time texts.
 */
public class DateUtil {

	/** Date and time of a moment given in milliseconds. */
	public static String formatTime(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(millis));
	}

	/** Date and time of a Unix timestamp in seconds. */
	public static String formatTime(int seconds) {
		return formatTime(seconds * 1000L);
	}

	public static String formatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	/** Date and time of a Unix timestamp in seconds, given as text. */
	public static String formatTimestamp(String seconds) {
		return formatTime(Long.parseLong(seconds) * 1000L);
	}
}
