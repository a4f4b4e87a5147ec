/*
 * Shows a login form, checks the username and password locally, then sends them to the server in
 * an asynchronous request and acts on the answer. All four buttons share one click listener. A
 * login click either shows a validation alert or starts the request with a modal progress dialog,
 * and the request's listener passes the outcome to onLoginComplete or onLoginError. On success the
 * client and credentials go into the application's CredentialsManager. The screen then opens the
 * main tabs, or returns RESULT_OK when it was started for a result; skipping and account creation
 * leave the same way.
 */
package com.weldaza.fma.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.ValidateLoginResponse;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncValidateLoginRequest;
import com.weldaza.fma.util.ColorHelper;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.flurry.android.FlurryAgent;

public class LoginActivity extends SherlockActivity {

	private static final String TAG = LoginActivity.class.getSimpleName();

	private EditText usernameText;

	private EditText passwordText;

	private Button login;

	private Button skip;

	private Button createAccount;

	private Button forgotPassword;

	private DialogHelper dialogHelper;

	/**
	 * Holds the pending validation request. It is set in asyncValidateLogin and cleared by the
	 * completion or error handler, so onPause only finds it non-null while a request is still
	 * running.
	 */
	private AsyncValidateLoginRequest asyncValidateLoginRequest;

	@Override
	public void onStart() {
		super.onStart();
		// The Flurry session opens in onStart and closes in onStop, so each visible period of this
		// screen forms one session.
		FlurryAgent.onStartSession(this, ApplicationConstants.FLURRY_API_KEY);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((Application) getApplication()).setApplicationLanguage();

		setContentView(R.layout.activity_login);

		login = (Button) findViewById(R.id.login);
		skip = (Button) findViewById(R.id.skip);
		createAccount = (Button) findViewById(R.id.create_account);
		forgotPassword = (Button) findViewById(R.id.forgot_password);

		usernameText = (EditText) findViewById(R.id.username);
		passwordText = (EditText) findViewById(R.id.password);

		// Gym info may be absent; settings then stays null and the create-account link remains
		// visible.
		CredentialsManager credentialsManager = ((Application) getApplication()).getCredentialsManager();
		GymSettings settings = null;
		if (credentialsManager.getGymInfo() != null) {
			settings = credentialsManager.getGymInfo().getSettings();
		}

		FMAButtonHelper.setButtonBackgroundColor(login, getResources().getColor(R.color.successAction));
		FMAButtonHelper.setButtonBackgroundColor(skip, getResources().getColor(R.color.neutralAction));

		createButtonsListener();

		dialogHelper = new DialogHelper(this);

		// Only an explicit disable in the settings hides the link and its separator; missing
		// settings leave both shown.
		if (settings != null && !settings.getEnableCreateAccount()) {
			createAccount.setVisibility(View.GONE);
			findViewById(R.id.center_separator).setVisibility(View.GONE);
		}

		// Set hint text color
		usernameText.setHintTextColor(ColorHelper.adjustAlpha(usernameText.getTextColors().getDefaultColor(), 0.7f));
		// The hint colour is the field's default text colour at 70% alpha, so hints look fainter
		// than typed text.
		passwordText.setHintTextColor(ColorHelper.adjustAlpha(passwordText.getTextColors().getDefaultColor(), 0.7f));

		// Set Links colors
		setLinksColors(getResources().getColor(R.color.watermarkColor));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The pending request is cancelled here, and the progress dialog is hidden in any case so
		// it does not stay over a paused screen.
		if (asyncValidateLoginRequest != null) {
			asyncValidateLoginRequest.cancel();
		}
		// dialogHelper is created in onCreate, so it is always set by the time onPause runs.
		dialogHelper.hideModalProgressDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ACCOUNT_CREATED is the request code passed to startCreateNewAccountForResult; only an OK result
		// from that flow counts as a completed login, so it leaves like a login does (the main
		// tabs, or RESULT_OK to a caller) and closes this screen. Any other result leaves the
		// login form open.
		if (requestCode == CreateAccountActivity.ACCOUNT_CREATED && resultCode == Activity.RESULT_OK) {
			if (getCallingActivity() == null) {
				NavigationActivityHelper.startMainTabActivity(LoginActivity.this);
			} else {
				setResult(Activity.RESULT_OK);
			}
			finish();
		}
	}

	private void setLinksColors(int textColor) {
		// Pressed links are drawn slightly transparent
		int[][] states = new int[][] { new int[] { android.R.attr.state_pressed }, new int[] { android.R.attr.state_enabled }, };

		// Colours pair with states by index. ColorStateList uses the first state that matches, and
		// a pressed link is also enabled, so the pressed entry must come first or it would never
		// apply.
		int[] colors = new int[] { ColorHelper.adjustAlpha(textColor, 0.7f), textColor };

		ColorStateList colorStates = new ColorStateList(states, colors);
		createAccount.setTextColor(colorStates);
		forgotPassword.setTextColor(colorStates);
	}

	private void createButtonsListener() {
		// The listener finds the clicked button by comparing the view with the stored fields. A
		// new button needs both a branch here and a setOnClickListener call below.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (view == skip) {
					onSkipButtonClick();
				} else if (view == createAccount) {
					onCreateAccountClick();
				} else if (view == forgotPassword) {
					NavigationActivityHelper.startForgotPasswordActivity(LoginActivity.this);
				} else if (view == login) {
					onLoginButtonClick();
				}
			}
		};

		skip.setOnClickListener(listener);
		createAccount.setOnClickListener(listener);
		forgotPassword.setOnClickListener(listener);
		login.setOnClickListener(listener);
	}

	protected void onCreateAccountClick() {
		// When this flag is set, a dialog first offers two choices: create an account or retrieve
		// a password. Otherwise account creation starts directly. Both creation paths pass
		// ACCOUNT_CREATED so onActivityResult recognises the return.
		if (ApplicationConstants.CUSTOMIZATION_SHOW_CREATE_ACCOUNT_ALERT) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.account_are_you_sure).setPositiveButton(R.string.create_account, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					NavigationActivityHelper.startCreateNewAccountForResult(LoginActivity.this, CreateAccountActivity.ACCOUNT_CREATED);
				}
			}).setNegativeButton(R.string.login_retrieve_password, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					NavigationActivityHelper.startForgotPasswordActivity(LoginActivity.this);
				}
			});

			builder.show();
		} else {
			NavigationActivityHelper.startCreateNewAccountForResult(this, CreateAccountActivity.ACCOUNT_CREATED);
		}
	}

	protected void onLoginButtonClick() {
		String username = usernameText.getText().toString();
		String password = passwordText.getText().toString();

		// The username is checked before the password, so only the first failure is reported.
		if (!isValidUsername(username)) {
			dialogHelper.showAlertDialog(R.string.dialog_validation_error_title, R.string.dialog_invalid_username_message);
		} else if (!isValidPassword(password)) {
			// The 6 shown in the message matches the minimum length in isValidPassword; change
			// both together.
			dialogHelper.showAlertDialog(getString(R.string.dialog_validation_error_title),
					getString(R.string.dialog_invalid_password_message, Integer.valueOf(6)));
		} else {
			CredentialsManager credentialsManager = ((Application) getApplication()).getCredentialsManager();
			asyncValidateLogin(credentialsManager, username, password);
		}

	}

	protected void onSkipButtonClick() {
		// getCallingActivity is non-null only when another activity started this one for a result.
		if (getCallingActivity() == null) {
			// start main tab activity and quit current activity
			NavigationActivityHelper.startMainTabActivity(this);
		} else {
			// Started for a result => report the cancellation to the caller
			setResult(Activity.RESULT_CANCELED);
			if (LogConstants.DEBUG) {
				Log.d(TAG, "Skip button clik, set result as CANCELED");
			}
		}

		// Quit activity
		finish();
	}

	protected void asyncValidateLogin(CredentialsManager credentialsManager, String username, String password) {
		asyncValidateLoginRequest = new AsyncValidateLoginRequest("ValidateLogin", credentialsManager, username, password);
		asyncValidateLoginRequest.execute(createAysncValidateLoginListener());
		// The progress dialog is hidden again in onLoginComplete, in onLoginError or in onPause,
		// whichever happens first.
		dialogHelper.showModalProgressDialog();
	}

	private AsyncServerRequestTask.ServerRequestTaskListener<ValidateLoginResponse> createAysncValidateLoginListener() {
		return new AsyncServerRequestTask.ServerRequestTaskListener<ValidateLoginResponse>() {

			@Override
			public void onServerRequestTaskComplete(ValidateLoginResponse validateLoginResponse, String apiId) {
				if (LogConstants.DEBUG) {
					Log.d(TAG, "ValidateLogin response=" + validateLoginResponse);
				}
				onLoginComplete(validateLoginResponse);
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String apiId) {
				if (LogConstants.DEBUG) {
					Log.d(TAG, "ValidateLogin error=" + exception);
				}
				onLoginError(exception);
			}
		};
	}

	protected void onLoginComplete(ValidateLoginResponse validateLoginResponse) {
		asyncValidateLoginRequest = null;
		dialogHelper.hideModalProgressDialog();

		// An inactive client gets an alert and nothing is stored; the form stays open for another
		// try.
		if (validateLoginResponse.getClient().getInactive()) {
			dialogHelper.showAlertDialog(R.string.dialog_invalid_login_title, R.string.dialog_inactive_login_message);
		} else {
			CredentialsManager credentialsManager = ((Application) getApplication()).getCredentialsManager();
			// Update client
			credentialsManager.setClient(validateLoginResponse.getClient());
			// The username and password are read again from the fields, not taken from the values
			// that were sent.
			credentialsManager.setClientUsername(usernameText.getText().toString());
			credentialsManager.setClientPassword(passwordText.getText().toString());

			if (getCallingActivity() == null) {
				// start main tab activity
				NavigationActivityHelper.startMainTabActivity(this);
			} else {
				// Started for a result => report the success to the caller
				setResult(Activity.RESULT_OK);
			}
			// Quit activity
			finish();
		}
	}

	protected void onLoginError(Exception exception) {
		asyncValidateLoginRequest = null;
		dialogHelper.hideModalProgressDialog();

		CredentialsManager credentialsManager = ((Application) getApplication()).getCredentialsManager();
		// Reset client
		credentialsManager.setClient(null);

		// An ApplicationException is reported as invalid credentials; any other exception is shown
		// as a connection error.
		if (exception instanceof ApplicationException) {
			dialogHelper.showAlertDialog(R.string.dialog_invalid_login_title, R.string.dialog_invalid_login_message);
		} else {
			dialogHelper.showConnectionErrorDialog();
		}
	}

	private static boolean isEmpty(String value) {
		// Text made only of whitespace counts as empty: "  " trims to "" and fails validation.
		return value == null || "".equals(value.trim());
	}

	private static boolean isValidUsername(String value) {
		return !isEmpty(value);
	}

	private static boolean isValidPassword(String value) {
		// The length counts untrimmed characters. For example " abcde" has six characters with its
		// leading space and passes, while "abcde" has five and fails.
		return !isEmpty(value) && value.length() >= 6;
	}
}
