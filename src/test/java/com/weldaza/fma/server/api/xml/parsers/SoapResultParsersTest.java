/*
 * Checks that XmlDataExtractor finds a named result element inside a SOAP envelope and hands it to
 * the given parser, here producing a GetClientsResponse with a client and its nested credit card,
 * and that a result name the envelope lacks gives null.
 */
package com.weldaza.fma.server.api.xml.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GetClientsResponse;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoapResultParsersTest {

	/**
	 * Wraps a result as Envelope, Body, actionResponse in the service namespace, then
	 * actionResult; the header holds a decoy Status, so a success shows the extractor read the
	 * Status under the result instead.
	 */
	private static String envelope(String action, String result) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Header><Status>not this one</Status></soap:Header><soap:Body>"
				+ "<" + action + "Response xmlns=\"http://clients.mindbodyonline.com/api/0_5\"><" + action + "Result>" + result
				+ "</" + action + "Result></" + action + "Response></soap:Body></soap:Envelope>";
	}

	@Test
	public void extractorFindsTheResultInsideTheEnvelope() throws Exception {
		String xml = envelope("GetClients", "<Status>Success</Status><ErrorCode>200</ErrorCode><Message/><ResultCount>1</ResultCount>"
				+ "<Clients><Client><ID>100001</ID><FirstName>Jane</FirstName><ClientIndexes><Index>1</Index></ClientIndexes>"
				+ "<MobilePhone>5551234567</MobilePhone><Inactive>false</Inactive><ClientCreditCard><CardType>Visa</CardType>"
				+ "<LastFour>1111</LastFour></ClientCreditCard></Client></Clients>");
		// extract takes the reader, the name of the result element and the parser for its content.
		GetClientsResponse response = XmlDataExtractor.extract(new StringReader(xml), "GetClientsResult", GetClientsResponseParser.getParser());
		assertTrue(response.isSuccess());
		Client client = response.getClient();
		assertEquals("100001", client.getId());
		assertEquals("Jane", client.getFirstName());
		assertEquals("5551234567", client.getMobilePhone());
		assertFalse(client.getInactive());
		assertEquals("1111", client.getClientCreditCard().getLastFour());

		// Same envelope, but no ValidateLoginResult element occurs in it.
		assertNull(XmlDataExtractor.extract(new StringReader(xml), "ValidateLoginResult", ValidateLoginResponseParser.getParser()));
	}
}
