/*
 * Carries one location's settings from a response; the field stays null until setLocationSettings
 * is called.
 */
package com.weldaza.fma.model;

public class GetLocationMBOSettingsResponse extends BaseMindBodyResponse {

	private LocationMBOSettings locationSettings;

	public LocationMBOSettings getLocationSettings() {
		return locationSettings;
	}

	public void setLocationSettings(LocationMBOSettings locationSettings) {
		this.locationSettings = locationSettings;
	}
}
