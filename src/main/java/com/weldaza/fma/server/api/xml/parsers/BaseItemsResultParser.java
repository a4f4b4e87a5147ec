package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.BaseMindBodyResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * A result parser whose payload holds lists of items, each read as its leaf fields.
 */
public abstract class BaseItemsResultParser<T extends BaseMindBodyResponse> extends BaseResultParser<T> {

	/**
	 * Reads each itemName child of the current element as its leaf fields; other children are skipped.
	 */
	protected static List<Map<String, String>> readItems(XmlPullParser parser, String itemName) throws Exception {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			if (itemName.equals(parser.getName())) {
				// Keys ignore case, so fields.get("ID") also matches a column reported as "Id".
				Map<String, String> fields = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
				readFields(parser, "", fields);
				items.add(fields);
			} else {
				skipElement(parser);
			}
		}
		return items;
	}

	/**
	 * Leaf texts of the current element keyed by their path below it, e.g. "Staff.Name"; keys ignore
	 * case, since the data service names columns as the database reports them.
	 */
	private static void readFields(XmlPullParser parser, String path, Map<String, String> fields) throws Exception {
		StringBuilder text = new StringBuilder();
		boolean leaf = true;
		// Nested elements are read to their own END_TAG by the recursive call, so the END_TAG that
		// ends this loop is always this element's.
		for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				leaf = false;
				readFields(parser, path.length() == 0 ? parser.getName() : path + "." + parser.getName(), fields);
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		// Only elements without child elements get an entry. Text lying between child elements is
		// dropped.
		if (leaf) {
			// An empty leaf stores "" rather than being absent. A repeated path keeps the last
			// value, e.g. two Staff/Name children leave only the second under "Staff.Name".
			fields.put(path, text.toString());
		}
	}
}
