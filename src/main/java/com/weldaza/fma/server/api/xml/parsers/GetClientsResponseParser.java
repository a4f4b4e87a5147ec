/*
 * Fills the response's client list from the Clients element, with one ClientParser run per child.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetClientsResponse;

import org.xmlpull.v1.XmlPullParser;

public class GetClientsResponseParser extends BaseResultParser<GetClientsResponse> {

	public static XmlDataParser<GetClientsResponse> getParser() {
		return new GetClientsResponseParser();
	}

	@Override
	protected GetClientsResponse createResponse() {
		return new GetClientsResponse();
	}

	@Override
	protected boolean parseElement(XmlPullParser parser, String name, GetClientsResponse response) throws Exception {
		if (!"Clients".equals(name)) {
			return false;
		}
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			// Every child is taken as a client whatever its name. ClientParser ends on that
			// child's END_TAG, so the loop stops at the END_TAG of Clients.
			response.getClients().add(ClientParser.getParser().parse(parser));
		}
		return true;
	}
}
