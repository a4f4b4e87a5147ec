package com.weldaza.fma.util;

import java.text.DateFormat;

/**
 * Time formatting that follows the device's default locale, not a fixed pattern.
 */
public class DateFormatHelper {

	/**
	 * Short time of the device's locale, e.g. "9:05 AM".
	 */
	public static DateFormat getSupportedTimeFormatter() {
		// Returns a new formatter on each call, so callers can keep their own.
		return DateFormat.getTimeInstance(DateFormat.SHORT);
	}
}
