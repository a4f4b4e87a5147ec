package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetSessionTypesResponse;
import com.weldaza.fma.model.SessionType;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses GetSessionTypesResult: SessionTypes/SessionType.
 */
public class GetSessionTypesResponseParser extends MindBodyResultParser<GetSessionTypesResponse> {

	public static XmlDataParser<GetSessionTypesResponse> getParser() {
		return new GetSessionTypesResponseParser();
	}

	@Override
	protected GetSessionTypesResponse createResponse() {
		return new GetSessionTypesResponse();
	}

	@Override
	protected void parseElement(GetSessionTypesResponse response, String name, XmlPullParser parser) throws Exception {
		if ("SessionTypes".equals(name)) {
			for (Map<String, String> fields : readItems(parser, "SessionType")) {
				SessionType sessionType = new SessionType();
				sessionType.setId(parseInt(fields.get("ID"), 0));
				sessionType.setName(fields.get("Name"));
				sessionType.setDescription(fields.get("Description"));
				sessionType.setProgramID(parseInt(fields.get("ProgramID"), 0));
				sessionType.setProgramName(fields.get("ProgramName"));
				response.getSessionTypes().add(sessionType);
			}
		} else {
			skipElement(parser);
		}
	}
}
