/*
 * Holds appointment session types; with no setter, the list from getSessionTypes is filled in
 * place, and toString prints it after the shared fields.
 */
package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of GetSessionTypes: the session types of appointments.
 */
public class GetSessionTypesResponse extends BaseMindBodyResponse {

	private static final long serialVersionUID = 1L;

	private List<SessionType> sessionTypes = new ArrayList<SessionType>();

	public List<SessionType> getSessionTypes() {
		return sessionTypes;
	}

	@Override
	public String toString() {
		return super.toString() + " sessionTypes=" + sessionTypes;
	}
}
