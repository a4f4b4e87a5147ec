/*
 * Sends the platform's GetClientAccountBalances action for one client id and turns the reply into
 * a GetClientAccountBalancesResponse. buildSoapMessage puts the id given to the constructor into a
 * one-entry ClientIDs list after the source credentials. parseResponse hands only the
 * GetClientAccountBalancesResult element to its parser.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClientAccountBalancesResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetClientAccountBalancesResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

/**
 * Requests a client's account balance (GetClientAccountBalances).
 */
public class AsyncGetClientAccountBalancesRequest extends AsyncSoapServerRequestTask<String, GetClientAccountBalancesResponse> {

	public AsyncGetClientAccountBalancesRequest(String tag, CredentialsManager credentialsManager, String clientId) {
		// The service path, this SOAP action, the body's action element and the result element
		// read in parseResponse must all name the same operation. The client id becomes the task's
		// String parameter.
		super(tag, "/0_5/ClientService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetClientAccountBalances", credentialsManager, clientId);
	}

	@Override
	protected GetClientAccountBalancesResponse parseResponse(Reader responseReader) throws Exception {
		return XmlDataExtractor.extract(responseReader, "GetClientAccountBalancesResult", GetClientAccountBalancesResponseParser.getParser());
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials, String param) {
		return SoapMessageBuilder.buildGetClientAccountBalancesSoapMessage(gymCredentials, param);
	}
}
