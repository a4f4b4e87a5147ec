/*
 * Reads each Visit under Visits into a Visit with id, appointment id, name, start time and
 * signed-in flag.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.Visit;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses GetClientScheduleResult: Visits/Visit.
 */
public class GetVisitsResponseParser extends BaseItemsResultParser<GetVisitsResponse> {

	public static XmlDataParser<GetVisitsResponse> getParser() {
		return new GetVisitsResponseParser();
	}

	@Override
	protected GetVisitsResponse createResponse() {
		return new GetVisitsResponse();
	}

	@Override
	protected boolean parseElement(XmlPullParser parser, String name, GetVisitsResponse response) throws Exception {
		if (!"Visits".equals(name)) {
			return false;
		}
		for (Map<String, String> fields : readItems(parser, "Visit")) {
			Visit visit = new Visit();
			visit.setId(parseInteger(fields.get("ID")));
			// AppointmentID drives VisitsFilter.isAppointment: a value above 0 marks an
			// appointment, while 0, as for a class visit, or null does not.
			visit.setAppointmentID(parseInteger(fields.get("AppointmentID")));
			visit.setName(fields.get("Name"));
			visit.setStartDateTime(parseDate(fields.get("StartDateTime")));
			visit.setSignedIn(parseBoolean(fields.get("SignedIn")));
			// Each visit is appended in document order.
			response.getVisits().add(visit);
		}
		return true;
	}
}
