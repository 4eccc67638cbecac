package com.drabetro.share;

/**
 * String helpers for the share package.
 */
public class StringUtils {

	/** True for null or blank text. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** Parses a long; null or unparseable text gives 0. */
	public static long toLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
