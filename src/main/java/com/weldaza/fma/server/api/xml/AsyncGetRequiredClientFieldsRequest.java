/*
 * Sends GetRequiredClientFields to the client service with only the source credentials, and parses
 * GetRequiredClientFieldsResult into a GetRequiredClientFieldsResponse.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetRequiredClientFieldsResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetRequiredClientFieldsResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

public class AsyncGetRequiredClientFieldsRequest extends AsyncSoapServerRequestTask<Void, GetRequiredClientFieldsResponse> {

	public AsyncGetRequiredClientFieldsRequest(String tag, CredentialsManager credentialsManager) {
		// The parameter is Void, so null is passed here. The builder sends an empty parameter
		// string, leaving the Request with just the credentials.
		super(tag, "/0_5/ClientService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetRequiredClientFields", credentialsManager, null);
	}

	@Override
	protected GetRequiredClientFieldsResponse parseResponse(Reader responseReader) throws Exception {
		// This element name must stay in step with the action name used in the constructor and in
		// the builder.
		return XmlDataExtractor.extract(responseReader, "GetRequiredClientFieldsResult", GetRequiredClientFieldsResponseParser.getParser());
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials, Void param) {
		return SoapMessageBuilder.buildGetRequiredClientFieldsSoapMessage(gymCredentials, param);
	}
}
