/*
 * Plugs the waitlist request into ProfileRequestListFragment, which runs it and shows the rows
 * built here.
 */
package com.weldaza.fma.views.fragments;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.GetWaitlistEntriesResponse;
import com.weldaza.fma.model.WaitlistEntry;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncGetWaitlistEntriesSQLRequest;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The client's waitlist entries: the class and when the client asked.
 */
public class ProfileMyWaitlistsFragment extends ProfileRequestListFragment<GetWaitlistEntriesResponse> {

	@Override
	protected AsyncServerRequestTask<?, GetWaitlistEntriesResponse> createRequest(CredentialsManager credentialsManager) {
		// Returns a new request on each call, since the base class creates one on every resume.
		return new AsyncGetWaitlistEntriesSQLRequest("GetWaitlistEntriesRequest", credentialsManager);
	}

	@Override
	protected List<String> getRows(GetWaitlistEntriesResponse response) {
		// Medium date with short time, in the default locale.
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
		List<String> rows = new ArrayList<String>();
		for (WaitlistEntry entry : response.getWaitlistEntries()) {
			// One row per entry: the class id and the time the entry was requested.
			rows.add(getString(R.string.profile_waitlist_entry, entry.getClassID(), format.format(entry.getRequestDateTime())));
		}
		return rows;
	}
}
