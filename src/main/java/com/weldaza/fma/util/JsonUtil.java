package com.weldaza.fma.util;

import com.weldaza.fma.exception.ApplicationException;

import org.json.JSONObject;

public class JsonUtil {

	/**
	 * The JSON service answers an error as {"error": {"code": "...", "message": "..."}}.
	 */
	public static void throwExceptionIfError(JSONObject jsonObject) throws ApplicationException {
		// No "error" object, or a non-object value, means success. A missing code or message
		// becomes an empty string.
		JSONObject error = jsonObject.optJSONObject("error");
		if (error != null) {
			throw new ApplicationException("JSON server error", error.optString("code"), error.optString("message"));
		}
	}
}
