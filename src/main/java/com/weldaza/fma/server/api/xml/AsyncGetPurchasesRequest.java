/*
 * Sends GetClientPurchases for one client and a date range and parses GetClientPurchasesResult
 * into a GetPurchasesResponse. The client id, from and to are bundled in a GetPurchasesParam. They
 * are written as ClientID, StartDate and EndDate, in that order, after the source credentials.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetPurchasesResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetPurchasesResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;
import java.util.Date;

/**
 * Requests a client's purchases of a date range (GetClientPurchases).
 */
public class AsyncGetPurchasesRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.GetPurchasesParam, GetPurchasesResponse> {

	public AsyncGetPurchasesRequest(String tag, CredentialsManager credentialsManager, String clientId, Date from, Date to) {
		// The action name is GetClientPurchases, not GetPurchases. The SOAP action, the body's
		// action element and the result element all use that longer name.
		super(tag, "/0_5/ClientService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetClientPurchases", credentialsManager, new SoapMessageBuilder.GetPurchasesParam(clientId, from, to));
	}

	@Override
	protected GetPurchasesResponse parseResponse(Reader responseReader) throws Exception {
		return XmlDataExtractor.extract(responseReader, "GetClientPurchasesResult", GetPurchasesResponseParser.getParser());
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials, SoapMessageBuilder.GetPurchasesParam param) {
		return SoapMessageBuilder.buildGetPurchasesSoapMessage(gymCredentials, param);
	}
}
