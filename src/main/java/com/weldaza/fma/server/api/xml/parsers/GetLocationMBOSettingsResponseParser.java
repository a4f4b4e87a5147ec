/*
 * Reads location settings from the rows of a Results element. It takes the CountryCode, SubsInRed,
 * StudioLocale and CurrencyID columns, matched in any letter case, and skips the other columns.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.GetLocationMBOSettingsResponse;

import org.xmlpull.v1.XmlPullParser;

public class GetLocationMBOSettingsResponseParser extends BaseResultParser<GetLocationMBOSettingsResponse> {

	public static XmlDataParser<GetLocationMBOSettingsResponse> getParser() {
		return new GetLocationMBOSettingsResponseParser();
	}

	@Override
	protected GetLocationMBOSettingsResponse createResponse() {
		return new GetLocationMBOSettingsResponse();
	}

	@Override
	protected boolean parseElement(XmlPullParser parser, String name, GetLocationMBOSettingsResponse response) throws Exception {
		if (!"Results".equals(name)) {
			return false;
		}
		// SelectDataXml rows: the first row holds the settings; column names come in any case.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			LocationMBOSettings settings = new LocationMBOSettings();
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				String column = parser.getName();
				// equalsIgnoreCase lets countrycode or COUNTRYCODE match. SubsInRed is true only
				// for "true" in any case; other text gives false.
				if ("CountryCode".equalsIgnoreCase(column)) settings.setLocationCountryCode(safeNextText(parser));
				else if ("SubsInRed".equalsIgnoreCase(column)) settings.setSubsInRed(Boolean.parseBoolean(safeNextText(parser)));
				else if ("StudioLocale".equalsIgnoreCase(column)) settings.setStudioLocale(safeNextText(parser));
				else if ("CurrencyID".equalsIgnoreCase(column)) settings.setMboCurrencyID(parseInteger(safeNextText(parser)));
				else skipElement(parser);
			}
			// Every row is read so the parser stays aligned on the tags, but a row is stored only
			// while the response holds no settings. With two rows, the first is kept and the
			// second dropped.
			if (response.getLocationSettings() == null) {
				response.setLocationSettings(settings);
			}
		}
		return true;
	}
}
