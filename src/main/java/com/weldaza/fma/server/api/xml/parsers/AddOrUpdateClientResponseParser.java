/*
 * Reads the result of adding or updating a client. Each child of Clients becomes a Client that
 * carries only its ID, and every Messages list found is appended to the response's client
 * messages.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.AddOrUpdateClientResponse;

import org.xmlpull.v1.XmlPullParser;

public class AddOrUpdateClientResponseParser extends BaseResultParser<AddOrUpdateClientResponse> {

	public static XmlDataParser<AddOrUpdateClientResponse> getParser() {
		return new AddOrUpdateClientResponseParser();
	}

	@Override
	protected AddOrUpdateClientResponse createResponse() {
		return new AddOrUpdateClientResponse();
	}

	@Override
	protected boolean parseElement(XmlPullParser parser, String name, AddOrUpdateClientResponse response) throws Exception {
		if (!"Clients".equals(name)) {
			return false;
		}
		// Each Client holds the saved client data plus the platform's Messages about it.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			Client client = new Client();
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				if ("Messages".equals(parser.getName())) {
					response.getClientMessages().addAll(parseStringList(parser, "string"));
				} else if ("ID".equals(parser.getName())) {
					client.setId(safeNextText(parser));
				} else {
					skipElement(parser);
				}
			}
			// This runs once per child of Clients, so with several children the last one read is
			// the client kept, while messages from all of them stay.
			response.setClient(client);
		}
		return true;
	}
}
