/*
 * Asks the server for the client's visits from one year before to one year after the moment the
 * request is built, then turns the response into text rows. getRows sorts a copy of the visits by
 * date and keeps each one the subclass's shows accepts. Each kept visit becomes its start in
 * medium date and short time, two spaces, then its name with the HTML markup rendered.
 */
package com.weldaza.fma.views.fragments;

import android.text.Html;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncGetVisitsRequest;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The client's visits from a year back to a year ahead, by date, that the subclass shows.
 */
public abstract class ProfileVisitsListFragment extends ProfileRequestListFragment<GetVisitsResponse> {

	/**
	 * Decides for each visit whether it becomes a row. Every call in one getRows pass gets the
	 * same now, so all visits are judged against one instant.
	 */
	protected abstract boolean shows(Visit visit, Date now);

	@Override
	protected AsyncServerRequestTask<?, GetVisitsResponse> createRequest(CredentialsManager credentialsManager) {
		Calendar from = Calendar.getInstance();
		from.add(Calendar.YEAR, -1);
		Calendar to = Calendar.getInstance();
		to.add(Calendar.YEAR, 1);
		return new AsyncGetVisitsRequest("GetVisitsRequest", credentialsManager, credentialsManager.getClientId(), from.getTime(), to.getTime());
	}

	@Override
	protected List<String> getRows(GetVisitsResponse response) {
		// Sorts a copy, so the response's own list keeps its order.
		List<Visit> visits = new ArrayList<Visit>(response.getVisits());
		Collections.sort(visits, GetVisitsResponse.getVisitComparatorByDate());
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
		Date now = new Date();
		List<String> rows = new ArrayList<String>();
		for (Visit visit : visits) {
			if (shows(visit, now)) {
				// Joining the parsed HTML to a String gives plain text: entities are decoded and
				// tags dropped.
				rows.add(format.format(visit.getStartDateTime()) + "  " + Html.fromHtml(visit.getName()));
			}
		}
		return rows;
	}
}
