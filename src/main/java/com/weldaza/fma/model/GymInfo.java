/*
 * Groups a gym's contact and settings; AsyncGetGymInfoRequest fills each one only when the answer
 * has that section, otherwise it stays null.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

public class GymInfo implements Serializable {

	private Contact contact;
	private GymSettings settings;

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public GymSettings getSettings() {
		return settings;
	}

	public void setSettings(GymSettings settings) {
		this.settings = settings;
	}
}
