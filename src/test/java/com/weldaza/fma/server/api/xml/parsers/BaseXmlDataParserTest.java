/*
 * Exercises BaseXmlDataParser helpers through a small subclass: text conversions where empty or
 * null input gives null or the supplied default, and pull-parser walking with skipElement and
 * parseStringList.
 */
package com.weldaza.fma.server.api.xml.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class BaseXmlDataParserTest {

    /** Reads <Root> whose children are skipped except <Names>, read as a string list. */
    private static class NamesParser extends BaseXmlDataParser<List<String>> {
        @Override
        public List<String> parse(XmlPullParser parser) throws Exception {
            List<String> names = new ArrayList<String>();
            // require throws unless the parser sits on <Root>, so callers must advance with
            // nextTag first, as the test does.
            parser.require(XmlPullParser.START_TAG, null, "Root");
            // nextTag yields END_TAG at </Root>; each branch must leave the parser on the closing
            // tag of the element it read so the next call reaches the sibling.
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                if ("Names".equals(parser.getName())) {
                    names.addAll(parseStringList(parser, "string"));
                } else {
                    skipElement(parser);
                }
            }
            return names;
        }
    }

    @Test
    public void emptyAndNullValuesGiveNullOrTheDefault() throws Exception {
        NamesParser p = new NamesParser();
        assertNull(p.parseInteger(""));
        assertNull(p.parseInteger(null));
        assertEquals(7, p.parseInt("", 7));
        assertEquals(Integer.valueOf(5), p.parseInteger("5"));
        assertNull(p.parseBoolean(""));
        // The test pins that "1" parses to false.
        assertFalse(p.parseBoolean("1"));
        assertNull(p.parseDouble(null));
        assertNull(p.parseDate("not a date"));
        // Date.getYear counts from 1900, so the year 2000 gives 100.
        assertEquals(2000 - 1900, p.parseDate("2000-01-31T08:05:00").getYear());
    }

    @Test
    public void skipsNestedElementsAndReadsStringLists() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // The <Names> inside <Skip> goes with its parent, the empty <string> adds an empty entry
        // and <Names/> adds none, giving [Ann, , Bo].
        parser.setInput(new StringReader("<Root><Skip><A><B>x</B></A><Names><string>no</string></Names></Skip>"
                + "<Names><string>Ann</string><string></string><string>Bo</string></Names><Names/></Root>"));
        parser.nextTag();
        assertEquals("[Ann, , Bo]", new NamesParser().parse(parser).toString());
    }
}
