package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A client linked to a Facebook user id.
 */
public class ClientFacebook implements Serializable {

	private String facebookID;
	private Client mBOClient;

	public String getFacebookID() {
		return facebookID;
	}

	public void setFacebookID(String facebookID) {
		this.facebookID = facebookID;
	}

	public Client getMBOClient() {
		return mBOClient;
	}

	public void setMBOClient(Client mBOClient) {
		this.mBOClient = mBOClient;
	}
}
