package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A client linked to a Facebook user id.
 */
public class ClientFacebook implements Serializable {

	/**
	 * Client is Serializable, which serializing this class requires.
	 */
	private Client mBOClient;

	public Client getMBOClient() {
		return mBOClient;
	}

	public void setMBOClient(Client mBOClient) {
		this.mBOClient = mBOClient;
	}
}
