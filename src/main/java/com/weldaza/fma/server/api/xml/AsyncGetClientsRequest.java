/*
 * Sends GetClients for the single client id given at construction and parses GetClientsResult into
 * a GetClientsResponse. The id and the withCreditCard flag travel together in a GetClientsParam.
 * The builder turns them into a one-entry ClientIDs list plus, only when the flag is true, a
 * Fields list naming Clients.ClientCreditCard.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder.GetClientsParam;
import com.weldaza.fma.server.api.xml.parsers.GetClientsResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

/**
 * Fetches one client, with the card on file when withCreditCard is true.
 */
public class AsyncGetClientsRequest extends AsyncSoapServerRequestTask<GetClientsParam, GetClientsResponse> {

	public AsyncGetClientsRequest(String tag, CredentialsManager credentialsManager, String clientId, boolean withCreditCard) {
		// The param object is created once here, so the id and the flag stay fixed for the life of
		// this task.
		super(tag, "/0_5/ClientService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetClients", credentialsManager, new GetClientsParam(clientId, withCreditCard));
	}

	@Override
	protected GetClientsResponse parseResponse(Reader responseReader) throws Exception {
		return XmlDataExtractor.extract(responseReader, "GetClientsResult", GetClientsResponseParser.getParser());
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials, GetClientsParam param) {
		return SoapMessageBuilder.buildGetClientsSoapMessage(gymCredentials, param);
	}
}
