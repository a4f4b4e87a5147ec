package com.weldaza.fma.model;

public class ValidateLoginResponse extends BaseMindBodyResponse {

	private String guid;
	private Client client;

	public String getGUID() {
		return guid;
	}

	public void setGUID(String guid) {
		this.guid = guid;
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}
}
