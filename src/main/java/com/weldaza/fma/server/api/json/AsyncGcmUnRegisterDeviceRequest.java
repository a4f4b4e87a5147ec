/*
 * Builds the /gcm/unregister call from a gym id and a registration id and reads the server's JSON
 * answer as a Boolean.
 */
package com.weldaza.fma.server.api.json;

import com.weldaza.fma.server.AsyncSimpleJsonServerRequestTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Removes the device's push registration id from a gym; the result is the server's "success".
 */
public class AsyncGcmUnRegisterDeviceRequest extends AsyncSimpleJsonServerRequestTask<Boolean> {

	private AsyncGcmUnRegisterDeviceRequest(String tag, List<NameValuePair> uriParams) {
		super(tag, "/gcm/unregister", uriParams);
	}

	/**
	 * Unlike registration, this sends no client id; the constructor is private, so this factory is
	 * the only way to create the request.
	 */
	public static AsyncGcmUnRegisterDeviceRequest getAsyncGcmUnRegisterDeviceRequest(String tag, String gymId, String regId) {
		List<NameValuePair> uriParams = new ArrayList<NameValuePair>();
		uriParams.add(new BasicNameValuePair("gymId", gymId));
		uriParams.add(new BasicNameValuePair("registrationId", regId));
		return new AsyncGcmUnRegisterDeviceRequest(tag, uriParams);
	}

	@Override
	protected Boolean parseResponse(JSONObject jsonContent) {
		// A missing success key reads false, so the result is never null.
		return jsonContent.optBoolean("success");
	}
}
