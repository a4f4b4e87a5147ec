/*
 * Serializable card record held by Client: type, last four digits, holder, expiry and billing
 * address, all as strings, with no checks.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

public class ClientCreditCard implements Serializable {

	private String cardType;
	/**
	 * Only the last four digits are stored; the class has no field for a full number.
	 */
	private String lastFour;
	private String cardHolder;
	/**
	 * Month and year are plain strings, so no range or format is enforced here.
	 */
	private String expMonth;
	private String expYear;
	private String address;
	private String city;
	private String postalCode;

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getLastFour() {
		return lastFour;
	}

	public void setLastFour(String lastFour) {
		this.lastFour = lastFour;
	}

	public String getCardHolder() {
		return cardHolder;
	}

	public void setCardHolder(String cardHolder) {
		this.cardHolder = cardHolder;
	}

	public String getExpMonth() {
		return expMonth;
	}

	public void setExpMonth(String expMonth) {
		this.expMonth = expMonth;
	}

	public String getExpYear() {
		return expYear;
	}

	public void setExpYear(String expYear) {
		this.expYear = expYear;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}
}
