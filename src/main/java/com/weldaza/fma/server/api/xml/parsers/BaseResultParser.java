package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.BaseMindBodyResponse;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses an ...Result element: Status, ErrorCode and Message for every response, the other children
 * through parseElement; children nobody reads are skipped.
 */
public abstract class BaseResultParser<T extends BaseMindBodyResponse> extends BaseXmlDataParser<T> {

	protected abstract T createResponse();

	/**
	 * Called on the START_TAG of a payload child; returns false when it did not read the element.
	 * When it returns true the parser must be on that child's END_TAG.
	 */
	protected boolean parseElement(XmlPullParser parser, String name, T response) throws Exception {
		return false;
	}

	@Override
	public T parse(XmlPullParser parser) throws Exception {
		T response = createResponse();
		// The loop ends on the result element's own END_TAG, which is where parse leaves the
		// parser.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			// Status, ErrorCode and Message are matched before parseElement, so a subclass never
			// sees children with these names at this level.
			if ("Status".equals(name)) {
				response.setStatus(safeNextText(parser));
			} else if ("ErrorCode".equals(name)) {
				response.setErrorCode(parseInteger(safeNextText(parser)));
			} else if ("Message".equals(name)) {
				response.setMessage(safeNextText(parser));
			} else if (!parseElement(parser, name, response)) {
				// Skipping unread children keeps the parser aligned for the next sibling.
				skipElement(parser);
			}
		}
		return response;
	}
}
