/*
 * Carries the client alerts of a billing-info response; the list starts empty and the setter
 * replaces it with the given one.
 */
package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

public class GetStudioBillingInfoRequiredResponse extends BaseMindBodyResponse {

	private List<ClientAlert> clientAlerts = new ArrayList<ClientAlert>();

	public List<ClientAlert> getClientAlerts() {
		return clientAlerts;
	}

	public void setClientAlerts(List<ClientAlert> clientAlerts) {
		this.clientAlerts = clientAlerts;
	}
}
