/*
 * Maps each SessionType under SessionTypes to a SessionType with its id, name, description,
 * program id and program name.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetSessionTypesResponse;
import com.weldaza.fma.model.SessionType;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses GetSessionTypesResult: SessionTypes/SessionType.
 */
public class GetSessionTypesResponseParser extends BaseItemsResultParser<GetSessionTypesResponse> {

	public static XmlDataParser<GetSessionTypesResponse> getParser() {
		return new GetSessionTypesResponseParser();
	}

	@Override
	protected GetSessionTypesResponse createResponse() {
		return new GetSessionTypesResponse();
	}

	@Override
	protected boolean parseElement(XmlPullParser parser, String name, GetSessionTypesResponse response) throws Exception {
		if (!"SessionTypes".equals(name)) {
			return false;
		}
		for (Map<String, String> fields : readItems(parser, "SessionType")) {
			SessionType sessionType = new SessionType();
			// The ID and ProgramID texts go to parseInt along with 0, and the text fields are
			// copied as they are. A leaf absent from the item gives null from the map, and keys
			// match in any case, so "id" finds "ID".
			sessionType.setId(parseInt(fields.get("ID"), 0));
			sessionType.setName(fields.get("Name"));
			sessionType.setDescription(fields.get("Description"));
			sessionType.setProgramID(parseInt(fields.get("ProgramID"), 0));
			sessionType.setProgramName(fields.get("ProgramName"));
			response.getSessionTypes().add(sessionType);
		}
		return true;
	}
}
