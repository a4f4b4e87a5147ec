package com.weldaza.fma.accounts;

import java.io.Serializable;

/**
 * The source credentials the gym info hands out; every SOAP request carries them.
 */
public class GymCredentials implements Serializable {

	private String sourceName;
	private String password;
	/**
	 * This is an Integer, so an unset site id reads as null instead of 0.
	 */
	private Integer siteId;

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}
}
