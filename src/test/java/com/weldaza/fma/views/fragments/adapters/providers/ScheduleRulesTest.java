package com.weldaza.fma.views.fragments.adapters.providers;

import static com.weldaza.fma.views.fragments.ScheduleMainTest.day;
import static com.weldaza.fma.views.fragments.ScheduleMainTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.widget.ArrayAdapter;

import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.views.fragments.ScheduleMainTest;
import com.weldaza.fma.views.fragments.adapters.ClassArrayAdapter;
import com.weldaza.fma.views.fragments.adapters.SessionTypesArrayAdapter;
import com.weldaza.fma.views.fragments.adapters.listeners.AsyncListProviderListener;
import com.weldaza.fma.views.fragments.adapters.providers.AsyncApointmentsAdapterProvider.SessionTypesWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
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
		adapter.getFilter().filter(constraint, count -> done.set(true));
		waitUntil(done::get);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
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
		assertEquals("[Massage*, Massage 60]", filter(adapter, "500").toString());
		assertEquals("[PT*, PT 60, PT 30, Massage*, Massage 60]", filter(adapter, null).toString());
	}

	/** Checks each section is followed by the classes of its day, at least one (the stand-in has classes every day). */
	private static List<String> sections(ClassArrayAdapter adapter) {
		List<String> sections = new ArrayList<String>();
		SimpleDateFormat format = new SimpleDateFormat(ClassArrayAdapter.SECTION_FORMAT);
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof String) {
				assertTrue("empty day " + item, i + 1 < adapter.getCount() && adapter.getItem(i + 1) instanceof ClassData);
				sections.add((String) item);
			} else {
				assertEquals(sections.get(sections.size() - 1), format.format(((ClassData) item).getStartDateTime()));
			}
		}
		return sections;
	}

	private static List<String> days(int from, int to) {
		List<String> days = new ArrayList<String>();
		for (int d = from; d <= to; d++) days.add(day(d));
		return days;
	}

	@Test
	public void classesDateWindowRestartsOnNewDateAndMovesWithAddMoreDays() throws Exception {
		AsyncClassAdapterProvider provider = new AsyncClassAdapterProvider(RuntimeEnvironment.getApplication(), ScheduleMainTest.signIn());
		final List<ArrayAdapter<?>> loaded = new ArrayList<ArrayAdapter<?>>();
		provider.setAsyncListAdapterListener(new AsyncListProviderListener() {
			public void onAsyncCallSuccess(AsyncListAdapterProvider<?, ?> p, ArrayAdapter<?> adapter) { loaded.add(adapter); }
			public void onAsyncCallError(AsyncListAdapterProvider<?, ?> p, String errorMessage) { fail(errorMessage); }
		});

		provider.setDateParam(new Date());
		provider.startRequest();
		waitUntil(() -> loaded.size() == 1);
		ClassArrayAdapter adapter = (ClassArrayAdapter) loaded.get(0);
		assertEquals(days(0, 6), sections(adapter));

		provider.addMoreDays();
		provider.startRequest();
		waitUntil(() -> loaded.size() == 2);
		assertEquals(days(0, 13), sections(adapter));

		Calendar start = Calendar.getInstance();
		start.add(Calendar.DAY_OF_YEAR, -3);
		provider.setDateParam(start.getTime());
		provider.startRequest();
		waitUntil(() -> loaded.size() == 3);
		assertEquals(days(-3, 3), sections(adapter));
	}
}
