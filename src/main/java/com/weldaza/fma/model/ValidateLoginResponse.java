/*
 * Carries the client of a login check; the field is null until setClient is called.
 */
package com.weldaza.fma.model;

public class ValidateLoginResponse extends BaseMindBodyResponse {

	private Client client;

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}
}
