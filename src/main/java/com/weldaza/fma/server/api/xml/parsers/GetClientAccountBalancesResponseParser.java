/*
 * Reads the Clients list as field maps and stores an account balance from them on the response.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetClientAccountBalancesResponse;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses GetClientAccountBalancesResult: the balance of the (only) client asked for.
 */
public class GetClientAccountBalancesResponseParser extends BaseItemsResultParser<GetClientAccountBalancesResponse> {

	public static XmlDataParser<GetClientAccountBalancesResponse> getParser() {
		return new GetClientAccountBalancesResponseParser();
	}

	@Override
	protected GetClientAccountBalancesResponse createResponse() {
		return new GetClientAccountBalancesResponse();
	}

	@Override
	protected boolean parseElement(XmlPullParser parser, String name, GetClientAccountBalancesResponse response) throws Exception {
		if (!"Clients".equals(name)) {
			return false;
		}
		for (Map<String, String> fields : readItems(parser, "Client")) {
			// Each Client overwrites the balance, so the last one wins. The lookup ignores case,
			// so an accountbalance leaf matches too, and a Client without that leaf passes null to
			// parseDouble.
			response.setAccountBalance(parseDouble(fields.get("AccountBalance")));
		}
		return true;
	}
}
