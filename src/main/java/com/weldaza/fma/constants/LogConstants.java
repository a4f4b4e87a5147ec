/*
 * Compile-time log switches: error, warning and info are always on, while the two debug flags are
 * read from application properties when the class initializes.
 */
package com.weldaza.fma.constants;

import com.weldaza.fma.util.PropertiesUtils;

public class LogConstants {
	public static final boolean ERROR = true;
	public static final boolean WARNING = true;
	public static final boolean INFO = true;
	public static final boolean DEBUG_PARSER = PropertiesUtils
			.getBooleanProperty("fma.log.debug_parser");
	public static final boolean DEBUG = PropertiesUtils
			.getBooleanProperty("fma.log.debug");
}
