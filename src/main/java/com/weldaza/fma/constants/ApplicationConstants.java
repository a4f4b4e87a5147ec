/*
 * Server addresses, the analytics key, the push project id and two customization flags, all taken
 * from the app's properties through PropertiesUtils.
 */
package com.weldaza.fma.constants;

import com.weldaza.fma.util.PropertiesUtils;

public class ApplicationConstants {
	/**
	 * Each field is read once, when the class is first used, so later changes to the properties
	 * are not seen until a new process starts.
	 */
	public static final String FLURRY_API_KEY = PropertiesUtils.getProperty("fma.flurry.api_key");
	public static final String BASE_JSON_SERVER_URI = PropertiesUtils.getProperty("fma.server.json.uri");
	public static final String BASE_SOAP_SERVER_URI = PropertiesUtils.getProperty("fma.server.soap.uri");
	public static final String GCM_PROJECT_ID = PropertiesUtils.getProperty("fma.gcm.project_id");
	public static final boolean CUSTOMIZATION_SHOW_CREATE_ACCOUNT_ALERT = PropertiesUtils
			.getBooleanProperty("fma.customization.show_create_account_alert");
	public static final boolean CUSTOMIZATIONS_DISABLE_PHONE_FORMATTING = PropertiesUtils
			.getBooleanProperty("fma.customization.disable_phone_formatting");
}
