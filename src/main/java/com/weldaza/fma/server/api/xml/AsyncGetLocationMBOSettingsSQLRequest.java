/*
 * Reads location settings by sending SelectDataXml to the data service with a fixed SQL query. The
 * query's only bound value is the site id from the credentials. The SelectDataXmlResult element of
 * the reply is parsed into a GetLocationMBOSettingsResponse.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetLocationMBOSettingsResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetLocationMBOSettingsResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

/**
 * Reads the location settings through the data service's SQL (SelectDataXml).
 */
public class AsyncGetLocationMBOSettingsSQLRequest extends AsyncSoapServerRequestTask<Void, GetLocationMBOSettingsResponse> {

	public AsyncGetLocationMBOSettingsSQLRequest(String tag, CredentialsManager credentialsManager) {
		// The SOAP action and the result element are SelectDataXml rather than a settings action,
		// so they differ from the class name. The Void parameter is null and unused.
		super(tag, "/0_5/DataService.asmx", "http://clients.mindbodyonline.com/api/0_5/SelectDataXml", credentialsManager, null);
	}

	@Override
	protected GetLocationMBOSettingsResponse parseResponse(Reader responseReader) throws Exception {
		return XmlDataExtractor.extract(responseReader, "SelectDataXmlResult", GetLocationMBOSettingsResponseParser.getParser());
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials, Void param) {
		return SoapMessageBuilder.buildGetLocationMBOSettingsSoapMessage(gymCredentials, param);
	}
}
