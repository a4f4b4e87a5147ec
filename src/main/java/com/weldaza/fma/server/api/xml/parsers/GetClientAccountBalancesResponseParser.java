package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetClientAccountBalancesResponse;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses GetClientAccountBalancesResult: the balance of the (only) client asked for.
 */
public class GetClientAccountBalancesResponseParser extends MindBodyResultParser<GetClientAccountBalancesResponse> {

	public static XmlDataParser<GetClientAccountBalancesResponse> getParser() {
		return new GetClientAccountBalancesResponseParser();
	}

	@Override
	protected GetClientAccountBalancesResponse createResponse() {
		return new GetClientAccountBalancesResponse();
	}

	@Override
	protected void parseElement(GetClientAccountBalancesResponse response, String name, XmlPullParser parser) throws Exception {
		if ("Clients".equals(name)) {
			for (Map<String, String> fields : readItems(parser, "Client")) {
				response.setAccountBalance(parseDouble(fields.get("AccountBalance")));
			}
		} else {
			skipElement(parser);
		}
	}
}
