package com.weldaza.fma.model;

import java.io.Serializable;

public class LocationMBOSettings implements Serializable {

	private String locationCountryCode;
	private boolean subsInRed;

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
}
