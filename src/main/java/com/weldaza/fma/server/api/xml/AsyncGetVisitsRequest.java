/*
 * Asks the remote SOAP service for one client's schedule of visits between two dates and reads the
 * reply into a GetVisitsResponse. The two overrides build the request body from the gym
 * credentials and the stored GetVisitsParam, and read the reply from its GetClientScheduleResult
 * element.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder.GetVisitsParam;
import com.weldaza.fma.server.api.xml.parsers.GetVisitsResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;
import java.util.Date;

public class AsyncGetVisitsRequest extends AsyncSoapServerRequestTask<GetVisitsParam, GetVisitsResponse> {

	/**
	 * Passes the one date as both the start and the end of the range.
	 */
	public AsyncGetVisitsRequest(String tag, CredentialsManager credentialsManager, String clientId, Date date) {
		this(tag, credentialsManager, clientId, date, date);
	}
	
	public AsyncGetVisitsRequest(String tag, CredentialsManager credentialsManager, String clientId, Date start, Date end) {
		// Fixes the endpoint path, the SOAP action URI and the query parameters when the task is
		// built.
		super(tag, "/0_5/ClientService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetClientSchedule", credentialsManager, new GetVisitsParam(clientId, start, end));
	}

	@Override
	protected GetVisitsResponse parseResponse(Reader responseReader) throws Exception {
		// Only the GetClientScheduleResult element of the reply is handed to the visits parser.
		return XmlDataExtractor.extract(responseReader, "GetClientScheduleResult", GetVisitsResponseParser.getParser());
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials, GetVisitsParam param) {
		return SoapMessageBuilder.buildGetVisitsSoapMessage(gymCredentials, param);
	}
	
}
