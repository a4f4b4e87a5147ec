/*
 * Serializable profile of one studio client, with plain accessors and no checks.
 * CredentialsManager stores one as the logged-in client and getClientId reads its id. A stored
 * non-null Client is what makes isAnonymousUser false, and account creation stores the client that
 * the login returns.
 */
package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Date;

public class Client implements Serializable {

	/**
	 * Kept as a String and returned unchanged by CredentialsManager.getClientId.
	 */
	private String id;
	private String firstName;
	private String lastName;
	private String email;
	/**
	 * CreateAccountViewDomain sends the e-mail under the Username key when it creates an account.
	 */
	private String username;
	private String mobilePhone;
	private String homePhone;
	private String workPhone;
	private String addressLine1;
	private String city;
	private String state;
	private String postalCode;
	private String country;
	/**
	 * Held as a Date, not text; null when it has not been set.
	 */
	private Date birthDate;
	private String referredBy;
	private String photoURL;
	/**
	 * Defaults to false and is read through getInactive rather than an is-prefixed getter.
	 */
	private boolean inactive;
	/**
	 * Null unless a card has been set.
	 */
	private ClientCreditCard clientCreditCard;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}

	public String getWorkPhone() {
		return workPhone;
	}

	public void setWorkPhone(String workPhone) {
		this.workPhone = workPhone;
	}

	public String getAddressLine1() {
		return addressLine1;
	}

	public void setAddressLine1(String addressLine1) {
		this.addressLine1 = addressLine1;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public Date getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate;
	}

	public String getReferredBy() {
		return referredBy;
	}

	public void setReferredBy(String referredBy) {
		this.referredBy = referredBy;
	}

	public String getPhotoURL() {
		return photoURL;
	}

	public void setPhotoURL(String photoURL) {
		this.photoURL = photoURL;
	}

	public boolean getInactive() {
		return inactive;
	}

	public void setInactive(boolean inactive) {
		this.inactive = inactive;
	}

	public ClientCreditCard getClientCreditCard() {
		return clientCreditCard;
	}

	public void setClientCreditCard(ClientCreditCard clientCreditCard) {
		this.clientCreditCard = clientCreditCard;
	}
}
