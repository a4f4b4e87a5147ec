/*
 * Turns a Client element into a Client by walking its direct children in one if/else chain,
 * reading each known field's text and skipping the rest. A ClientCreditCard child goes to
 * parseCreditCard, which walks its own children the same way and returns on the card's END_TAG, so
 * the outer loop resumes with the client's next field. No state is kept between calls, so
 * getParser can hand out a fresh instance each time.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientCreditCard;

import org.xmlpull.v1.XmlPullParser;

/** Parses a Client element (with its ClientCreditCard when present); ends on the Client's END_TAG. */
public class ClientParser extends BaseXmlDataParser<Client> {

	public static ClientParser getParser() {
		return new ClientParser();
	}

	@Override
	public Client parse(XmlPullParser parser) throws Exception {
		Client client = new Client();
		// nextTag returns END_TAG once the Client's children run out, which ends the loop where
		// the parse contract expects. Inactive, through Boolean.parseBoolean, is true only for
		// "true" in any letter case and false for any other text or null.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			// City and PostalCode also occur inside ClientCreditCard; they reach the card and not
			// the client because parseCreditCard consumes that whole subtree.
			if ("ClientCreditCard".equals(name)) client.setClientCreditCard(parseCreditCard(parser));
			else if ("ID".equals(name)) client.setId(safeNextText(parser));
			else if ("FirstName".equals(name)) client.setFirstName(safeNextText(parser));
			else if ("LastName".equals(name)) client.setLastName(safeNextText(parser));
			else if ("Email".equals(name)) client.setEmail(safeNextText(parser));
			else if ("Username".equals(name)) client.setUsername(safeNextText(parser));
			else if ("MobilePhone".equals(name)) client.setMobilePhone(safeNextText(parser));
			else if ("HomePhone".equals(name)) client.setHomePhone(safeNextText(parser));
			else if ("WorkPhone".equals(name)) client.setWorkPhone(safeNextText(parser));
			else if ("AddressLine1".equals(name)) client.setAddressLine1(safeNextText(parser));
			else if ("City".equals(name)) client.setCity(safeNextText(parser));
			else if ("State".equals(name)) client.setState(safeNextText(parser));
			else if ("PostalCode".equals(name)) client.setPostalCode(safeNextText(parser));
			else if ("Country".equals(name)) client.setCountry(safeNextText(parser));
			else if ("BirthDate".equals(name)) client.setBirthDate(parseDate(safeNextText(parser)));
			else if ("ReferredBy".equals(name)) client.setReferredBy(safeNextText(parser));
			else if ("PhotoURL".equals(name)) client.setPhotoURL(safeNextText(parser));
			else if ("Inactive".equals(name)) client.setInactive(Boolean.parseBoolean(safeNextText(parser)));
			else skipElement(parser);
		}
		return client;
	}

	private ClientCreditCard parseCreditCard(XmlPullParser parser) throws Exception {
		ClientCreditCard card = new ClientCreditCard();
		// Same pattern as parse: it ends on the ClientCreditCard's END_TAG, and unknown card
		// fields are skipped.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if ("CardType".equals(name)) card.setCardType(safeNextText(parser));
			else if ("LastFour".equals(name)) card.setLastFour(safeNextText(parser));
			else if ("CardHolder".equals(name)) card.setCardHolder(safeNextText(parser));
			else if ("ExpMonth".equals(name)) card.setExpMonth(safeNextText(parser));
			else if ("ExpYear".equals(name)) card.setExpYear(safeNextText(parser));
			else if ("Address".equals(name)) card.setAddress(safeNextText(parser));
			else if ("City".equals(name)) card.setCity(safeNextText(parser));
			else if ("PostalCode".equals(name)) card.setPostalCode(safeNextText(parser));
			else skipElement(parser);
		}
		return card;
	}
}
