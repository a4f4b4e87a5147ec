/*
 * Holds the client's waitlist entries; with no setter, the list from getWaitlistEntries is filled
 * in place, and toString appends it to the shared response text.
 */
package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The client's waitlist entries, read from the data service's rows.
 */
public class GetWaitlistEntriesResponse extends BaseMindBodyResponse {

	private static final long serialVersionUID = 1L;

	private List<WaitlistEntry> waitlistEntries = new ArrayList<WaitlistEntry>();

	public List<WaitlistEntry> getWaitlistEntries() {
		return waitlistEntries;
	}

	@Override
	public String toString() {
		return super.toString() + " waitlistEntries=" + waitlistEntries;
	}
}
