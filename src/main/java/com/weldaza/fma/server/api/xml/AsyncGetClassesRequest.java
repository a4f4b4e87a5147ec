/*
 * Packs the date range, the program ids and the current client id into one parameter, builds the
 * GetClasses SOAP message from it, and parses the GetClassesResult element into a
 * GetClassesResponse.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetClassesResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;
import java.util.Date;
import java.util.List;

/**
 * Requests the classes of a date range (GetClasses), for the client when one is logged in.
 */
public class AsyncGetClassesRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.GetClassesParam, GetClassesResponse> {

	public AsyncGetClassesRequest(String tag, CredentialsManager credentialsManager, Date start, Date end, List<Integer> programIDs) {
		// getClientId is read only once, here, so a login or logout after construction does not
		// change this request. credentialsManager must not be null, and the range and ids go in as
		// given.
		super(tag, "/0_5/ClassService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetClasses", credentialsManager, new SoapMessageBuilder.GetClassesParam(start, end, programIDs, credentialsManager.getClientId()));
	}

	@Override
	protected GetClassesResponse parseResponse(Reader responseReader) throws Exception {
		return XmlDataExtractor.extract(responseReader, "GetClassesResult", GetClassesResponseParser.getParser());
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials, SoapMessageBuilder.GetClassesParam param) {
		// start, end and the program ids reach the message builder unchanged through the parameter
		// object.
		return SoapMessageBuilder.buildGetClassesSoapMessage(gymCredentials, param);
	}
}
