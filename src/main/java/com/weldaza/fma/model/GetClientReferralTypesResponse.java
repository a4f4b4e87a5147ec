/*
 * Carries the referral type names of a response; the list starts empty and the setter replaces it
 * outright, without copying.
 */
package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

public class GetClientReferralTypesResponse extends BaseMindBodyResponse {

	private List<String> referralTypes = new ArrayList<String>();

	public List<String> getReferralTypes() {
		return referralTypes;
	}

	public void setReferralTypes(List<String> referralTypes) {
		this.referralTypes = referralTypes;
	}
}
