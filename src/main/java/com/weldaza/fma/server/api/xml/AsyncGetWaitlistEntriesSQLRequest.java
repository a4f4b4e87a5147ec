/*
 * Reads the waitlist through the data service. The builder sends SelectDataXml with a fixed query
 * whose one placeholder is bound to the client id, typed String. parseResponse reads
 * SelectDataXmlResult into a GetWaitlistEntriesResponse.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetWaitlistEntriesResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetWaitlistEntriesResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

/**
 * Reads the logged-in client's waitlist entries through the platform's data service (SQL with the client id bound).
 */
public class AsyncGetWaitlistEntriesSQLRequest extends AsyncSoapServerRequestTask<String, GetWaitlistEntriesResponse> {

	public AsyncGetWaitlistEntriesSQLRequest(String tag, CredentialsManager credentialsManager) {
		// The client id is read from the credentials manager when the task is built, so a later
		// change of client does not affect this task's query. A null manager throws here, before
		// super runs.
		super(tag, "/0_5/DataService.asmx", "http://clients.mindbodyonline.com/api/0_5/SelectDataXml", credentialsManager, credentialsManager.getClientId());
	}

	@Override
	protected GetWaitlistEntriesResponse parseResponse(Reader responseReader) throws Exception {
		return XmlDataExtractor.extract(responseReader, "SelectDataXmlResult", GetWaitlistEntriesResponseParser.getParser());
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials, String param) {
		return SoapMessageBuilder.buildGetWaitlistEntriesSoapMessage(gymCredentials, param);
	}
}
