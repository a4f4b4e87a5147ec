/*
 * Builds the parameters for the /gcm/register call and turns the server's JSON answer into a
 * Boolean.
 */
package com.weldaza.fma.server.api.json;

import com.weldaza.fma.server.AsyncSimpleJsonServerRequestTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Registers the device's push registration id for a client of a gym; the result is the server's "success".
 */
public class AsyncGcmRegisterDeviceRequest extends AsyncSimpleJsonServerRequestTask<Boolean> {

	private AsyncGcmRegisterDeviceRequest(String tag, List<NameValuePair> uriParams) {
		super(tag, "/gcm/register", uriParams);
	}

	/**
	 * The constructor is private, so this factory is the only way to create the request. It adds
	 * three parameters in the order gymId, clientId, registrationId and passes the values through
	 * unchanged.
	 */
	public static AsyncGcmRegisterDeviceRequest getAsyncGcmRegisterDeviceRequest(String tag, String gymId, String clientID, String regId) {
		List<NameValuePair> uriParams = new ArrayList<NameValuePair>();
		uriParams.add(new BasicNameValuePair("gymId", gymId));
		uriParams.add(new BasicNameValuePair("clientId", clientID));
		uriParams.add(new BasicNameValuePair("registrationId", regId));
		return new AsyncGcmRegisterDeviceRequest(tag, uriParams);
	}

	@Override
	protected Boolean parseResponse(JSONObject jsonContent) {
		// A missing success key reads false, so the boxed result is never null.
		return jsonContent.optBoolean("success");
	}
}
