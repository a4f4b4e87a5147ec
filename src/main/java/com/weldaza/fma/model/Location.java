/*
 * A location with its id, site id and coordinates; all four are boxed, so any field the caller
 * never sets stays null and must be checked before arithmetic.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

public class Location implements Serializable {

	private Integer id;
	private Integer siteId;
	private Double latitude;
	private Double longitude;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
}
