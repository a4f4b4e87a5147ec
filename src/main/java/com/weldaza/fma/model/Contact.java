/*
 * Serializable site id, location id and title, all held as Strings; nothing here parses or checks
 * the ids.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

public class Contact implements Serializable {

	private String siteid;
	private String locationid;
	private String title;

	public String getSiteid() {
		return siteid;
	}

	public void setSiteid(String siteid) {
		this.siteid = siteid;
	}

	public String getLocationid() {
		return locationid;
	}

	public void setLocationid(String locationid) {
		this.locationid = locationid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
