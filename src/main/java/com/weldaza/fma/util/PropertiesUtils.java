/*
 * Loads the properties file from the classpath once, on the first getProperty call, and serves
 * every later lookup from that copy.
 */
package com.weldaza.fma.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the app's settings from fma.properties, shipped with the code.
 */
public class PropertiesUtils {

	private static final String PROPERTIES_FILE = "/fma.properties";

	private static Properties properties;

	public static synchronized String getProperty(String key) {
		if (properties == null) {
			properties = new Properties();
			InputStream in = PropertiesUtils.class.getResourceAsStream(PROPERTIES_FILE);
			try {
				// With no file found, the empty Properties stays, and every key reads as an empty
				// string.
				if (in != null) {
					properties.load(in);
					in.close();
				}
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read " + PROPERTIES_FILE, e);
			}
		}
		return properties.getProperty(key, "").trim();
	}

	public static boolean getBooleanProperty(String key) {
		return Boolean.parseBoolean(getProperty(key));
	}

	public static String[] getListProperty(String key) {
		String value = getProperty(key);
		// Splits on commas with any spaces around them, so "a , b,c" gives three items. An empty
		// value gives an empty array rather than one empty item.
		return value.length() == 0 ? new String[0] : value.split("\\s*,\\s*");
	}
}
