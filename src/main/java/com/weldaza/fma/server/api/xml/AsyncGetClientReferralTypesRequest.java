/*
 * Sends the platform's GetClientReferralTypes action to the client service with only the source
 * credentials, and parses the GetClientReferralTypesResult element of the reply into a
 * GetClientReferralTypesResponse.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClientReferralTypesResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetClientReferralTypesResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

public class AsyncGetClientReferralTypesRequest extends AsyncSoapServerRequestTask<Void, GetClientReferralTypesResponse> {

	public AsyncGetClientReferralTypesRequest(String tag, CredentialsManager credentialsManager) {
		// The parameter is Void, so null is passed. The builder sends an empty parameter string in
		// its place.
		super(tag, "/0_5/ClientService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetClientReferralTypes", credentialsManager, null);
	}

	@Override
	protected GetClientReferralTypesResponse parseResponse(Reader responseReader) throws Exception {
		// The element name is the action name followed by Result, so renaming the action means
		// changing this string too.
		return XmlDataExtractor.extract(responseReader, "GetClientReferralTypesResult", GetClientReferralTypesResponseParser.getParser());
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials, Void param) {
		return SoapMessageBuilder.buildGetClientReferralTypesSoapMessage(gymCredentials, param);
	}
}
