/*
 * Server result with the status fields of BaseMindBodyResponse plus the ClientFacebook that wraps
 * the matched client.
 */
package com.weldaza.fma.model;

public class ClientFacebookIDResponse extends BaseMindBodyResponse {

	private ClientFacebook clientFacebook;

	public ClientFacebook getClientFacebook() {
		return clientFacebook;
	}

	public void setClientFacebook(ClientFacebook clientFacebook) {
		this.clientFacebook = clientFacebook;
	}
}
