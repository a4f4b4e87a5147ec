package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of the client fields (Client element names) a new account must fill.
 */
public class GetRequiredClientFieldsResponse extends BaseMindBodyResponse {

	/**
	 * Starts empty, which means no field is listed as required.
	 */
	private List<String> requiredFields = new ArrayList<String>();

	public List<String> getRequiredFields() {
		return requiredFields;
	}

	public void setRequiredFields(List<String> requiredFields) {
		this.requiredFields = requiredFields;
	}
}
