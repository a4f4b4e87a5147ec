/*
 * Wraps the client and the field map into one parameter, builds the AddOrUpdateClients SOAP
 * message from it with the gym credentials, and reads the AddOrUpdateClientsResult element of the
 * answer with the client response parser.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder.AddOrUpdateClientParam;
import com.weldaza.fma.server.api.xml.parsers.AddOrUpdateClientResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;
import java.util.Map;

/**
 * Creates a client (no ID) or updates the listed fields of one; a refused creation comes back as a response whose
 * isSuccess() is false, a refused update as an error.
 */
public class AsyncAddOrUpdateClientRequest extends AsyncSoapServerRequestTask<AddOrUpdateClientParam, AddOrUpdateClientResponse> {

	public AsyncAddOrUpdateClientRequest(String tag, CredentialsManager credentialsManager, Client client, Map<String, String> fieldsToUpdate) {
		// The endpoint and SOAP action are fixed here; the parameter object pairs the client with
		// the map of fields to change.
		super(tag, "/0_5/ClientService.asmx", "http://clients.mindbodyonline.com/api/0_5/AddOrUpdateClients", credentialsManager, new AddOrUpdateClientParam(client, fieldsToUpdate));
		// The client's id picks the mode. With an id such as 42, the flag is true and a failed
		// answer throws; with a null id, the flag is false. client must not be null, because getId
		// is called on it.
		setThrowExceptionIfNoSuccess(client.getId() != null);
	}

	@Override
	protected AddOrUpdateClientResponse parseResponse(Reader responseReader) throws Exception {
		return XmlDataExtractor.extract(responseReader, "AddOrUpdateClientsResult", AddOrUpdateClientResponseParser.getParser());
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials, AddOrUpdateClientParam param) {
		return SoapMessageBuilder.buildAddOrUpdateClientsSoapMessage(gymCredentials, param);
	}
}
