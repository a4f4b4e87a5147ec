/*
 * Collects the string entries under RequiredClientFields into the response's required field list,
 * leaving status, error code and message to BaseResultParser.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetRequiredClientFieldsResponse;

import org.xmlpull.v1.XmlPullParser;

public class GetRequiredClientFieldsResponseParser extends BaseResultParser<GetRequiredClientFieldsResponse> {

	public static XmlDataParser<GetRequiredClientFieldsResponse> getParser() {
		return new GetRequiredClientFieldsResponseParser();
	}

	@Override
	protected GetRequiredClientFieldsResponse createResponse() {
		return new GetRequiredClientFieldsResponse();
	}

	@Override
	protected boolean parseElement(XmlPullParser parser, String name, GetRequiredClientFieldsResponse response) throws Exception {
		if (!"RequiredClientFields".equals(name)) {
			return false;
		}
		// The entries are appended to what the list already holds, and returning true tells
		// BaseResultParser not to skip the element again.
		response.getRequiredFields().addAll(parseStringList(parser, "string"));
		return true;
	}
}
