package com.weldaza.fma.geofence;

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
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.server.api.json.AsyncGetGymInfoRequest;
import com.weldaza.fma.server.api.xml.AsyncGetVisitsRequest;
import com.weldaza.fma.server.api.xml.AsyncValidateLoginRequest;
import com.weldaza.fma.stub.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.*;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GeofenceJobsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private CredentialsManager cm;

	/** Jane (100001) logged in at gym "1" on a freshly seeded stand-in. */
	public static CredentialsManager login(Context app) throws Exception {
		StandInServer.start();
		StandInServer.reset();
		CredentialsManager cm = CredentialsManager.getInstance(app);
		cm.setGymId("1");
		new AsyncGetGymInfoRequest("t", "1", cm).syncExecute();
		cm.setClient(new AsyncValidateLoginRequest("t", cm, "jane@example.com", "secret123").syncExecute().getClient());
		return cm;
	}

	/** Idles the main looper until the condition holds (background threads run meanwhile). */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	@Before
	public void setUp() throws Exception {
		cm = login(app);
	}

	@Test
	public void registrationSubscribesOneFencePerLocationForLoggedInClientOnly() throws Exception {
		LocationServices.GeofencingApi.removeGeofences(null, null);
		Client jane = cm.getClient();
		cm.setClient(null);
		app.sendBroadcast(new Intent("com.weldaza.fma.GEOFENCE_REGISTER"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(LocationServices.GeofencingApi.getGeofences().isEmpty());

		cm.setClient(jane);
		cm.setLocations(null);
		app.sendBroadcast(new Intent("com.weldaza.fma.GEOFENCE_REGISTER"));
		await(() -> LocationServices.GeofencingApi.getGeofences().size() == 2);
		Set<String> ids = new HashSet<String>();
		for (Geofence fence : LocationServices.GeofencingApi.getGeofences()) ids.add(fence.getRequestId());
		assertEquals(new HashSet<String>(Arrays.asList("1--99", "2--99")), ids);
		assertEquals(2, cm.getLocations().size());
	}

	@Test
	public void enterSetsAlarmThatPostsCheckinNotificationAndExitClearsAll() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Robolectric.buildService(EngageGeoFenceService.class, transition(Geofence.GEOFENCE_TRANSITION_ENTER)).create().startCommand(0, 1);
		await(() -> !alarms.getScheduledAlarms().isEmpty());
		// only today's class visit 3000 (within two hours, not signed in) gets an alarm, minutes before its start
		assertEquals(1, alarms.getScheduledAlarms().size());
		Visit visit = todaysVisit();
		long before = visit.getStartDateTime().getTime() - alarms.peekNextScheduledAlarm().getTriggerAtMs();
		Integer minutes = cm.getGymInfo().getSettings().getSelfCheckinAlarmMin();
		assertTrue(before >= 0 && before < ((minutes == null ? 10 : minutes) + 1) * 60 * 1000);

		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		Notification posted = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.app_name), posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue(posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith(visit.getName()));
		assertEquals(app.getString(R.string.geofence_notification_quick_checkin), posted.actions[0].title.toString());

		Robolectric.buildService(EngageGeoFenceService.class, transition(Geofence.GEOFENCE_TRANSITION_EXIT)).create().startCommand(0, 2);
		await(() -> alarms.getScheduledAlarms().isEmpty() && shadowOf(notifications).size() == 0);
	}

	@Test
	public void quickCheckinSignsInOrOffersRetry() throws Exception {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Visit visit = todaysVisit();
		NotificationFactory.updateNotification(app, visit, NotificationFactory.NotificationType.NEW_CHECKIN);
		shadowOf(notifications).getAllNotifications().get(0).actions[0].actionIntent.send();
		await(() -> shadowOf(notifications).size() == 0);
		assertTrue(todaysVisit().getSignedIn());

		visit.setId(9999);
		NotificationFactory.updateNotification(app, visit, NotificationFactory.NotificationType.NEW_CHECKIN);
		shadowOf(notifications).getAllNotifications().get(0).actions[0].actionIntent.send();
		await(() -> app.getString(R.string.geofence_notification_quick_checkin_retry).equals(shadowOf(notifications).getAllNotifications().get(0).actions[0].title.toString()));
		assertEquals(1, shadowOf(notifications).size());
	}

	private Visit todaysVisit() throws Exception {
		Date today = new Date();
		for (Visit v : new AsyncGetVisitsRequest("t", cm, cm.getClientId(), today, today).syncExecute().getVisits())
			if (v.getClassID() != null && v.getClassID() == 3000) return v;
		throw new AssertionError("no visit in class 3000");
	}

	private Intent transition(int type) {
		return new Intent(app, EngageGeoFenceService.class).putExtra(GeofencingEvent.EXTRA_TRANSITION, type)
				.putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new String[] {"1--99"});
	}
}
