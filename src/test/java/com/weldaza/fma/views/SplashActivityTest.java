/*
 * Checks what the splash screen does on start-up: loading the studio on a first run, routing to
 * the tutorial and login, revalidating a stored client and turning away a client the server now
 * refuses. splash() builds the activity and waits until it finishes. storeClient() puts a bare
 * client with only an id and credentials into the manager, so the splash has something to
 * revalidate. The last test calls the application's onCreate() directly to check language and
 * version handling.
 */
package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.weldaza.fma.R;
import com.weldaza.fma.model.Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends CoreTestSupport {

	private void splash() throws Exception {
		final SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	private void storeClient(String username, String password) {
		// Only the id is set; the first name asserted later has to come from the server's reply.
		Client client = new Client();
		client.setId("100001");
		cm.setClient(client);
		cm.setClientUsername(username);
		cm.setClientPassword(password);
	}

	@Test
	public void firstRunLoadsTheStudioAndShowsLoginThenTutorial() throws Exception {
		splash();
		assertEquals("-99", cm.getGymInfo().getContact().getSiteid());
		assertEquals(2, cm.getLocations().size());
		assertNotNull(cm.getMBOSettings());
		assertFalse(cm.getScheduleTabs().isEmpty());
		// Latest first: the tutorial is started over the login screen.
		assertEquals(TutorialActivity.class.getName(), nextStarted());
		assertEquals(LoginActivity.class.getName(), nextStarted());

		// Three presses on next step through the tutorial and close it, which records it as
		// viewed.
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		for (int i = 0; i < 3; i++) {
			tutorial.findViewById(R.id.tutorial_next).performClick();
		}
		assertTrue(tutorial.isFinishing());
		splash();
		assertEquals(LoginActivity.class.getName(), nextStarted());
		// The tutorial has been viewed, so the second start opens only the login screen.
		assertNull(nextStarted());
	}

	@Test
	public void storedClientIsRevalidatedWhenTheSiteChanges() throws Exception {
		app.setTutorialViewed();
		// No studio loaded yet: the site "changes", so the stored credentials are checked again.
		storeClient("jane@example.com", "secret123");
		splash();
		assertEquals("Jane", cm.getClient().getFirstName());
		assertEquals(MainTabActivity.class.getName(), nextStarted());

		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// The main screen shows three tabs for this studio.
		assertEquals(3, main.getSupportActionBar().getTabCount());
		boolean registered = false;
		for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
			// Scans every broadcast sent so far, since other broadcasts may come before or after
			// the one that registers the geofences.
			registered |= "com.weldaza.fma.GEOFENCE_REGISTER".equals(broadcast.getAction());
		}
		assertTrue(registered);

		storeClient("jane@example.com", "changed-elsewhere");
		turnedAway(R.string.dialog_invalid_login_message);
		storeClient("inactive@example.com", "secret123");
		turnedAway(R.string.dialog_inactive_login_message);
	}

	/** A stored client the revalidation refuses: logged out, told why, then the login screen. */
	private void turnedAway(int message) throws Exception {
		// Clearing the gym info makes the next start treat the site as changed, so the stored
		// credentials are checked again.
		cm.setGymInfo(null);
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The refusal dialog appears only after the asynchronous check completes, so the wait is
		// for the dialog to be shown.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(app.getString(message), latestMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Dismissing the dialog is what logs the client out and opens login; the idle lets that
		// run.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cm.isAnonymousUser());
		assertEquals(LoginActivity.class.getName(), nextStarted());
	}

	@Test
	public void applicationStartAppliesLanguageAndWipesOnANewVersion() {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.preference_key_language), "fr").commit();
		app.getSharedPreferences("FMAPref", Context.MODE_PRIVATE).edit()
				.putBoolean("com.weldaza.fma.APPLICATION_CHECK_CLEARNESS_KEY", true)
				.putString("com.weldaza.fma.APPLICATION_VERSION_NUMBER_KEY", "1.0.0").commit();
		storeClient("jane@example.com", "secret123");
		app.onCreate();
		assertEquals("fr", Locale.getDefault().getLanguage());
		// With "1.0.0" stored, which is the value onCreate() writes back below, the client
		// survives start-up.
		assertFalse(cm.isAnonymousUser());

		app.getSharedPreferences("FMAPref", Context.MODE_PRIVATE).edit()
				.putString("com.weldaza.fma.APPLICATION_VERSION_NUMBER_KEY", "0.9.2").commit();
		app.onCreate();
		assertTrue(app.getCredentialsManager().isAnonymousUser());
		assertEquals("1.0.0", app.getSharedPreferences("FMAPref", Context.MODE_PRIVATE)
				.getString("com.weldaza.fma.APPLICATION_VERSION_NUMBER_KEY", null));
		// The default locale is JVM-wide, so it is reset to keep later tests from running in
		// French.
		Locale.setDefault(Locale.US);
	}
}
