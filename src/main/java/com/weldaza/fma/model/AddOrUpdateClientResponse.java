package com.weldaza.fma.model;

import com.weldaza.fma.R;

import java.util.ArrayList;
import java.util.List;

public class AddOrUpdateClientResponse extends BaseMindBodyResponse {

	private Client client;
	/**
	 * The list starts empty, never null. An empty list gives the generic message.
	 */
	private List<String> clientMessages = new ArrayList<String>();

	/**
	 * A string resource saying what went wrong, chosen from the platform's messages about the client.
	 */
	public int getHumanizedMessageResource() {
		// Messages are checked in order and are matched ignoring case; the first match wins. For
		// example, "Card number required" maps to the required-field error, because "required" is
		// tested first.
		for (String message : clientMessages) {
			String text = message.toLowerCase();
			if (text.contains("required")) {
				return R.string.add_client_error_required_field;
			} else if (text.contains("already exists")) {
				return R.string.add_client_error_username_exists;
			} else if (text.contains("card")) {
				return R.string.add_client_error_invalid_card;
			}
		}
		return R.string.add_client_error_generic;
	}

	/** The client as the server saved it (with its ID), or null. */
	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public List<String> getClientMessages() {
		return clientMessages;
	}
}
