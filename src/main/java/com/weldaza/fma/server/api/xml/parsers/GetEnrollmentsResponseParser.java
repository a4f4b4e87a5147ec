/*
 * Reads each ClassSchedule under Enrollments as a field map and adds it to the enrollments through
 * the classes parser's conversion.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetEnrollmentsResponse;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses GetEnrollmentsResult: Enrollments/ClassSchedule, read as classes.
 */
public class GetEnrollmentsResponseParser extends BaseItemsResultParser<GetEnrollmentsResponse> {

	public static XmlDataParser<GetEnrollmentsResponse> getParser() {
		return new GetEnrollmentsResponseParser();
	}

	@Override
	protected GetEnrollmentsResponse createResponse() {
		return new GetEnrollmentsResponse();
	}

	@Override
	protected boolean parseElement(XmlPullParser parser, String name, GetEnrollmentsResponse response) throws Exception {
		if (!"Enrollments".equals(name)) {
			return false;
		}
		// One GetClassesResponseParser is made per Enrollments element and only its toClassData is
		// used, so enrollments and class lists share one mapping from fields to class data.
		GetClassesResponseParser classParser = new GetClassesResponseParser();
		for (Map<String, String> fields : readItems(parser, "ClassSchedule")) {
			response.getEnrollments().add(classParser.toClassData(fields));
		}
		return true;
	}
}
