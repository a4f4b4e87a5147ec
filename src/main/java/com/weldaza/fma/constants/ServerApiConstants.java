package com.weldaza.fma.constants;

import com.weldaza.fma.util.PropertiesUtils;

/**
 * The keys are fixed when the class first loads.
 */
public class ServerApiConstants {
	/** Hex fragments of the RSA moduli the app's servers may present (PubKeyManager). */
	public static final String[] PUB_SERVER_KEYS = PropertiesUtils.getListProperty("fma.server.pub_keys");
}
