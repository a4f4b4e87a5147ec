/*
 * Sends GetEnrollments to the class service for a start and end date and parses
 * GetEnrollmentsResult into a GetEnrollmentsResponse. The dates travel in a GetEnrollmentsParam.
 * They are written as StartDate and EndDate in the default time zone, to the second, with no zone
 * offset.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetEnrollmentsResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetEnrollmentsResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;
import java.util.Date;

/**
 * Requests the workshops (enrollments) of a date range (GetEnrollments).
 */
public class AsyncGetEnrollmentsRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.GetEnrollmentsParam, GetEnrollmentsResponse> {

	public AsyncGetEnrollmentsRequest(String tag, CredentialsManager credentialsManager, Date start, Date end) {
		// Null dates are not rejected here; each becomes an empty StartDate or EndDate element in
		// the body.
		super(tag, "/0_5/ClassService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetEnrollments", credentialsManager, new SoapMessageBuilder.GetEnrollmentsParam(start, end));
	}

	@Override
	protected GetEnrollmentsResponse parseResponse(Reader responseReader) throws Exception {
		return XmlDataExtractor.extract(responseReader, "GetEnrollmentsResult", GetEnrollmentsResponseParser.getParser());
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials, SoapMessageBuilder.GetEnrollmentsParam param) {
		return SoapMessageBuilder.buildGetEnrollmentsSoapMessage(gymCredentials, param);
	}
}
