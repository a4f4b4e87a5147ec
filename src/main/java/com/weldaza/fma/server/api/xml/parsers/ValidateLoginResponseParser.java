/*
 * Reads a login validation result: a Client child becomes the response's client, and
 * BaseResultParser skips the other payload children.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.ValidateLoginResponse;

import org.xmlpull.v1.XmlPullParser;

public class ValidateLoginResponseParser extends BaseResultParser<ValidateLoginResponse> {

	public static XmlDataParser<ValidateLoginResponse> getParser() {
		return new ValidateLoginResponseParser();
	}

	@Override
	protected ValidateLoginResponse createResponse() {
		return new ValidateLoginResponse();
	}

	@Override
	protected boolean parseElement(XmlPullParser parser, String name, ValidateLoginResponse response) throws Exception {
		if ("Client".equals(name)) {
			// ClientParser ends on the Client's END_TAG, which the true return requires.
			response.setClient(ClientParser.getParser().parse(parser));
		} else {
			return false;
		}
		return true;
	}
}
