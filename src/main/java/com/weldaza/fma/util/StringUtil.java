package com.weldaza.fma.util;

public class StringUtil {

	/** Upper-cases the first character; null and "" are returned as they are. */
	public static String capitalize(String string) {
		if (string == null || string.length() == 0) {
			return string;
		}
		// The rest keeps its case: "eXAMPLE" becomes "EXAMPLE".
		return Character.toUpperCase(string.charAt(0)) + string.substring(1);
	}
}
