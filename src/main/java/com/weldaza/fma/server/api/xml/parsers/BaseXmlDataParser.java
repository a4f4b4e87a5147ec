/*
 * Turns XML pull-parser events into typed objects. Each subclass implements parse and calls the
 * shared helpers as it walks the document. The value helpers turn element text into numbers,
 * booleans and dates. Null or empty text becomes null, or the caller's default for the primitive
 * variants. The stream helpers move the parser through elements: skipping a whole subtree, reading
 * one element's text and stopping on a tag, and collecting repeated child elements into a list of
 * strings.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class BaseXmlDataParser<T> implements XmlDataParser<T> {

    private static final String TAG = BaseXmlDataParser.class.getSimpleName();

    /**
     * No time zone or fractional seconds in the pattern, so text is read in the default time zone.
     * Because SimpleDateFormat.parse(String) may stop before the end of the text, trailing
     * characters after the seconds are ignored rather than rejected.
     */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    public BaseXmlDataParser() {

    }

    @Override
    public abstract T parse(XmlPullParser parser) throws Exception;

    protected boolean isEmpty(String string) {
        return (string == null || string.length() == 0);
    }

    /**
     * Only null and "" give null. Any other text goes to Integer.valueOf, so "42" gives 42 while "
     * " or "abc" throw NumberFormatException to the caller.
     */
    protected Integer parseInteger(String value) {

        Integer integer = null;
        if (!isEmpty(value)) {
            integer = Integer.valueOf(value);
        }

        return integer;
    }

    /**
     * defaultValue covers null and "" only. Non-numeric text still throws.
     */
    protected int parseInt(String value, int defaultValue) {

        int intValue = defaultValue;
        if (!isEmpty(value)) {
            intValue = Integer.parseInt(value);
        }

        return intValue;
    }

    protected Long parseLong(String value) {

        Long longValue = null;
        if (!isEmpty(value)) {
            longValue = Long.valueOf(value);
        }

        return longValue;
    }

    protected long parsePrimitiveLong(String value, long defaultValue) {

        long longValue = defaultValue;
        if (!isEmpty(value)) {
            longValue = Long.parseLong(value);
        }

        return longValue;
    }

    protected Double parseDouble(String value) {

        Double doubleValue = null;
        if (!isEmpty(value)) {
            doubleValue = Double.valueOf(value);
        }

        return doubleValue;
    }

    /**
     * Boolean.valueOf is true only for "true" in any letter case, so "yes" or "1" give false, not
     * null.
     */
    protected Boolean parseBoolean(String value) {

        Boolean bool = null;
        if (!isEmpty(value)) {
            bool = Boolean.valueOf(value);
        }

        return bool;
    }

    /**
     * Unparseable text yields null without logging. Subclasses can override getDateFormat to
     * change the format used here.
     */
    protected Date parseDate(String value) throws ParseException {

        Date date = null;
        if (!isEmpty(value)) {
            try {
                date = getDateFormat().parse(value);
            } catch (ParseException e) {
                // Parsing error: leave the date unset
            }
        }

        return date;
    }

    /**
     * pattern uses SimpleDateFormat syntax and is compiled on every call. Unparseable text returns
     * null and is logged only in debug builds.
     */
    protected Date parseDate(String value, String pattern) throws ParseException {

        Date date = null;
        if (!isEmpty(value)) {
            try {

                DateFormat dateFormat = new SimpleDateFormat(pattern);
                date = dateFormat.parse(value);

            } catch (ParseException e) {

                // Parsing error
                if (LogConstants.DEBUG) {
                    Log.e("BaseXmlDataParser", "Error parsing Date with Pattern '" + pattern + "'", e);
                }
            }
        }

        return date;
    }

    protected DateFormat getDateFormat() {
        return new SimpleDateFormat(DATE_TIME_FORMAT);
    }

    /**
     * The parser must sit on a START_TAG or require throws. depth counts open elements. For
     * <a><b/></a>, <a> gives 1, <b> gives 2, </b> gives 1 and </a> gives 0. The method returns
     * with the parser on the matching END_TAG, so the caller's next call moves past the skipped
     * element.
     */
    protected static void skipElement(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, null);
        int depth = 1;
        while (depth > 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;

                case XmlPullParser.START_TAG:
                    depth++;
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * If nextText does not leave the parser on the element's END_TAG, nextTag moves it there.
     * Callers can then rely on one position before their next nextTag.
     */
    protected static String safeNextText(XmlPullParser parser)
            throws XmlPullParserException, IOException {

        String str = parser.nextText();
        if (parser.getEventType() != XmlPullParser.END_TAG) {
            parser.nextTag();
        }

        return str;
    }

    /**
     * Call with the parser on the container's start tag. Each loop step reads one child, and every
     * child must be named itemTagName or require throws. For <tags><tag>a</tag><tag>b</tag></tags>
     * the result is ["a","b"], and the parser ends on </tags>. An empty container gives an empty
     * list.
     */
    public static ArrayList<String> parseStringList(XmlPullParser parser, String itemTagName) throws Exception {

        ArrayList<String> list = new ArrayList<String>();
        while (parser.nextTag() == XmlPullParser.START_TAG) {

            parser.require(XmlPullParser.START_TAG, null, itemTagName);
            if (LogConstants.DEBUG) {
                Log.d(TAG, "Start tag=" + parser.getName());
            }

            list.add(BaseXmlDataParser.safeNextText(parser));
        }

        return list;
    }
}
