/*
 * Shows the signed-in member's profile (name, email, phone, photo) above a list of actions that
 * each open a sub-screen. onCreate builds the action array once from two parallel resource arrays,
 * dropping entries the gym settings hide, and onCreateView wires the views and applies the
 * settings that hide the member card, the photo or profile editing. Each onResume switches between
 * the logged-in and logged-out views and, for a non-anonymous user, fetches the client record
 * behind a modal progress dialog. The request listener stores the returned client in the
 * credentials manager and then refreshes the photo and text fields from it. onPause cancels any
 * pending request and hides the dialog.
 */
package com.weldaza.fma.views.fragments;

import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.views.ProfileAction;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncGetClientsRequest;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.HttpImageAsync;
import com.weldaza.fma.util.ImageDownloadObserver;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.MainTabActivity;
import com.weldaza.fma.views.fragments.adapters.ProfileActionsArrayAdapter;
import com.flurry.android.FlurryAgent;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.joanzapata.android.iconify.Iconify;

import java.util.ArrayList;
import java.util.Locale;

public class ProfileFragment extends SherlockFragment implements AdapterView.OnItemClickListener {

	private static final String TAG = ProfileFragment.class.getName();

	/**
	 * Source of the gym settings, the current client and the anonymous flag; it is set in onCreate
	 * and read by every later lifecycle step, so onCreate must run first.
	 */
	private CredentialsManager credentialsManager;

	private ImageView profilePic;
	private ListView actionList;
	/**
	 * Filtered action list built in onCreate; the adapter shows it in the same order, so
	 * onItemClick can index it by list position.
	 */
	private ProfileAction actions[];
	private TextView profileClientName;
	private TextView profileClientMail;
	private TextView profileClientPhone;

	private TextView loggedOutView;
	private ViewGroup loggedInView;
	private Button memberCard;
	protected DialogHelper dialogHelper;
	/**
	 * Non-null only while a client fetch is in flight; the listener and onPause set it back to
	 * null.
	 */
	private AsyncGetClientsRequest asyncGetClientsRequest;
	private ViewGroup profileContainer;

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(getSherlockActivity(), ApplicationConstants.FLURRY_API_KEY);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getSherlockActivity());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		credentialsManager = ((Application) getSherlockActivity().getApplication())
				.getCredentialsManager();
		dialogHelper = new DialogHelper(getSherlockActivity());

		// Fill out the actions array
		TypedArray actionStrings = getResources().obtainTypedArray(R.array.profile_actions);

		// Parallel to profile_actions: the icon at index i belongs to the string at index i, and
		// the loop reads both with the same i so a skipped entry drops its icon too.
		TypedArray actionIcons = getResources()
				.obtainTypedArray(R.array.profile_action_icons);

		// Defaults used when there is no gym info or settings: classes and appointments are
		// hidden, while purchases, account and attendance are shown.
		boolean showAppointmentsInMyInfo = false;
		boolean showClasses = false;
		boolean hideMyPurchases = false;
		boolean hideMyAccount = false;
		boolean hideMyAttendance = false;

		GymSettings settings = null;
		if (credentialsManager.getGymInfo() != null)
			settings = credentialsManager.getGymInfo().getSettings();
		if (settings != null) {
			// Appointments appear if either the general or the My Info appointments flag is on.
			showAppointmentsInMyInfo = settings.getEnableAppointments()
					|| settings.getEnableMyInfoAppointments();
			showClasses = settings.getEnableClasses();
			hideMyPurchases = settings.getHideMyPurchases();
			hideMyAccount = settings.getHideMyAccount();
			hideMyAttendance = settings.getHideMyAttendance();
		}

		ArrayList<ProfileAction> pActions = new ArrayList<ProfileAction>();

		for (int i = 0; i < actionStrings.length(); ++i) {
			int stringID = actionStrings.getResourceId(i, 0);
			// Skips entries the settings hide; for example, with null settings the classes and
			// appointments entries are dropped, while waitlists is never checked here and is
			// always kept.
			if ((stringID == R.string.profile_action_myclasses && !showClasses)
					|| (stringID == R.string.profile_action_myappointments&&!showAppointmentsInMyInfo)
					|| (stringID == R.string.profile_action_mypurchases && hideMyPurchases)
					|| (stringID == R.string.profile_action_myaccount && hideMyAccount)
					|| (stringID == R.string.profile_action_myattendance && hideMyAttendance))
				continue;

			ProfileAction pa = new ProfileAction();

			pa.setNameStringResource(stringID);
			pa.setIconResource(actionIcons.getResourceId(i, 0));

			// The purchases entry also gets a font icon, the shopping cart glyph, alongside its
			// drawable.
			if (pa.getIconResource() == R.drawable.icon_mypurchases) {
				pa.setIconAwesome(Iconify.IconValue.fa_shopping_cart);
			}
			pActions.add(pa);
		}

		actions = new ProfileAction[pActions.size()];
		// toArray fills the presized array, giving exactly one element per kept action.
		actions = pActions.toArray(actions);
		// Both typed arrays are recycled only after the loop has finished reading from them.
		actionStrings.recycle();
		actionIcons.recycle();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		GymSettings settings = null;
		if (credentialsManager.getGymInfo() != null)
			settings = credentialsManager.getGymInfo().getSettings();

		View v = inflater.inflate(R.layout.fragment_profile, container, false);

		profilePic = (ImageView) v.findViewById(R.id.profile_pic);
		actionList = (ListView) v.findViewById(android.R.id.list);
		actionList.setOnItemClickListener(this);

		profileClientName = (TextView) v.findViewById(R.id.profile_client_name);
		profileClientMail = (TextView) v.findViewById(R.id.profile_client_mail);
		profileClientPhone = (TextView) v.findViewById(R.id.profile_client_phone);

		loggedOutView = (TextView) v.findViewById(R.id.profile_loggedout);
		loggedInView = (ViewGroup) v.findViewById(R.id.profile_loggedin);

		memberCard = (Button) v.findViewById(R.id.member_card_button);
		// The tap pushes the member card screen; like the other navigation here it casts the host
		// to MainTabActivity, so the fragment must live inside that activity.
		memberCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainTabActivity) getSherlockActivity())
						.addFragmentToStack(NavigationActivityHelper
								.getProfileMemberCardFragment());
			}
		});
		memberCard.getBackground().setColorFilter(getResources().getColor(R.color.classDetailTextColor), PorterDuff.Mode.SRC_ATOP);
		// The card is hidden only when settings exist and ask for it; with null settings it stays
		// visible.
		memberCard.setVisibility(settings != null && settings.getHideIdCard() ? View.GONE
				: View.VISIBLE);
		
		// Same rule as the card: the photo is hidden only when settings exist and request it.
		profilePic.setVisibility(settings == null || !settings.getHideUserPhoto() ? View.VISIBLE: View.GONE);

		
		profileContainer = (ViewGroup) v.findViewById(R.id.profile_info);
		// Without settings or without edit permission no listener is set, so taps on the info
		// block do nothing.
		if (settings != null && settings.getAllowEditProfile()) {
			profileContainer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((MainTabActivity) getSherlockActivity())
						.addFragmentToStack(NavigationActivityHelper
								.getProfileUpdateMyInfoFragment());
				}
			});
		}

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		ActionBar actionBar = getSherlockActivity().getSupportActionBar();

		// The profile is shown as a top-level screen, so the home and up affordances are turned
		// off each time it resumes.
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);

		// Anonymous users get only the logged-out text; no request is sent and no adapter is set,
		// so the action list stays empty.
		showLoggedInViews(!credentialsManager.isAnonymousUser());
		if (!credentialsManager.isAnonymousUser()) {
			// This runs on every resume, so coming back from a pushed screen fetches the client
			// again and rebuilds the adapter.
			getAsyncGetClientsRequest(credentialsManager.getClient().getId());
			actionList.setAdapter(new ProfileActionsArrayAdapter(getSherlockActivity(),
					actions));
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Cancels a fetch still in flight and clears the field, so the next resume starts a fresh
		// one.
		if (asyncGetClientsRequest != null) {
			asyncGetClientsRequest.cancel();
			asyncGetClientsRequest = null;
		}
		dialogHelper.hideModalProgressDialog();

	}

	/**
	 * Exactly one of the two views is visible at a time.
	 */
	private void showLoggedInViews(boolean logedin) {
		loggedOutView.setVisibility(logedin ? View.GONE : View.VISIBLE);
		loggedInView.setVisibility(logedin ? View.VISIBLE : View.GONE);
	}

	private void getAsyncGetClientsRequest(String clientID) {
		// Cancels any earlier request first, so at most one fetch is tracked.
		if (asyncGetClientsRequest != null) {
			asyncGetClientsRequest.cancel();
		}
		asyncGetClientsRequest = new AsyncGetClientsRequest("GetClientsRequest",
				credentialsManager, clientID, false);
		// The modal dialog is shown before execute and is hidden by either listener callback or by
		// onPause.
		dialogHelper.showModalProgressDialog(R.string.profile_message_retrieving_info);
		asyncGetClientsRequest.execute(createAsyncGetClientsRequestListener());
	}

	private AsyncServerRequestTask.ServerRequestTaskListener<GetClientsResponse> createAsyncGetClientsRequestListener() {

		return new AsyncServerRequestTask.ServerRequestTaskListener<GetClientsResponse>() {

			@Override
			public void onServerRequestTaskComplete(GetClientsResponse response,
					String taskTag) {
				dialogHelper.hideModalProgressDialog();

				if (LogConstants.DEBUG) {
					Log.d(TAG, "GetClientsRequest response=" + response);
				}

				// Cleared on completion so a later onPause does not cancel a finished task.
				asyncGetClientsRequest = null;

				// On an unsuccessful response only the dialog is closed; the fields keep whatever
				// they showed before.
				if (response.isSuccess()) {
					// The client is stored before updateProfileInfo runs, because that method
					// reads it back from the credentials manager.
					credentialsManager.setClient(response.getClient());

					retrieveProfilePic(response.getClient().getPhotoURL());
					updateProfileInfo();
				}
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String taskTag) {
				if (LogConstants.DEBUG) {
					Log.d(TAG, "GetClientsRequest error=" + exception);
				}
				asyncGetClientsRequest = null;
				dialogHelper.hideModalProgressDialog();
				// A failed request shows the connection error dialog, leaving the old profile
				// fields in place.
				dialogHelper.showConnectionErrorDialog();
			}
		};

	}

	/**
	 * Picks the first non-empty phone in the order mobile, home, work; for example an empty mobile
	 * and a non-empty home number gives the home number, and if all are empty the empty work
	 * number is used.
	 */
	protected void updateProfileInfo() {
		Client client = credentialsManager.getClient();
		String phone;
		if (client.getMobilePhone().length() > 0) {
			phone = client.getMobilePhone(); 
		} else if (client.getHomePhone().length() > 0) { 
			phone = client.getHomePhone(); 
		} else {
			phone = client.getWorkPhone();
		}
		
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		Phonenumber.PhoneNumber number = null;
		// When formatting is disabled by the constant, number stays null and the raw phone text is
		// shown.
		if (!ApplicationConstants.CUSTOMIZATIONS_DISABLE_PHONE_FORMATTING) {
			LocationMBOSettings mboSettings = credentialsManager.getMBOSettings();
			String countryCode;
			// The region for parsing comes from the location settings, or from the device locale
			// when those settings are absent.
			if (mboSettings == null) {
				countryCode = Locale.getDefault().getCountry();
			} else {
				countryCode = mboSettings.getLocationCountryCode();
			}
			// A parse failure leaves number null, so the unformatted string is shown instead.
			try {
				number = phoneUtil.parse(phone, countryCode);
			} catch (NumberParseException e) {
			}
		}
		
		// NATIONAL formatting writes the number the way it is dialled inside its own region.
		String formattedPhone = number != null ? phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.NATIONAL) : phone;
		
		profileClientName.setText(client.getFirstName() + " " + client.getLastName());
		profileClientMail.setText(client.getEmail());
		profileClientPhone.setText(formattedPhone);
	}

	private void retrieveProfilePic(String photoURL) {
		// The tinted placeholder is set first, so it stays visible when the URL is null or until a
		// download replaces it.
		profilePic.setColorFilter(getResources().getColor(R.color.classDetailTextColor), PorterDuff.Mode.SRC_ATOP);
		profilePic.setImageResource(R.drawable.staff_profile);

		if (photoURL != null) {
			HttpImageAsync req = new HttpImageAsync();
			req.addObserver(new ImageDownloadObserver(photoURL, profilePic));
			// The view's tag records the URL being requested, alongside the observer built with
			// the same URL.
			profilePic.setTag(photoURL);
			req.request(photoURL);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes actions, the same array the adapter was built from in onResume; ids not
		// listed below leave the click with no effect.
		switch (actions[position].getNameStringResource()) {
		case R.string.profile_action_myclasses:
			((MainTabActivity) getSherlockActivity())
					.addFragmentToStack(NavigationActivityHelper
							.getProfileMyClassesFragment());
			break;
		case R.string.profile_action_mywaitlists:
			((MainTabActivity) getSherlockActivity())
				.addFragmentToStack(NavigationActivityHelper
						.getProfileMyWaitlistsFragment());
			break;
		case R.string.profile_action_myappointments:
			((MainTabActivity) getSherlockActivity())
					.addFragmentToStack(NavigationActivityHelper
							.getProfileMyAppointmentsFragment());
			break;
		case R.string.profile_action_myattendance:
			((MainTabActivity) getSherlockActivity())
					.addFragmentToStack(NavigationActivityHelper
							.getProfileMyAttendanceFragment());
			break;
		case R.string.profile_action_mypurchases:
			((MainTabActivity) getSherlockActivity())
			.addFragmentToStack(NavigationActivityHelper
					.getProfileMyPurchasesFragment());
			break;
			
		case R.string.profile_action_myaccount:
			((MainTabActivity) getSherlockActivity())
					.addFragmentToStack(NavigationActivityHelper
							.getProfileMyAccountFragment());
			break;
		}

	}

}
