/*
 * Posts UpdateClientVisits to the class service with the visit as its only parameter, then reads
 * the UpdateClientVisitsResult element into the base response type rather than a more specific
 * one.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

/**
 * Signs the client into a visit (UpdateClientVisits with SignedIn true).
 */
public class AsyncCheckInClientRequest extends AsyncSoapServerRequestTask<Visit, BaseMindBodyResponse> {

	public AsyncCheckInClientRequest(String tag, CredentialsManager credentialsManager, Visit visit) {
		// The visit itself is the message parameter, so buildSoapMessage receives it unchanged
		// along with the gym credentials.
		super(tag, "/0_5/ClassService.asmx", "http://clients.mindbodyonline.com/api/0_5/UpdateClientVisits", credentialsManager, visit);
	}

	@Override
	protected BaseMindBodyResponse parseResponse(Reader responseReader) throws Exception {
		// The answer is parsed with the base parser, so this call returns no visit data.
		return XmlDataExtractor.extract(responseReader, "UpdateClientVisitsResult", BaseMindBodyResponseParser.getParser());
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials, Visit param) {
		return SoapMessageBuilder.buildCheckInClientSoapMessage(gymCredentials, param);
	}
}
