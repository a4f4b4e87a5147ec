/*
 * Builds the response's client alerts from the children of ClientAlerts, each giving a ClientAlert
 * with an integer ID and a message.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.ClientAlert;
import com.weldaza.fma.model.GetStudioBillingInfoRequiredResponse;

import org.xmlpull.v1.XmlPullParser;

public class GetStudioBillingInfoRequiredResponseParser extends BaseResultParser<GetStudioBillingInfoRequiredResponse> {

	public static XmlDataParser<GetStudioBillingInfoRequiredResponse> getParser() {
		return new GetStudioBillingInfoRequiredResponseParser();
	}

	@Override
	protected GetStudioBillingInfoRequiredResponse createResponse() {
		return new GetStudioBillingInfoRequiredResponse();
	}

	@Override
	protected boolean parseElement(XmlPullParser parser, String name, GetStudioBillingInfoRequiredResponse response) throws Exception {
		if (!"ClientAlerts".equals(name)) {
			return false;
		}
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			ClientAlert alert = new ClientAlert();
			// Any child of ClientAlerts counts as an alert whatever its tag. Within it only ID and
			// Message are read, and the inner loop ends on the alert's END_TAG.
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				if ("ID".equals(parser.getName())) alert.setId(parseInteger(safeNextText(parser)));
				else if ("Message".equals(parser.getName())) alert.setMessage(safeNextText(parser));
				else skipElement(parser);
			}
			// An alert is added even when both fields are absent.
			response.getClientAlerts().add(alert);
		}
		return true;
	}
}
