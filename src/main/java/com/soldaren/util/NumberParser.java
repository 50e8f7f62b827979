package com.soldaren.util;

/**
 * Number parsing and formatting.
 */
public class NumberParser {

	public static int parseInt(String text, int defaultValue) {
		if (text == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static int parseIntOrDefault(String text, int defaultValue) {
		return parseInt(text, defaultValue);
	}

	/** Count for display: below 10000 as is, else in units of 万 with one decimal. */
	public static String format(int count) {
		if (count < 10000) {
			return String.valueOf(count);
		}
		return String.format(java.util.Locale.US, "%.1f万", count / 10000f);
	}
}
