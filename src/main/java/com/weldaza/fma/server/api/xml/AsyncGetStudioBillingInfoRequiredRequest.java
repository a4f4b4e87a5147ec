/*
 * Sends GetStudioBillingInfoRequired to the site service with only the source credentials, and
 * parses GetStudioBillingInfoRequiredResult into a GetStudioBillingInfoRequiredResponse.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetStudioBillingInfoRequiredResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetStudioBillingInfoRequiredResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

public class AsyncGetStudioBillingInfoRequiredRequest extends AsyncSoapServerRequestTask<Void, GetStudioBillingInfoRequiredResponse> {

	public AsyncGetStudioBillingInfoRequiredRequest(String tag, CredentialsManager credentialsManager) {
		// The Void parameter is null. The builder passes an empty parameter string, so the Request
		// holds nothing but the credentials.
		super(tag, "/0_5/SiteService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetStudioBillingInfoRequired", credentialsManager, null);
	}

	@Override
	protected GetStudioBillingInfoRequiredResponse parseResponse(Reader responseReader) throws Exception {
		// The result element is the action name followed by Result; change both together or the
		// extractor will look for the wrong element.
		return XmlDataExtractor.extract(responseReader, "GetStudioBillingInfoRequiredResult", GetStudioBillingInfoRequiredResponseParser.getParser());
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials, Void param) {
		return SoapMessageBuilder.buildGetStudioBillingInfoRequiredSoapMessage(gymCredentials, param);
	}
}
