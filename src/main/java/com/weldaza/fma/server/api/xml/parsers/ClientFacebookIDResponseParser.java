/*
 * Reads a ClientFacebook payload into the response. Its nested Client element is built by
 * ClientParser, and every other child is skipped.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.ClientFacebook;
import com.weldaza.fma.model.ClientFacebookIDResponse;

import org.xmlpull.v1.XmlPullParser;

public class ClientFacebookIDResponseParser extends BaseResultParser<ClientFacebookIDResponse> {

	public static XmlDataParser<ClientFacebookIDResponse> getParser() {
		return new ClientFacebookIDResponseParser();
	}

	@Override
	protected ClientFacebookIDResponse createResponse() {
		return new ClientFacebookIDResponse();
	}

	@Override
	protected boolean parseElement(XmlPullParser parser, String name, ClientFacebookIDResponse response) throws Exception {
		if (!"ClientFacebook".equals(name)) {
			return false;
		}
		ClientFacebook clientFacebook = new ClientFacebook();
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			if ("Client".equals(parser.getName())) {
				// ClientParser stops on the Client's END_TAG, so the next nextTag moves on to the
				// following sibling; a second Client would replace the first.
				clientFacebook.setMBOClient(ClientParser.getParser().parse(parser));
			} else {
				skipElement(parser);
			}
		}
		response.setClientFacebook(clientFacebook);
		return true;
	}
}
