/*
 * Sends GetClientFacebookID with the Facebook user id given at construction and parses
 * GetClientFacebookIDResult into a ClientFacebookIDResponse. The id is the task's String parameter
 * and is written as a single FacebookID element; a null id gives an empty element.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.ClientFacebookIDResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.ClientFacebookIDResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

/**
 * Finds the client linked to a Facebook user id; an unknown id comes back as a response whose isSuccess() is false.
 */
public class AsyncLoginWithFacebookRequest extends AsyncSoapServerRequestTask<String, ClientFacebookIDResponse> {

	public AsyncLoginWithFacebookRequest(String tag, CredentialsManager credentialsManager, String facebookUserId) {
		super(tag, "/0_5/ClientService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetClientFacebookID", credentialsManager, facebookUserId);
		// With this flag off, callers must test isSuccess() on the response before using any
		// client data from it.
		setThrowExceptionIfNoSuccess(false);
	}

	@Override
	protected ClientFacebookIDResponse parseResponse(Reader responseReader) throws Exception {
		return XmlDataExtractor.extract(responseReader, "GetClientFacebookIDResult", ClientFacebookIDResponseParser.getParser());
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials, String param) {
		return SoapMessageBuilder.buildGetClientFacebookIDSoapMessage(gymCredentials, param);
	}
}
