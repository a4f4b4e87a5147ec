/*
 * Carries the locations of a response; the list starts empty and setLocations replaces it with the
 * caller's list, not a copy.
 */
package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

public class GetLocationsResponse extends BaseMindBodyResponse {

	private List<Location> locations = new ArrayList<Location>();

	public List<Location> getLocations() {
		return locations;
	}

	public void setLocations(List<Location> locations) {
		this.locations = locations;
	}
}
