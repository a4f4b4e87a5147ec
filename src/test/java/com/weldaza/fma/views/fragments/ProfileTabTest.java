/*
 * Tests the profile tab of the main screen and the screens opened from it: the profile header,
 * purchases, account and card update, visit lists, member card and editing the client's details.
 * setUp() resets StandInServer and logs a known client in through the credentials manager
 * singleton, which every screen reads, so changes made through cm take effect on the next screen
 * built. openProfileTab() builds a new main activity each time and stores it in the activity
 * field, where view(), text() and setText() look up their views. Screens behind the profile are
 * reached with openAction() and left with back(), and asynchronous results are awaited by calling
 * waitFor() on what the views show.
 */
package com.weldaza.fma.views.fragments;

import static com.weldaza.fma.views.CoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.SaleItem;
import com.weldaza.fma.model.views.ProfileAction;
import com.weldaza.fma.server.api.json.AsyncGetGymInfoRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClientsRequest;
import com.weldaza.fma.server.api.xml.AsyncGetLocationMBOSettingsSQLRequest;
import com.weldaza.fma.server.api.xml.AsyncValidateLoginRequest;
import com.weldaza.fma.stub.StandInServer;
import com.weldaza.fma.views.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The profile tab of MainTabActivity and the screens behind it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTabTest {

	/**
	 * Singleton bound to the test application; state set on it persists across the activities
	 * built within one test.
	 */
	private CredentialsManager cm;
	private MainTabActivity activity;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		// reset() restores the server's data, so edits made in one test, such as a new card or a
		// changed city, do not leak into the next.
		StandInServer.reset();
		cm = CredentialsManager.getInstance(RuntimeEnvironment.getApplication());
		cm.setGymId("1");
		// The reply is not kept here; the tests later read the studio's info back through
		// cm.getGymInfo().
		new AsyncGetGymInfoRequest("t", "1", cm).syncExecute();
		cm.setMBOSettings(new AsyncGetLocationMBOSettingsSQLRequest("t", cm).syncExecute().getLocationSettings());
		// Logging in through the request rather than the screen gives a client with the id the
		// server assigns, and the lists below are built from that client's data.
		cm.setClient(new AsyncValidateLoginRequest("t", cm, "jane@example.com", "secret123").syncExecute().getClient());
		cm.setClientUsername("jane@example.com");
		cm.setClientPassword("secret123");
	}

	@Test
	public void profileShowsClientAndWhatTheSettingsAllow() throws Exception {
		Client jane = cm.getClient();
		// With no client, the tab shows its logged-out layout instead of the profile.
		cm.setClient(null);
		openProfileTab();
		assertEquals(View.VISIBLE, view(R.id.profile_loggedout).getVisibility());
		assertEquals(View.GONE, view(R.id.profile_loggedin).getVisibility());

		cm.setClient(jane);
		openProfileTab();
		waitFor(() -> "Jane Doe".equals(text(R.id.profile_client_name)));
		assertEquals("jane@example.com", text(R.id.profile_client_mail));
		assertEquals("(805) 555-0111", text(R.id.profile_client_phone));
		ImageView pic = (ImageView) view(R.id.profile_pic);
		assertTrue(((String) pic.getTag()).endsWith("/img/client-100001.png"));
		// Waits for the picture's color filter to be cleared before the rest of the header is
		// changed.
		waitFor(() -> pic.getColorFilter() == null);
		ProfileFragment profile = (ProfileFragment) activity.getSupportFragmentManager().findFragmentById(R.id.tab_content);
		// The displayed phone falls back to another number once the mobile number is blank, and to
		// the work number once the home number is blank too.
		jane.setMobilePhone("");
		cm.setClient(jane);
		profile.updateProfileInfo();
		assertEquals("(805) 555-0112", text(R.id.profile_client_phone));
		jane.setHomePhone("");
		jane.setWorkPhone("02079460000");
		cm.setClient(jane);
		LocationMBOSettings settings = cm.getMBOSettings();
		settings.setLocationCountryCode("GB");
		cm.setMBOSettings(settings);
		profile.updateProfileInfo();
		// With the studio's country set to GB, the work number is grouped the way that country's
		// numbers are written instead of in the earlier bracketed form.
		assertEquals("020 7946 0000", text(R.id.profile_client_phone));
		assertEquals(6, ((ListView) view(android.R.id.list)).getCount());
		assertEquals(View.VISIBLE, view(R.id.member_card_button).getVisibility());

		GymInfo info = cm.getGymInfo();
		info.getSettings().setHideMyPurchases(true);
		info.getSettings().setHideMyAccount(true);
		info.getSettings().setHideMyAttendance(true);
		info.getSettings().setEnableClasses(false);
		info.getSettings().setEnableAppointments(false);
		info.getSettings().setHideIdCard(true);
		info.getSettings().setAllowEditProfile(false);
		// All seven flags are written back through cm and the tab is rebuilt, since the screen
		// reads the settings when it is created.
		cm.setGymInfo(info);
		openProfileTab();
		ListView actions = (ListView) view(android.R.id.list);
		// Of the six default actions, only the waitlist and appointment entries remain under these
		// settings.
		assertEquals(2, actions.getCount());
		assertEquals(R.string.profile_action_mywaitlists, ((ProfileAction) actions.getItemAtPosition(0)).getNameStringResource());
		assertEquals(R.string.profile_action_myappointments, ((ProfileAction) actions.getItemAtPosition(1)).getNameStringResource());
		assertEquals(View.GONE, view(R.id.member_card_button).getVisibility());
		// Editing the profile is turned off, so the info header no longer opens the edit screen.
		assertFalse(view(R.id.profile_info).hasOnClickListeners());
	}

	@Test
	public void myPurchasesNewestFirstRefreshAndFailure() throws Exception {
		openProfileTab();
		ProfileMyPurchasesFragment purchases = (ProfileMyPurchasesFragment) openAction(R.string.profile_action_mypurchases);
		waitFor(() -> purchases.getListAdapter() != null);
		// The expected names are newest first, which is the order the adapter must keep.
		String[] names = {"10 class pass", "Yoga mat", "Drop-in class"};
		assertEquals(3, purchases.getListAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((SaleItem) purchases.getListAdapter().getItem(i)).getDescription());
		}
		View row = purchases.getListAdapter().getView(0, null, purchases.getListView());
		assertEquals("US$150.00", ((TextView) row.findViewById(R.id.purchase_amount)).getText().toString());

		// Kept by reference: a refresh installs a new adapter, so waiting for a different instance
		// shows that the reload has finished.
		Object first = purchases.getListAdapter();
		pull(purchases);
		waitFor(() -> purchases.getListAdapter() != first);
		assertEquals(3, purchases.getListAdapter().getCount());

		Client unknown = new Client();
		// An id the server does not know makes the refresh fail, which shows the connection error
		// dialog.
		unknown.setId("999999");
		cm.setClient(unknown);
		pull(purchases);
		waitFor(() -> activity.getString(R.string.dialog_connection_error_title).equals(latestAlertTitle()));
	}

	@Test
	public void updateCardOnFileFromMyAccount() throws Exception {
		Client jane = cm.getClient();
		// A second client, fetched with its card data, that has a zero balance and no card on
		// file.
		cm.setClient(new AsyncGetClientsRequest("t", cm, "100003", true).syncExecute().getClient());
		openUpdateCC("US$0.00");
		waitFor(() -> activity.getString(R.string.profile_update_cc_no_card).equals(text(R.id.stored_cc_info)));
		cm.setClient(jane);
		openUpdateCC("US$42.50");
		waitFor(() -> text(R.id.stored_cc_info).contains("Visa ending in 1111"));

		view(R.id.update).performClick();
		// Pressing update with every field empty gathers the password, card and expiry errors into
		// one message.
		String errors = latestAlertMessage();
		assertTrue(errors.contains(activity.getString(R.string.profile_update_cc_password_error)));
		assertTrue(errors.contains(activity.getString(R.string.profile_update_cc_card_error)));
		assertTrue(errors.contains(activity.getString(R.string.dialog_expiration_date_invalid)));
		// The test expects this number to be refused by the card-number check, while the number
		// entered later is accepted.
		setText(R.id.card_number, "4012888888881882");
		view(R.id.update).performClick();
		assertTrue(latestAlertMessage().contains(activity.getString(R.string.checkout_cc_number_invalid)));

		int year = Calendar.getInstance().get(Calendar.YEAR), month = Calendar.getInstance().get(Calendar.MONTH);
		// An expiry in the past is refused when it is picked, and the field is left empty.
		pickExpiry(year - 1, month);
		assertEquals(activity.getString(R.string.dialog_expiration_date_invalid), latestAlertMessage());
		assertEquals("", text(R.id.expiration_date));
		pickExpiry(year, month);
		// Calendar.MONTH is zero-based, so a month index of 2 is shown as "03" in the field.
		assertEquals(String.format("%02d/%d", month + 1, year), text(R.id.expiration_date));

		setText(R.id.card_number, "4012888888881881");
		// A wrong password is reported as a login failure before the card is sent.
		setText(R.id.password, "wrong");
		view(R.id.update).performClick();
		waitFor(() -> activity.getString(R.string.dialog_invalid_login_title).equals(latestAlertTitle()));
		setText(R.id.card_number, "0000");
		setText(R.id.password, "secret123");
		view(R.id.update).performClick();
		// The server rejects the card and its message is shown as is; re-reading the client
		// confirms that the stored card still ends in 1111.
		waitFor(() -> activity.getString(R.string.dialog_error_title).equals(latestAlertTitle()));
		assertEquals("ClientCreditCard is invalid.", latestAlertMessage());
		assertEquals("1111", new AsyncGetClientsRequest("t", cm, "100001", true).syncExecute().getClient().getClientCreditCard().getLastFour());

		setText(R.id.card_number, "5555555555554444");
		view(R.id.update).performClick();
		waitFor(() -> activity.getString(R.string.dialog_success_title).equals(latestAlertTitle()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the success dialog is confirmed, the screen reloads the stored card; the expiry
		// here is not zero-padded, unlike the one in the field above.
		waitFor(() -> text(R.id.stored_cc_info).contains("Mastercard ending in 4444, expires " + (month + 1) + "/" + year));
	}

	@Test
	public void visitAndWaitlistListsMemberCardAndUpdateMyInfo() throws Exception {
		openProfileTab();
		// Each name is the expected end of one row, in the order the list shows them; the same
		// class can appear more than once.
		assertRows(R.string.profile_action_myclasses, "Evening Spin", "Morning Yoga", "Evening Spin", "Morning Yoga", "Handstand Workshop",
				"Morning Yoga");
		assertRows(R.string.profile_action_myappointments, "Personal training 60 min", "Personal training 30 min", "Massage 60 min");
		assertRows(R.string.profile_action_myattendance, "Morning Yoga", "Personal training 60 min", "Morning Yoga", "Morning Yoga");
		ListFragment waitlists = (ListFragment) openAction(R.string.profile_action_mywaitlists);
		waitFor(() -> waitlists.getListAdapter() != null);
		assertEquals(1, waitlists.getListAdapter().getCount());
		// Only the start of the single waitlist row is checked; the rest of its text is not
		// compared.
		assertTrue(((String) waitlists.getListAdapter().getItem(0)).startsWith("Class 2013,"));
		back();

		view(R.id.member_card_button).performClick();
		idle();
		assertEquals("Jane Doe", text(R.id.member_card_name));
		assertTrue(text(R.id.member_card_id).contains("100001"));
		back();

		view(R.id.profile_info).performClick();
		idle();
		assertEquals("San Luis Obispo", text(R.id.city));
		setText(R.id.city, "Pismo Beach");
		setText(R.id.last_name, "");
		// The server refuses a blank last name, and the re-read below shows that nothing in the
		// update was saved, the city included.
		view(R.id.update).performClick();
		waitFor(() -> activity.getString(R.string.dialog_error_title).equals(latestAlertTitle()));
		assertEquals("LastName is required.", latestAlertMessage());
		Client kept = new AsyncGetClientsRequest("t", cm, "100001", false).syncExecute().getClient();
		assertEquals("Doe", kept.getLastName());
		assertEquals("San Luis Obispo", kept.getCity());

		setText(R.id.last_name, "Doe");
		setText(R.id.work_phone, "8055550999");
		// A blank home phone is sent as an empty value and stored as one, while untouched fields
		// such as the first name keep their values.
		setText(R.id.home_phone, "");
		view(R.id.update).performClick();
		waitFor(() -> activity.getString(R.string.dialog_success_title).equals(latestAlertTitle()));
		Client updated = new AsyncGetClientsRequest("t", cm, "100001", false).syncExecute().getClient();
		assertEquals("Pismo Beach", updated.getCity());
		assertEquals("8055550999", updated.getWorkPhone());
		assertEquals("", updated.getHomePhone());
		assertEquals("Jane", updated.getFirstName());
	}

	/**
	 * Tab index 2 is the profile tab; the idle runs the fragment transaction that the selection
	 * posts.
	 */
	private void openProfileTab() {
		activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.selectTab(actionBar.getTabAt(2));
		idle();
	}

	/**
	 * Finds the action by its name resource and clicks it; if none matches, nothing is clicked and
	 * the fragment already in the tab is returned.
	 */
	private Fragment openAction(int name) {
		ListView actions = (ListView) view(android.R.id.list);
		for (int i = 0; i < actions.getCount(); i++) {
			if (((ProfileAction) actions.getItemAtPosition(i)).getNameStringResource() == name) {
				actions.performItemClick(null, i, i);
			}
		}
		idle();
		// The idle above has committed the fragment transaction, so the content container already
		// holds the opened screen.
		return activity.getSupportFragmentManager().findFragmentById(R.id.tab_content);
	}

	private void assertRows(int action, String... names) throws Exception {
		ListFragment list = (ListFragment) openAction(action);
		waitFor(() -> list.getListAdapter() != null);
		assertEquals(names.length, list.getListAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			// Rows end with two spaces followed by the name; the text before them is not compared.
			assertTrue(((String) list.getListAdapter().getItem(i)).endsWith("  " + names[i]));
		}
		back();
	}

	private void pull(ProfileMyPurchasesFragment purchases) throws Exception {
		// The refresh listener can only be reached through the layout's private mListener field,
		// read by reflection; if the support library renames that field, this helper breaks.
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) purchases.getView().findViewById(R.id.swipe_container);
		java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		// Marks the layout as refreshing before calling the listener, as a user's pull would.
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
	}

	private void openUpdateCC(String balance) throws Exception {
		openProfileTab();
		openAction(R.string.profile_action_myaccount);
		// The balance loads asynchronously, so the test waits for the expected amount before
		// opening the card update screen.
		waitFor(() -> text(R.id.account_balance).contains(balance));
		view(R.id.update_cc).performClick();
		idle();
	}

	private void pickExpiry(int year, int month) {
		view(R.id.expiration_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The day is fixed at 1; only the month and year reach the expiry field.
		picker.updateDate(year, month, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private void back() {
		// Pops synchronously so the next view lookup sees the previous screen.
		activity.getSupportFragmentManager().popBackStackImmediate();
		idle();
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void setText(int id, String text) {
		((TextView) view(id)).setText(text);
	}

	private static String latestAlertTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no dialog has been shown or the dialog has no title, so waitFor()
		// conditions can call equals() on the expected string without failing on null.
		return dialog == null || shadowOf(dialog).getTitle() == null ? null : shadowOf(dialog).getTitle().toString();
	}

	private static String latestAlertMessage() {
		// Assumes a dialog has been shown; it is called right after an action that opens one.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
