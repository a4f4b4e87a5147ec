/*
 * Collects the strings listed under ReferralTypes into the response's referral type list; the
 * status fields come from BaseResultParser.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetClientReferralTypesResponse;

import org.xmlpull.v1.XmlPullParser;

public class GetClientReferralTypesResponseParser extends BaseResultParser<GetClientReferralTypesResponse> {

	public static XmlDataParser<GetClientReferralTypesResponse> getParser() {
		return new GetClientReferralTypesResponseParser();
	}

	@Override
	protected GetClientReferralTypesResponse createResponse() {
		return new GetClientReferralTypesResponse();
	}

	@Override
	protected boolean parseElement(XmlPullParser parser, String name, GetClientReferralTypesResponse response) throws Exception {
		if (!"ReferralTypes".equals(name)) {
			return false;
		}
		// addAll appends, so the list keeps whatever it already held; returning true tells
		// BaseResultParser not to skip the element again.
		response.getReferralTypes().addAll(parseStringList(parser, "string"));
		return true;
	}
}
