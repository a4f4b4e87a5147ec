/*
 * Drives the schedule tab of MainTabActivity under Robolectric against StandInServer, with every
 * test first signed in by signIn(), which fetches gym 1's studio information and then logs a
 * client in through the shared CredentialsManager. Each test builds the activity with
 * openSchedule(), which waits until the fragment has its first list adapter, then clicks views,
 * dispatches touch events and polls with waitFor until the list shows the expected day or
 * programs. The helpers schedule() and view() read through the controller field, so after
 * recreate() or a new openSchedule() they reach the current activity. day() formats a date with
 * ClassArrayAdapter's section format, so its result can be compared directly with the String
 * section rows the adapter holds.
 */
package com.weldaza.fma.views.fragments;

import static com.weldaza.fma.views.CoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.actionbarsherlock.app.ActionBar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.domain.view.LocationInfoViewDomain;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.server.api.xml.AsyncValidateLoginRequest;
import com.weldaza.fma.stub.StandInServer;
import com.weldaza.fma.views.MainTabActivity;
import com.weldaza.fma.views.fragments.adapters.ClassArrayAdapter;
import com.weldaza.fma.views.fragments.adapters.SessionTypesArrayAdapter;
import com.weldaza.fma.views.widgets.calendarview.CalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** The schedule tab of MainTabActivity against the stand-in (gym 1 shows 7 days ahead). */
@RunWith(RobolectricTestRunner.class)
public class ScheduleMainTest {
	/**
	 * Kept so a test can swap the gym credentials or gym info before it builds the activity.
	 */
	private CredentialsManager credentialsManager;
	/**
	 * Replaced by every openSchedule() call; schedule() and view() always go through it, so they
	 * follow the newest activity.
	 */
	private ActivityController<MainTabActivity> controller;

	/** Selects gym 1 the way SplashActivity does and logs in client 100001. */
	public static CredentialsManager signIn() throws Exception {
		// The server is started and reset here, so each test begins from the same server data
		// whatever an earlier test booked or changed.
		StandInServer.start();
		StandInServer.reset();
		CredentialsManager cm = ((Application) RuntimeEnvironment.getApplication()).getCredentialsManager();
		// The gym id is set before the studio fetch below, which is made for the same gym "1".
		cm.setGymId("1");
		AtomicBoolean done = new AtomicBoolean();
		// Either success callback ends the wait; an error becomes an AssertionError so setup fails
		// rather than waiting on.
		new LocationInfoViewDomain(cm, new LocationInfoViewDomain.LocationInfoViewDomainListener() {
			public void locationInfoRequestForUserValidation(CredentialsManager c) { done.set(true); }
			public void locationInfoRequestFinished(CredentialsManager c) { done.set(true); }
			public void locationInfoRequestFinishedWithErrors(Exception e) { throw new AssertionError(e); }
		}).fetchStudioInformation("1");
		// Login starts only once studio information is in, because the login request is built on
		// the same CredentialsManager.
		waitFor(done::get);
		// syncExecute() runs the login on this thread, so the client is in hand as soon as the
		// call returns.
		cm.setClient(new AsyncValidateLoginRequest("login", cm, "jane@example.com", "secret123").syncExecute().getClient());
		cm.setClientUsername("jane@example.com");
		cm.setClientPassword("secret123");
		return cm;
	}

	/**
	 * Adding to DAY_OF_YEAR carries over month and year ends, so day(5) on the 28th of a 30-day
	 * month gives the 3rd of the next month.
	 */
	public static String day(int daysFromToday) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, daysFromToday);
		return new SimpleDateFormat(ClassArrayAdapter.SECTION_FORMAT).format(calendar.getTime());
	}

	@Before
	public void setUp() throws Exception {
		credentialsManager = signIn();
	}

	/**
	 * Each call builds and sets up a fresh activity; a non-null list adapter marks the end of the
	 * first load.
	 */
	private ScheduleMain openSchedule() throws Exception {
		controller = Robolectric.buildActivity(MainTabActivity.class).setup();
		waitFor(() -> schedule().getListAdapter() != null);
		return schedule();
	}

	private ScheduleMain schedule() {
		// Throws ClassCastException if tab_content holds another fragment, for example a class
		// detail.
		return (ScheduleMain) controller.get().getSupportFragmentManager().findFragmentById(R.id.tab_content);
	}

	private View view(int id) {
		return controller.get().findViewById(id);
	}

	/**
	 * Section headers are Strings and are skipped; the result is an adapter position, so list
	 * clicks add the header view count to it.
	 */
	private static int indexOf(ClassArrayAdapter adapter, int classId) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof ClassData && ((ClassData) adapter.getItem(i)).getId() == classId) return i;
		}
		throw new AssertionError("no class " + classId);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Gives an empty list while the adapter is still a ClassArrayAdapter, so polling on it just
	 * waits for the switch.
	 */
	private static List<String> programNames(ScheduleMain schedule) {
		List<String> names = new ArrayList<String>();
		if (schedule.getListAdapter() instanceof SessionTypesArrayAdapter) {
			SessionTypesArrayAdapter adapter = (SessionTypesArrayAdapter) schedule.getListAdapter();
			for (int i = 0; i < adapter.getCount(); i++) names.add(adapter.getItem(i).getSessionType().getProgramName());
		}
		return names;
	}

	/** The Appointment tab's programs only, each once. */
	private static boolean showsPrograms(ScheduleMain schedule) {
		// List equality checks order and count, so a duplicated or extra program fails it.
		return programNames(schedule).equals(Arrays.asList("Personal Training", "Massage"));
	}

	@Test
	public void classesShowDaysMoveByDayCalendarAndRefresh() throws Exception {
		final ScheduleMain schedule = openSchedule();
		final ClassArrayAdapter adapter = (ClassArrayAdapter) schedule.getListAdapter();
		// Position 0 is today's section header, not a class.
		assertEquals(day(0), adapter.getItem(0));
		// Saved to check that showing classes again restores today's title.
		String today = text(schedule.getView(), R.id.title);
		int sections = 0;
		for (int i = 0; i < adapter.getCount(); i++) if (adapter.getItem(i) instanceof String) sections++;
		// One section per day, matching gym 1's seven days ahead.
		assertEquals(7, sections);
		// getView() renders a row directly, so its state label can be read without scrolling the
		// list.
		assertEquals("On waitlist", text(adapter.getView(indexOf(adapter, 2013), null, schedule.getListView()), R.id.class_state));
		assertEquals("Canceled", text(adapter.getView(indexOf(adapter, 2021), null, schedule.getListView()), R.id.class_state));

		// a phone's touch screen: the calendar opens on this month, its first week on top; a week is a
		// sixth of the list, in eight columns (the week number, then the days). Touch the day in five days.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		// The click shows the calendar dialog; idling the main looper runs that work before the
		// dialog is read.
		controller.get().getSupportActionBar().getCustomView().findViewById(R.id.schedule_calendar).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		CalendarView calendar = (CalendarView) dialog.findViewById(R.id.calendar);
		ListView weeks = (ListView) calendar.findViewById(android.R.id.list);
		Calendar first = Calendar.getInstance();
		// Example: today the 10th, a month starting on Wednesday and weeks starting Sunday give (4
		// - 1 + 7) % 7 = 3, so cell = 9 + 5 + 3 = 17, which is row 2, column 3.
		int cell = first.get(Calendar.DAY_OF_MONTH) - 1 + 5;
		first.set(Calendar.DAY_OF_MONTH, 1);
		cell += (first.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
		// Down then up at the same point is a tap; x adds 1.5 columns to skip the week-number
		// column and reach the cell's middle, y adds half a row.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			weeks.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, weeks.getWidth() * (cell % 7 + 1.5f) / 8, weeks.getHeight() * (cell / 7 + 0.5f) / 6, 0));
		}
		// Confirming the dialog reloads the list starting at the touched day.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> day(5).equals(adapter.getItem(0)));

		// Right moves one day on, from day 5 to day 6; the two lefts then go back to day 4, and
		// only the final day is awaited.
		view(R.id.navigation_right).performClick();
		waitFor(() -> day(6).equals(adapter.getItem(0)));
		view(R.id.navigation_left).performClick();
		view(R.id.navigation_left).performClick();
		waitFor(() -> day(4).equals(adapter.getItem(0)));

		final PullToRefreshListView pullToRefresh = (PullToRefreshListView) view(R.id.pull_to_refresh);
		// A downward drag from near the top to y = 900 and a release there make the pull gesture
		// that starts a refresh.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}}) {
			pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, e[1], 0));
		}
		// Checked at once, while the reload is still running.
		assertTrue(pullToRefresh.isRefreshing());
		waitFor(() -> !pullToRefresh.isRefreshing());
		// Refresh reloads the day on show, not today.
		assertEquals(day(4), adapter.getItem(0));

		// after a rotation the list's progress dialog and the calendar open on the new activity
		controller.recreate();
		// The progress dialog is bound to the new activity, not the destroyed one.
		assertSame(controller.get(), ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
		// The adapter captured before recreate() is polled, so this passes only while that same
		// instance is still the one being filled.
		waitFor(() -> day(4).equals(adapter.getItem(0)));
		controller.get().getSupportActionBar().getCustomView().findViewById(R.id.schedule_calendar).performClick();
		assertSame(controller.get(), ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
		// Dismissed so it is not the latest dialog for later checks.
		ShadowDialog.getLatestDialog().dismiss();

		// appointments start from today, and so do the classes shown again, title included
		view(R.id.schedule_menu_appointments).performClick();
		waitFor(() -> showsPrograms(schedule));
		view(R.id.schedule_menu_classes).performClick();
		// The switch back must bring a ClassArrayAdapter whose first row is today, although day 4
		// was shown last.
		waitFor(() -> schedule.getListAdapter() instanceof ClassArrayAdapter && day(0).equals(schedule.getListAdapter().getItem(0)));
		assertEquals(today, text(schedule.getView(), R.id.title));
	}

	@Test
	public void classOpensItsDetailAndCanceledClassOpensNothing() throws Exception {
		ScheduleMain schedule = openSchedule();
		ListView list = schedule.getListView();
		ClassArrayAdapter adapter = (ClassArrayAdapter) schedule.getListAdapter();
		// Class 2021 is canceled; the same fragment still in tab_content proves no detail opened.
		list.performItemClick(null, list.getHeaderViewsCount() + indexOf(adapter, 2021), 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(schedule, schedule());

		// Class 2011 opens its detail; idling runs the fragment transaction before the view is
		// read.
		list.performItemClick(null, list.getHeaderViewsCount() + indexOf(adapter, 2011), 0);
		shadowOf(Looper.getMainLooper()).idle();
		View detail = controller.get().getSupportFragmentManager().findFragmentById(R.id.tab_content).getView();
		assertEquals("Morning Yoga", text(detail, R.id.class_detail_name));
		assertEquals("Booked", text(detail, R.id.class_detail_state));
	}

	@Test
	public void upFromClassDetailReturnsToTheListOnTheSameDay() throws Exception {
		final ScheduleMain schedule = openSchedule();
		// Moves the list to tomorrow, the day the detail must return to.
		view(R.id.navigation_right).performClick();
		waitFor(() -> day(1).equals(schedule.getListAdapter().getItem(0)));
		String title = text(schedule.getView(), R.id.title);
		ListView list = schedule.getListView();
		list.performItemClick(null, list.getHeaderViewsCount() + indexOf((ClassArrayAdapter) schedule.getListAdapter(), 2011), 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The detail turns on the up indicator in the action bar.
		assertTrue((controller.get().getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

		// Pressing home acts as up; the wait asks for the schedule to be resumed and still on
		// tomorrow.
		shadowOf(controller.get()).clickMenuItem(android.R.id.home);
		waitFor(() -> schedule.isResumed() && day(1).equals(schedule.getListAdapter().getItem(0)));
		assertEquals(title, text(schedule.getView(), R.id.title));
	}

	@Test
	public void failedRequestShowsTheConnectionError() throws Exception {
		// Credentials with a wrong password and a site id of -99 make the schedule request fail.
		GymCredentials wrong = new GymCredentials();
		wrong.setSourceName("FmaStandIn");
		wrong.setPassword("wrong");
		wrong.setSiteId(-99);
		// Set before the activity is built, so its first load already uses them.
		credentialsManager.setGymCredentials(wrong);
		controller = Robolectric.buildActivity(MainTabActivity.class).setup();
		final String message = controller.get().getString(R.string.dialog_connection_error_message);
		// getMessage() gives a CharSequence, so String.valueOf turns it into a String before
		// comparing.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	@Test
	public void appointmentsShowProgramsThenSessionTypesBackReturnsAndRecreationKeepsThem() throws Exception {
		final ScheduleMain schedule = openSchedule();
		view(R.id.schedule_menu_appointments).performClick();
		waitFor(() -> showsPrograms(schedule));
		// Appointments have no day navigation, so the bar is gone.
		assertEquals(View.GONE, view(R.id.navigation).getVisibility());

		ListView list = schedule.getListView();
		list.performItemClick(null, list.getHeaderViewsCount() + programNames(schedule).indexOf("Personal Training"), 0);
		// Clicking a program lists its session types; here three rows, all of Personal Training.
		waitFor(() -> programNames(schedule).equals(Collections.nCopies(3, "Personal Training")));
		View row = ((SessionTypesArrayAdapter) schedule.getListAdapter()).getView(1, null, list);
		assertEquals("Personal training 60 min", text(row, android.R.id.text1));
		assertEquals("One-on-one session with a trainer", text(row, R.id.appointment_description));

		// Back returns from session types to the program list instead of finishing the activity.
		controller.get().onBackPressed();
		waitFor(() -> showsPrograms(schedule));
		assertFalse(controller.get().isFinishing());

		// a configuration change keeps the kind and the provider, with the program it shows
		list.performItemClick(null, list.getHeaderViewsCount() + programNames(schedule).indexOf("Massage"), 0);
		waitFor(() -> programNames(schedule).equals(Collections.nCopies(2, "Massage")));
		// After recreate() the appointments kind stays selected and the Massage program stays
		// shown.
		controller.recreate();
		assertTrue(view(R.id.schedule_menu_appointments).isSelected());
		// schedule() is read again each poll, since after recreate() tab_content may hold another
		// fragment instance.
		waitFor(() -> programNames(schedule()).equals(Collections.nCopies(2, "Massage")));
	}

	@Test
	public void workshopsListTheComingWorkshops() throws Exception {
		final ScheduleMain schedule = openSchedule();
		// Kept to notice when the workshops adapter replaces the classes one.
		final Object classes = schedule.getListAdapter();
		view(R.id.schedule_menu_workshops).performClick();
		waitFor(() -> schedule.getListAdapter() != classes);
		ClassArrayAdapter workshops = (ClassArrayAdapter) schedule.getListAdapter();
		// 4001 in three days; 4002 in ten days is past the gym's seven days ahead
		assertEquals(day(3), workshops.getItem(0));
		// Position 0 is the day(3) section header, so the workshop is at 1.
		assertEquals(1, indexOf(workshops, 4001));
		// Only that header and workshop 4001 are listed.
		assertEquals(2, workshops.getCount());
	}

	@Test
	public void scheduleMenuShowsForTwoKindsAndSelectsClassesThenAppointmentsThenWorkshops() throws Exception {
		openSchedule();
		assertEquals(View.VISIBLE, view(R.id.schedule_menu).getVisibility());
		assertTrue(view(R.id.schedule_menu_classes).isSelected());

		// Gym settings are changed on the fetched GymInfo and stored back, so the next
		// openSchedule() builds its menu from them.
		GymInfo info = credentialsManager.getGymInfo();
		info.getSettings().setEnableClasses(false);
		credentialsManager.setGymInfo(info);
		// With classes off, the menu stays for appointments and workshops and selects appointments
		// first.
		openSchedule();
		assertEquals(View.VISIBLE, view(R.id.schedule_menu).getVisibility());
		assertEquals(View.GONE, view(R.id.schedule_menu_classes).getVisibility());
		assertTrue(view(R.id.schedule_menu_appointments).isSelected());

		info.getSettings().setEnableAppointments(false);
		credentialsManager.setGymInfo(info);
		openSchedule();
		// With workshops as the only kind left the menu is hidden and workshops are selected.
		assertEquals(View.GONE, view(R.id.schedule_menu).getVisibility());
		assertTrue(view(R.id.schedule_menu_workshops).isSelected());
	}
}
