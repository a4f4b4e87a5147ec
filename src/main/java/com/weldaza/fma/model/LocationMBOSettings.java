/*
 * Carries a location's country code, studio locale, currency id and the subsInRed flag; only the
 * flag is primitive, so it reads false when never set, while the others read null.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

public class LocationMBOSettings implements Serializable {

	private String locationCountryCode;
	private boolean subsInRed;
	private String studioLocale;
	/**
	 * Boxed: null means no currency id was set, which is different from 0.
	 */
	private Integer mboCurrencyID;

	public String getLocationCountryCode() {
		return locationCountryCode;
	}

	public void setLocationCountryCode(String locationCountryCode) {
		this.locationCountryCode = locationCountryCode;
	}

	public boolean getSubsInRed() {
		return subsInRed;
	}

	public void setSubsInRed(boolean subsInRed) {
		this.subsInRed = subsInRed;
	}

	public String getStudioLocale() {
		return studioLocale;
	}

	public void setStudioLocale(String studioLocale) {
		this.studioLocale = studioLocale;
	}

	public Integer getMboCurrencyID() {
		return mboCurrencyID;
	}

	public void setMboCurrencyID(Integer mboCurrencyID) {
		this.mboCurrencyID = mboCurrencyID;
	}
}
