/*
 * Serializable alert with an id and text; CredentialsManager.setClientAlerts stores a list of
 * them.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

public class ClientAlert implements Serializable {

	private Integer id;
	private String message;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
