package com.weldaza.fma.server.api.xml.parsers;

import android.util.Xml;

import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;

/**
 * Finds the result element (by its local name) inside a SOAP envelope and hands it to a parser.
 */
public class XmlDataExtractor {

	/** @return what the parser makes of the first element named resultElementName, or null if there is none */
	public static <T> T extract(Reader reader, String resultElementName, XmlDataParser<T> dataParser) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		// With namespaces processed, getName gives the local name, so "soap:Body" matches as
		// "Body".
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(reader);
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			// Only the first element with this name is parsed, and later ones are never reached.
			if (event == XmlPullParser.START_TAG && resultElementName.equals(parser.getName())) {
				return dataParser.parse(parser);
			}
		}
		return null;
	}
}
