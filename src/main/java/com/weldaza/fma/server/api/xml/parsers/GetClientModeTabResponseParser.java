/*
 * Builds one MBOTab per child of MBOTabs, keeping its ScheduleType and the program ids listed
 * under ProgramIDs, in document order.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.model.GetClientModeTabResponse;

import org.xmlpull.v1.XmlPullParser;

public class GetClientModeTabResponseParser extends BaseResultParser<GetClientModeTabResponse> {

	public static XmlDataParser<GetClientModeTabResponse> getParser() {
		return new GetClientModeTabResponseParser();
	}

	@Override
	protected GetClientModeTabResponse createResponse() {
		return new GetClientModeTabResponse();
	}

	@Override
	protected boolean parseElement(XmlPullParser parser, String name, GetClientModeTabResponse response) throws Exception {
		if (!"MBOTabs".equals(name)) {
			return false;
		}
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			MBOTab tab = new MBOTab();
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				String field = parser.getName();
				if ("ScheduleType".equals(field)) tab.setScheduleType(safeNextText(parser));
				else if ("ProgramIDs".equals(field)) {
					// Each string from the int list goes through Integer.valueOf, so "7" adds 7,
					// while text that is not a whole number throws NumberFormatException out of
					// the whole parse.
					for (String id : parseStringList(parser, "int")) {
						tab.getProgramIDs().add(Integer.valueOf(id));
					}
				} else skipElement(parser);
			}
			response.getMboTabs().add(tab);
		}
		return true;
	}
}
