/*
 * Builds one Location per child of Locations from its ID, SiteID, Latitude and Longitude, skipping
 * other fields and appending each location in document order.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.Location;
import com.weldaza.fma.model.GetLocationsResponse;

import org.xmlpull.v1.XmlPullParser;

public class GetLocationsResponseParser extends BaseResultParser<GetLocationsResponse> {

	public static XmlDataParser<GetLocationsResponse> getParser() {
		return new GetLocationsResponseParser();
	}

	@Override
	protected GetLocationsResponse createResponse() {
		return new GetLocationsResponse();
	}

	@Override
	protected boolean parseElement(XmlPullParser parser, String name, GetLocationsResponse response) throws Exception {
		if (!"Locations".equals(name)) {
			return false;
		}
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			Location location = new Location();
			// The inner loop reads one location's fields and stops on that location's END_TAG; the
			// outer loop then stops on the END_TAG of Locations, as parseElement's contract needs.
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				String field = parser.getName();
				if ("ID".equals(field)) location.setId(parseInteger(safeNextText(parser)));
				else if ("SiteID".equals(field)) location.setSiteId(parseInteger(safeNextText(parser)));
				else if ("Latitude".equals(field)) location.setLatitude(parseDouble(safeNextText(parser)));
				else if ("Longitude".equals(field)) location.setLongitude(parseDouble(safeNextText(parser)));
				else skipElement(parser);
			}
			// A location is added even when none of the four fields were present, as a new
			// Location with nothing set.
			response.getLocations().add(location);
		}
		return true;
	}
}
