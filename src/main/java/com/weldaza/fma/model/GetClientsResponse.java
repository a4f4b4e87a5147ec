/*
 * Carries the clients of a response in answer order, with a shortcut to the first one.
 */
package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

public class GetClientsResponse extends BaseMindBodyResponse {

	private List<Client> clients = new ArrayList<Client>();

	/** The first client of the answer, or null. */
	public Client getClient() {
		// Setting the list to null makes this throw NullPointerException.
		return clients.isEmpty() ? null : clients.get(0);
	}

	public List<Client> getClients() {
		return clients;
	}

	public void setClients(List<Client> clients) {
		this.clients = clients;
	}
}
