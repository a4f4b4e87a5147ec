/*
 * Exercises the login screen against the server behind the credentials manager: valid and refused
 * logins, input checks, the create-account route and skipping login. Each login goes through the
 * two login() overloads, which fill both fields, press login and wait for requests. When the
 * screen was started for a result, it hands RESULT_OK back to its caller instead of opening the
 * main tabs, and the tests check both paths.
 */
package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.weldaza.fma.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends CoreTestSupport {

	private LoginActivity login(String username, String password) throws Exception {
		// Builds a fresh activity per call so state from an earlier login in the same test does
		// not carry over.
		return login(Robolectric.buildActivity(LoginActivity.class).setup().get(), username, password);
	}

	/**
	 * Takes an already built activity so the caller can set a calling activity on it before the
	 * login runs.
	 */
	private LoginActivity login(LoginActivity activity, String username, String password) throws Exception {
		((EditText) activity.findViewById(R.id.username)).setText(username);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.login).performClick();
		waitForRequests();
		return activity;
	}

	@Test
	public void goodLoginStoresTheClientAndOpensTheMainTabs() throws Exception {
		LoginActivity activity = login("jane@example.com", "secret123");
		// The id comes from the server's login reply, not from the entered username.
		assertEquals("100001", cm.getClient().getId());
		assertEquals("jane@example.com", cm.getClientUsername());
		assertEquals(MainTabActivity.class.getName(), nextStarted());
		assertTrue(activity.isFinishing());

		// Started for a result: the caller gets RESULT_OK instead.
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		shadowOf(activity).setCallingActivity(new ComponentName(app, SplashActivity.class));
		login(activity, "jane@example.com", "secret123");
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// nextStarted() returning null shows that no main-tab screen was opened in the for-result
		// case.
		assertNull(nextStarted());
	}

	@Test
	public void badEntriesAndRefusedLoginsShowTheirMessages() throws Exception {
		// Blank usernames are refused locally, and so are passwords shorter than the minimum,
		// which is passed to the message as 6; "12345" has five characters.
		login("  ", "secret123");
		assertEquals(app.getString(R.string.dialog_invalid_username_message), latestMessage());
		login("jane@example.com", "12345");
		assertEquals(app.getString(R.string.dialog_invalid_password_message, 6), latestMessage());

		login("jane@example.com", "wrong-password");
		assertEquals(app.getString(R.string.dialog_invalid_login_message), latestMessage());
		// A refused login leaves the manager anonymous rather than holding a partial client.
		assertTrue(cm.isAnonymousUser());

		login("inactive@example.com", "secret123");
		assertEquals(app.getString(R.string.dialog_inactive_login_message), latestMessage());
		assertTrue(cm.isAnonymousUser());
	}

	@Test
	public void createAccountAndSkipLeadOn() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		activity.findViewById(R.id.create_account).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Creating an account first asks for confirmation; the next screen only starts after the
		// positive button is pressed.
		assertEquals(app.getString(R.string.account_are_you_sure), latestMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CreateAccountActivity.class.getName(), started.intent.getComponent().getClassName());
		// Feeds RESULT_OK back as if the create-account screen had finished with a new account,
		// which leads on to the main tabs.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals(MainTabActivity.class.getName(), nextStarted());
		// Started for a result: a created account gives the caller RESULT_OK instead.
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		shadowOf(activity).setCallingActivity(new ComponentName(app, SplashActivity.class));
		activity.findViewById(R.id.create_account).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		activity.findViewById(R.id.skip).performClick();
		assertEquals(MainTabActivity.class.getName(), nextStarted());
		// Skipping opens the main tabs with no client stored.
		assertTrue(cm.isAnonymousUser());
	}
}
