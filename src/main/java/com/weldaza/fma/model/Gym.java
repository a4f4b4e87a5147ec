/*
 * Pairs a gym's string id with its numeric studio id; both fields are boxed, so they stay null
 * until set.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A gym this branded app serves (fma.properties).
 */
public class Gym implements Serializable {

	private String id;
	private Integer studioID;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getStudioID() {
		return studioID;
	}

	public void setStudioID(Integer studioID) {
		this.studioID = studioID;
	}
}
