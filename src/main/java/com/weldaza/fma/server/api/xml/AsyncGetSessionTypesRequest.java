/*
 * Sends GetSessionTypes to the site service and parses GetSessionTypesResult into a
 * GetSessionTypesResponse. Besides the credentials, the body always carries OnlineOnly set to
 * true.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetSessionTypesResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetSessionTypesResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

/**
 * Requests the session types clients can book as appointments online (GetSessionTypes).
 */
public class AsyncGetSessionTypesRequest extends AsyncSoapServerRequestTask<Void, GetSessionTypesResponse> {

	public AsyncGetSessionTypesRequest(String tag, CredentialsManager credentialsManager) {
		// The parameter is Void and null. The OnlineOnly filter is fixed inside the builder, so
		// this class offers no way to ask without it.
		super(tag, "/0_5/SiteService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetSessionTypes", credentialsManager, null);
	}

	@Override
	protected GetSessionTypesResponse parseResponse(Reader responseReader) throws Exception {
		return XmlDataExtractor.extract(responseReader, "GetSessionTypesResult", GetSessionTypesResponseParser.getParser());
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials, Void param) {
		return SoapMessageBuilder.buildGetSessionTypesSoapMessage(gymCredentials, param);
	}
}
