/*
 * One sale line with its time, text and amount; GetPurchasesResponse sorts lines by saleDateTime,
 * so that field must be set before sorting.
 */
package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One line of a client's purchase.
 */
public class SaleItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date saleDateTime;
	private String description;
	/**
	 * Boxed, so null means no amount was given, unlike 0.0.
	 */
	private Double amountPaid;

	public Date getSaleDateTime() {
		return saleDateTime;
	}

	public void setSaleDateTime(Date saleDateTime) {
		this.saleDateTime = saleDateTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Double getAmountPaid() {
		return amountPaid;
	}

	public void setAmountPaid(Double amountPaid) {
		this.amountPaid = amountPaid;
	}
}
