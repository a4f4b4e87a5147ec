/*
 * Submits emails to the password-reset screen and checks the message shown for each outcome.
 * send() builds a fresh activity, enters the address, presses next and waits for outstanding
 * requests, so each call leaves its result in the latest dialog.
 */
package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.weldaza.fma.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest extends CoreTestSupport {

	private ForgotPasswordActivity send(String email) throws Exception {
		ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.user_email)).setText(email);
		activity.findViewById(R.id.next).performClick();
		waitForRequests();
		return activity;
	}

	@Test
	public void knownEmailGetsANewPasswordAndTheScreenCloses() throws Exception {
		ForgotPasswordActivity activity = send("jane@example.com");
		assertEquals(app.getString(R.string.forgot_password_success), latestMessage());
		// The screen stays open while the success dialog is showing and only finishes once that
		// dialog is dismissed.
		assertFalse(activity.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void blankUnknownAndUnreachableAreReported() throws Exception {
		// A lone space is rejected as an invalid email before any request, while an address the
		// server does not know reaches the server and fails there.
		send(" ");
		assertEquals(app.getString(R.string.forgot_password_invalid_email), latestMessage());
		send("nobody@example.com");
		assertEquals(app.getString(R.string.forgot_password_failed), latestMessage());

		// No gym credentials and an unknown gym: the gym info request fails before the SOAP call.
		cm.setGymCredentials(null);
		cm.setGymId("7");
		send("jane@example.com");
		assertEquals(app.getString(R.string.dialog_connection_error_message), latestMessage());
	}
}
