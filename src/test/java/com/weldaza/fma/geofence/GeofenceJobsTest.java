/*
 * Drives the geofence features against the StandInServer: the GEOFENCE_REGISTER broadcast
 * subscribing fences, EngageGeoFenceService turning enter and exit transitions into alarms and
 * notifications or removing them, and the quick check-in action on a notification. Each test
 * begins with login, which reseeds the server and leaves client 100001 and gym "1" in the shared
 * CredentialsManager, so the radii, alarm minutes and visits asserted here come from that seeded
 * data. Work finishes on other threads and the main looper, so most checks poll with
 * CoreTestSupport.waitFor.
 */
package com.weldaza.fma.geofence;

import static com.weldaza.fma.views.CoreTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.server.api.json.AsyncGetGymInfoRequest;
import com.weldaza.fma.server.api.xml.AsyncGetVisitsRequest;
import com.weldaza.fma.server.api.xml.AsyncValidateLoginRequest;
import com.weldaza.fma.server.api.xml.helpers.VisitsFilter;
import com.weldaza.fma.stub.StandInServer;
import com.weldaza.fma.util.DateFormatHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class GeofenceJobsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private CredentialsManager cm;

	/** Jane (100001) logged in at gym "1" on a freshly seeded stand-in. */
	public static CredentialsManager login(Context app) throws Exception {
		StandInServer.start();
		// Reset after start so sign-ins and other changes made by earlier tests do not carry over.
		StandInServer.reset();
		CredentialsManager cm = CredentialsManager.getInstance(app);
		cm.setGymId("1");
		// The request is given the manager; the tests later read its settings back through
		// cm.getGymInfo().
		new AsyncGetGymInfoRequest("t", "1", cm).syncExecute();
		// syncExecute runs the login on this thread; storing its client is what makes later work
		// see a logged-in user.
		cm.setClient(new AsyncValidateLoginRequest("t", cm, "jane@example.com", "secret123").syncExecute().getClient());
		return cm;
	}

	@Before
	public void setUp() throws Exception {
		cm = login(app);
	}

	@Test
	public void registrationSubscribesOneFencePerLocationForLoggedInClientOnly() throws Exception {
		// Clears fences recorded by earlier registrations so the counts below start at zero.
		LocationServices.GeofencingApi.removeGeofences(null, null);
		Client jane = cm.getClient();
		cm.setClient(null);
		app.sendBroadcast(new Intent("com.weldaza.fma.GEOFENCE_REGISTER"));
		// Absence cannot be polled for, so one idle of the main looper delivers the broadcast
		// before checking that no fence was added.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(LocationServices.GeofencingApi.getGeofences().isEmpty());

		cm.setClient(jane);
		// With the stored locations dropped, the two fences and the two locations asserted below
		// show the registration fetched and stored them again.
		cm.setLocations(null);
		app.sendBroadcast(new Intent("com.weldaza.fma.GEOFENCE_REGISTER"));
		waitFor(() -> LocationServices.GeofencingApi.getGeofences().size() == 2);
		Set<String> ids = new HashSet<String>();
		for (Geofence fence : LocationServices.GeofencingApi.getGeofences()) {
			ids.add(fence.getRequestId());
			assertTrue(fence.toString().endsWith(" 150.0m]")); // the gym's self check-in radius
		}
		// Each request id joins a location id and the studio id -99 with a dash, so location 1
		// gives "1--99".
		assertEquals(new HashSet<String>(Arrays.asList("1--99", "2--99")), ids);
		assertEquals(2, cm.getLocations().size());

		// a radius of 0 turns geofencing off; without one the stored locations get 50 m fences
		GymInfo info = cm.getGymInfo();
		info.getSettings().setSelfCheckinRadius(0);
		// The edited info is stored back before isGeofenceEnabled reads it.
		cm.setGymInfo(info);
		assertFalse(cm.isGeofenceEnabled());
		info.getSettings().setSelfCheckinRadius(null);
		cm.setGymInfo(info);
		LocationServices.GeofencingApi.removeGeofences(null, null);
		app.sendBroadcast(new Intent("com.weldaza.fma.GEOFENCE_REGISTER"));
		waitFor(() -> LocationServices.GeofencingApi.getGeofences().size() == 2);
		for (Geofence fence : LocationServices.GeofencingApi.getGeofences()) assertTrue(fence.toString().endsWith(" 50.0m]"));
		// subscribing again while the client is still connected registers the new list too
		LocationServices.GeofencingApi.removeGeofences(null, null);
		EngageGeoFence.getInstance(app).subscribeLocations(cm.getLocations());
		waitFor(() -> LocationServices.GeofencingApi.getGeofences().size() == 2);
	}

	@Test
	public void enterSetsAlarmThatPostsCheckinNotificationAndExitClearsAll() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Taken before the service starts, so it is no later than the moment the alarm time is
		// worked out; assertAlarmBefore uses it as the upper bound on minutes left.
		long entered = System.currentTimeMillis();
		// The intent carries an enter transition for fence "1--99"; startCommand delivers it to
		// the created service.
		EngageGeoFenceService service = Robolectric.buildService(EngageGeoFenceService.class, transition(Geofence.GEOFENCE_TRANSITION_ENTER)).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(service).isStoppedBySelf()); // the alarm is set before the service stops
		// of today's visits only class 3000 gets an alarm, the gym's 30 minutes before its start: not appointment 704,
		// not 3001 (signed in), not 3002 (in three hours)
		assertEquals(1, alarms.getScheduledAlarms().size());
		Visit visit = todaysVisit();
		// For a class at 10:00 the alarm is expected at 9:30.
		assertAlarmBefore(alarms, visit, 30, entered);

		// Firing delivers the alarm's pending intent; idling the main looper lets its receiver
		// post the notification.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		Notification posted = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.app_name), posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The expected text uses the same time formatter, so the check does not rest on a fixed
		// time pattern.
		String time = DateFormatHelper.getSupportedTimeFormatter().format(visit.getStartDateTime());
		assertEquals(app.getString(R.string.geofence_notification_detail_class, visit.getName(), time),
				posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(app.getString(R.string.geofence_notification_quick_checkin), posted.actions[0].title.toString());

		// no alarm minutes in the gym settings: 10
		GymInfo info = cm.getGymInfo();
		info.getSettings().setSelfCheckinAlarmMin(null);
		cm.setGymInfo(info);
		long registered = System.currentTimeMillis();
		GeofenceAlarmReceiver.registerAlarm(app, visit);
		assertAlarmBefore(alarms, visit, 10, registered);

		// An exit transition for the same fence is expected to cancel every alarm and remove every
		// notification.
		Robolectric.buildService(EngageGeoFenceService.class, transition(Geofence.GEOFENCE_TRANSITION_EXIT)).create().startCommand(0, 2);
		waitFor(() -> alarms.getScheduledAlarms().isEmpty() && shadowOf(notifications).size() == 0);
	}

	@Test
	public void quickCheckinSignsInOrOffersRetry() throws Exception {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Visit visit = todaysVisit();
		// Posts the check-in notification for class 3000; sending its first action signs the
		// client in, after which the notification is gone and the server reports the visit signed
		// in.
		NotificationFactory.updateNotification(app, visit, NotificationFactory.NotificationType.NEW_CHECKIN);
		shadowOf(notifications).getAllNotifications().get(0).actions[0].actionIntent.send();
		waitFor(() -> shadowOf(notifications).size() == 0);
		assertTrue(todaysVisit().getSignedIn());

		// With id 9999 the check-in is expected to fail: a single notification stays and its
		// action becomes the retry.
		visit.setId(9999);
		NotificationFactory.updateNotification(app, visit, NotificationFactory.NotificationType.NEW_CHECKIN);
		shadowOf(notifications).getAllNotifications().get(0).actions[0].actionIntent.send();
		waitFor(() -> app.getString(R.string.geofence_notification_quick_checkin_retry).equals(shadowOf(notifications).getAllNotifications().get(0).actions[0].title.toString()));
		assertEquals(1, shadowOf(notifications).size());
	}

	/** The alarm rings the minutes before the start, or the whole minutes left when the class starts sooner (just before midnight). */
	private static void assertAlarmBefore(ShadowAlarmManager alarms, Visit visit, int minutes, long setFrom) {
		// before is how many milliseconds ahead of the start the alarm rings.
		long start = visit.getStartDateTime().getTime(), before = start - alarms.peekNextScheduledAlarm().getTriggerAtMs();
		// most counts whole minutes left when the alarm could first have been set, least those
		// left now; for a class at 23:55 set from 23:40:30 with 30 minutes, most is 14, so the
		// alarm may ring at most 14 minutes ahead.
		long most = Math.min(minutes, (start - setFrom) / 60000), least = Math.min(minutes, (start - System.currentTimeMillis()) / 60000);
		// The remainder check demands an offset of whole minutes from the start.
		assertTrue(before % 60000 == 0 && before >= least * 60000 && before <= most * 60000);
	}

	private Visit todaysVisit() throws Exception {
		Date today = new Date();
		// Start and end are both today, so only today's visits come back.
		for (Visit v : new AsyncGetVisitsRequest("t", cm, cm.getClientId(), today, today).syncExecute().getVisits())
			if (!VisitsFilter.isAppointment(v) && "Morning Yoga".equals(v.getName())) return v; // class 3000
		throw new AssertionError("no class visit today");
	}

	private Intent transition(int type) {
		// Puts the transition type and the fence id "1--99" under the extra keys GeofencingEvent
		// defines.
		return new Intent(app, EngageGeoFenceService.class).putExtra(GeofencingEvent.EXTRA_TRANSITION, type)
				.putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new String[] {"1--99"});
	}
}
