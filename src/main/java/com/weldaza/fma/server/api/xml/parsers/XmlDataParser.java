/*
 * Turns the element whose START_TAG the parser is on into a T.
 */
package com.weldaza.fma.server.api.xml.parsers;

import org.xmlpull.v1.XmlPullParser;

public interface XmlDataParser<T> {
	T parse(XmlPullParser parser) throws Exception;
}
