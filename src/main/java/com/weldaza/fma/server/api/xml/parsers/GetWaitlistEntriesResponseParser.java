package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetWaitlistEntriesResponse;
import com.weldaza.fma.model.WaitlistEntry;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses the data service's SelectDataXmlResult rows of the waitlist query.
 */
public class GetWaitlistEntriesResponseParser extends BaseItemsResultParser<GetWaitlistEntriesResponse> {

	public static XmlDataParser<GetWaitlistEntriesResponse> getParser() {
		return new GetWaitlistEntriesResponseParser();
	}

	@Override
	protected GetWaitlistEntriesResponse createResponse() {
		return new GetWaitlistEntriesResponse();
	}

	@Override
	protected boolean parseElement(XmlPullParser parser, String name, GetWaitlistEntriesResponse response) throws Exception {
		if (!"Results".equals(name)) {
			return false;
		}
		// Data service rows come as Row elements, and their column keys ignore case through
		// readItems.
		for (Map<String, String> row : readItems(parser, "Row")) {
			WaitlistEntry entry = new WaitlistEntry();
			entry.setClassID(parseInteger(row.get("ClassID")));
			entry.setRequestDateTime(parseDate(row.get("RequestDateTime")));
			response.getWaitlistEntries().add(entry);
		}
		return true;
	}
}
