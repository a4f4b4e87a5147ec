/*
 * Sends the platform's GetClientModeTab action to the site service, with no parameters beyond the
 * source credentials, and parses the GetClientModeTabResult element of the reply into a
 * GetClientModeTabResponse.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClientModeTabResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetClientModeTabResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

public class AsyncGetClientModeTabRequest extends AsyncSoapServerRequestTask<Void, GetClientModeTabResponse> {

	public AsyncGetClientModeTabRequest(String tag, CredentialsManager credentialsManager) {
		// With Void as the parameter type, the task's parameter is null. The builder ignores it
		// and sends a Request that holds only the credentials.
		super(tag, "/0_5/SiteService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetClientModeTab", credentialsManager, null);
	}

	@Override
	protected GetClientModeTabResponse parseResponse(Reader responseReader) throws Exception {
		return XmlDataExtractor.extract(responseReader, "GetClientModeTabResult", GetClientModeTabResponseParser.getParser());
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials, Void param) {
		return SoapMessageBuilder.buildGetClientModeTabSoapMessage(gymCredentials, param);
	}
}
