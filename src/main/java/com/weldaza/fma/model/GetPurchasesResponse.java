package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Result of GetClientPurchases: a client's sale items.
 */
public class GetPurchasesResponse extends BaseMindBodyResponse {

	private static final long serialVersionUID = 1L;

	private List<SaleItem> saleItems = new ArrayList<SaleItem>();

	public List<SaleItem> getSaleItems() {
		return saleItems;
	}

	/**
	 * Newest sale first.
	 */
	public static Comparator<SaleItem> getSaleItemComparatorByDate() {
		return new Comparator<SaleItem>() {
			@Override
			public int compare(SaleItem lhs, SaleItem rhs) {
				return rhs.getSaleDateTime().compareTo(lhs.getSaleDateTime());
			}
		};
	}

	@Override
	public String toString() {
		return super.toString() + " saleItems=" + saleItems;
	}
}
