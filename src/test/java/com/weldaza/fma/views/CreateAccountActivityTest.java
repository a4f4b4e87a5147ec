/*
 * Drives the account-creation screen under Robolectric, enters values into its generated field
 * rows and checks what ends up in the credentials manager and on the server. open() resets the
 * shared field enum and waits for rows to appear. type() and tint() address a row by its position
 * in the container, and fillIn() sets every required row to an accepted value. Both tests depend
 * on that row order, so any change to the enum's order or to which rows the server requires shifts
 * every index used here.
 */
package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.ColorFilter;
import android.graphics.drawable.NinePatchDrawable;
import android.view.ViewGroup;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.domain.view.CreateAccountViewDomain.CreateAccountFields;
import com.weldaza.fma.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountActivityTest extends CoreTestSupport {

	/**
	 * Row container of the activity most recently opened by open(); type(), tint() and fillIn()
	 * all read it, so they act on that activity only.
	 */
	private ViewGroup fields;

	private CreateAccountActivity open() throws Exception {
		// Enum constants are JVM-wide singletons, so values typed on an earlier screen or in an
		// earlier test would still be attached to them; clearing them gives each opened screen
		// null values to start from.
		for (CreateAccountFields field : CreateAccountFields.values()) {
			field.getInfo().setValue(null);
		}
		CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
		fields = (ViewGroup) activity.findViewById(R.id.field_container);
		// Rows are added after setup() returns, so indexing into the container before at least one
		// child exists would fail.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return fields.getChildCount() > 0;
			}
		});
		return activity;
	}

	private void type(int index, String value) {
		((EditText) fields.getChildAt(index).findViewById(R.id.widget)).setText(value);
	}

	/**
	 * Returns the color filter on the row widget's current nine-patch background; the tests read
	 * null as an unmarked row and non-null as one flagged invalid.
	 */
	private ColorFilter tint(int index) {
		return ((NinePatchDrawable) fields.getChildAt(index).findViewById(R.id.widget).getBackground().getCurrent()).getPaint()
				.getColorFilter();
	}

	/** Good values: the five text fields, birth date (5), referral (6), emergency contact name (8, under its header). */
	private void fillIn() {
		String[] values = { "Nora", "New", "nora@example.com", "secret123", "8055550999" };
		for (int i = 0; i < values.length; i++) {
			type(i, values[i]);
		}
		fields.getChildAt(5).findViewById(R.id.widget).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 0 with day 2 becomes the 1990-01-02 birth
		// date that the success test expects.
		picker.updateDate(1990, 0, 2);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((Spinner) fields.getChildAt(6).findViewById(R.id.widget)).setSelection(1);
		type(8, "Ned New");
		// Runs the tasks that the picker, spinner and text changes posted to the main looper
		// before the caller presses the create button.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void createsTheAccountAndLogsIn() throws Exception {
		CreateAccountActivity activity = open();
		fillIn();
		activity.findViewById(R.id.create_account).performClick();
		// Pressing create first asks for the liability release; nothing is sent until that
		// dialog's positive button is pressed.
		AlertDialog liability = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.create_account_label_liability_release), shadowOf(liability).getTitle());
		liability.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForRequests();
		assertEquals(app.getString(R.string.profile_create_account_success), latestMessage());
		// The success dialog has to be dismissed before the activity sets its result, and the
		// looper idle lets that happen.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("nora@example.com", cm.getClient().getEmail());
		// Reads the client row straight from StandInServer to show that accepting the release was
		// stored with the account, not only on the device.
		assertEquals(Boolean.TRUE, StandInServer.row("SELECT liability_release AS R FROM client WHERE id = ?", cm.getClient().getId()).get("R"));
		assertEquals("Flyer", cm.getClient().getReferredBy());
		assertEquals("1990-01-02", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cm.getClient().getBirthDate()));
	}

	@Test
	public void requiredFieldsInvalidFieldsAndDecline() throws Exception {
		CreateAccountActivity activity = open();
		// The first four fields and the stand-in's required ones, in the enum's order.
		assertEquals(9, fields.getChildCount());
		// The referral spinner offers three entries; fillIn() picks position 1, which the success
		// test expects to be stored as "Flyer".
		assertEquals(3, ((Spinner) fields.getChildAt(6).findViewById(R.id.widget)).getAdapter().getCount());
		assertEquals(app.getString(R.string.create_account_label_emergency_contact_info_header),
				((TextView) fields.getChildAt(7)).getText().toString());
		// Only the first name and an email without a domain are entered; the count passed to the
		// message is six, and the tints below show that the valid name row stays unmarked while
		// the email row is flagged.
		type(0, "Nora");
		type(2, "nora");
		activity.findViewById(R.id.create_account).performClick();
		assertEquals(app.getString(R.string.create_account_invalid_fields, 6), latestMessage());
		assertNull(tint(0));
		assertNotNull(tint(2));

		activity = open();
		fillIn();
		activity.findViewById(R.id.create_account).performClick();
		// Declining the release closes the screen without creating an account, so no client is
		// stored.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertNull(cm.getClient());
	}
}
