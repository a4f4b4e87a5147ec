/*
 * Checks how SessionTypesArrayAdapter filters rows built by row(), each a SessionType with a
 * program id and name plus a header flag. filter() runs the adapter's asynchronous Filter, waits
 * for its completion callback, then lists each shown row as its name, with "*" added for header
 * rows.
 */
package com.weldaza.fma.views.fragments.adapters.providers;

import static com.weldaza.fma.views.CoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.views.fragments.adapters.SessionTypesArrayAdapter;
import com.weldaza.fma.views.fragments.adapters.providers.AsyncApointmentsAdapterProvider.SessionTypesWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ScheduleRulesTest {

	private static SessionTypesWrapper row(int programID, String name, boolean header) {
		SessionType sessionType = new SessionType();
		sessionType.setProgramID(programID);
		sessionType.setName(name);
		return new SessionTypesWrapper(sessionType, header);
	}

	private static List<String> filter(SessionTypesArrayAdapter adapter, String constraint) throws Exception {
		final AtomicBoolean done = new AtomicBoolean();
		// The completion callback fires once filtering has published its results, so the adapter's
		// count is final after the wait.
		adapter.getFilter().filter(constraint, count -> done.set(true));
		waitFor(done::get);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A trailing "*" marks a header row, so the expected strings show which rows kept
			// their header flag.
			shown.add(adapter.getItem(i).getSessionType().getName() + (adapter.getItem(i).isHeader() ? "*" : ""));
		}
		return shown;
	}

	@Test
	public void sessionTypesFilterShowsAllHeadersOnlyOrOneProgram() throws Exception {
		SessionTypesArrayAdapter adapter = new SessionTypesArrayAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(
				row(4, "PT", true), row(4, "PT 60", false), row(4, "PT 30", false), row(500, "Massage", true), row(500, "Massage 60", false)), 2);

		// headers come back as plain rows; program ids above 127 still match
		assertEquals("[PT, Massage]", filter(adapter, String.valueOf(SessionTypesArrayAdapter.FILTER_BY_HEADERS)).toString());
		// A program id as the constraint keeps that program's header and its session types; 500
		// checks an id above 127.
		assertEquals("[Massage*, Massage 60]", filter(adapter, "500").toString());
		// A null constraint restores every row in its first order, headers included.
		assertEquals("[PT*, PT 60, PT 30, Massage*, Massage 60]", filter(adapter, null).toString());
	}
}
