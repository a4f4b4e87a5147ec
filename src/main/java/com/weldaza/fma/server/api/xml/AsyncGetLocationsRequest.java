/*
 * Sends GetLocations to the site service and parses GetLocationsResult into a
 * GetLocationsResponse. The body is the bare envelope with the source credentials, because the
 * builder passes an empty parameter string.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetLocationsResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetLocationsResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

public class AsyncGetLocationsRequest extends AsyncSoapServerRequestTask<Void, GetLocationsResponse> {

	public AsyncGetLocationsRequest(String tag, CredentialsManager credentialsManager) {
		// There is no parameter: the null passed here reaches the builder as a Void that it
		// ignores.
		super(tag, "/0_5/SiteService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetLocations", credentialsManager, null);
	}

	@Override
	protected GetLocationsResponse parseResponse(Reader responseReader) throws Exception {
		// The element name is the action name followed by Result, so keep the two in step.
		return XmlDataExtractor.extract(responseReader, "GetLocationsResult", GetLocationsResponseParser.getParser());
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials, Void param) {
		return SoapMessageBuilder.buildGetLocationsSoapMessage(gymCredentials, param);
	}
}
