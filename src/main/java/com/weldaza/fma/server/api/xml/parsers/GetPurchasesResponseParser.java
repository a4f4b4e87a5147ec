/*
 * Turns each SaleItem under Purchases into a SaleItem holding sale time, description and amount
 * paid.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetPurchasesResponse;
import com.weldaza.fma.model.SaleItem;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses GetClientPurchasesResult: Purchases/SaleItem.
 */
public class GetPurchasesResponseParser extends BaseItemsResultParser<GetPurchasesResponse> {

	public static XmlDataParser<GetPurchasesResponse> getParser() {
		return new GetPurchasesResponseParser();
	}

	@Override
	protected GetPurchasesResponse createResponse() {
		return new GetPurchasesResponse();
	}

	@Override
	protected boolean parseElement(XmlPullParser parser, String name, GetPurchasesResponse response) throws Exception {
		if (!"Purchases".equals(name)) {
			return false;
		}
		for (Map<String, String> fields : readItems(parser, "SaleItem")) {
			SaleItem item = new SaleItem();
			// "Sale.SaleDateTime" is the path readItems builds for a SaleDateTime leaf inside the
			// item's Sale child, while Description and AmountPaid are direct leaves. Keys ignore
			// case, and missing leaves give null to the parsers.
			item.setSaleDateTime(parseDate(fields.get("Sale.SaleDateTime")));
			item.setDescription(fields.get("Description"));
			item.setAmountPaid(parseDouble(fields.get("AmountPaid")));
			response.getSaleItems().add(item);
		}
		return true;
	}
}
