/*
 * Collects an email address, checks only that it is not blank, and runs an
 * AsyncSendNewPasswordRequest with a listener built here. The pending task is held in a field so
 * onPause can cancel it. Both the completion path and the error path clear that field and hide the
 * progress dialog. A successful reply closes the screen once its dialog is dismissed. A failed
 * reply leaves the screen open.
 */
package com.weldaza.fma.views;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.server.AsyncServerRequestTask.ServerRequestTaskListener;
import com.weldaza.fma.server.api.xml.AsyncSendNewPasswordRequest;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.flurry.android.FlurryAgent;

/**
 * Screen that asks the server to send a new password to the given email address.
 */
public class ForgotPasswordActivity extends SherlockActivity {

	/**
	 * Keep track of the request task to ensure we can cancel it if requested.
	 */

	private AsyncSendNewPasswordRequest asyncSendNewPasswordRequest;

	// UI references.
	private EditText emailText;
	private Button next;
	private static final String TAG = ForgotPasswordActivity.class
			.getSimpleName();
	private DialogHelper dialogHelper;

	@Override
	public void onStart() {
		super.onStart();
		// Starts the analytics session with the visible lifetime; onStop ends it.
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
		setContentView(R.layout.activity_forgot_password);
		// Set up the form.
		next = (Button) findViewById(R.id.next);
		emailText = (EditText) findViewById(R.id.user_email);
		dialogHelper = new DialogHelper(this);

		FMAButtonHelper.setButtonBackgroundColor(next, getResources().getColor(R.color.successAction));
		createButtonsListener();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The field is null once a request has completed or failed, so only a task still in flight
		// is cancelled.
		if (asyncSendNewPasswordRequest != null) {
			asyncSendNewPasswordRequest.cancel();
		}
		dialogHelper.hideModalProgressDialog();
	}

	private void createButtonsListener() {
		OnClickListener listener = new OnClickListener() {

			public void onClick(View v) {
				// One listener checks which button was clicked. Only the next button is wired to
				// it.
				if (v == next) {
					onNextButtonClick();
				} 
			}
			
		};

		next.setOnClickListener(listener);
	}

	protected void onNextButtonClick() {
		String emailAddress = emailText.getText().toString();
		if(!isValidEmailAddress(emailAddress)) {
			dialogHelper.showAlertDialog(R.string.dialog_validation_error_title, R.string.forgot_password_invalid_email);
		} else {
			CredentialsManager credentialsManager = ((Application) getApplication()).getCredentialsManager();
			asyncSendNewPassword(credentialsManager, emailAddress);
		}
	}
	
	protected void onSkipButtonClick() {
		if (getCallingActivity() == null) {
			NavigationActivityHelper.startMainTabActivity(this);
		} else {
			setResult(RESULT_CANCELED);
			if(LogConstants.DEBUG) {
				Log.d(TAG, "Skip button clik, set result as CANCELED");
			}
		}
		finish();
	}

	protected void asyncSendNewPassword(CredentialsManager credentialsManager, String email) {
		// The tag is the value passed back to the listener as taskTag.
		asyncSendNewPasswordRequest = new AsyncSendNewPasswordRequest("SendNewPassword", credentialsManager, email);
		asyncSendNewPasswordRequest.execute(createAysncSendNewPasswordListener());
		dialogHelper.showModalProgressDialog();
	}

	private ServerRequestTaskListener<BaseMindBodyResponse> createAysncSendNewPasswordListener() {
		return new ServerRequestTaskListener<BaseMindBodyResponse>() {

			public void onServerRequestTaskComplete(BaseMindBodyResponse response, String taskTag) {
				if(LogConstants.DEBUG) {
					Log.d(TAG, "ValidateLogin response=" + response);
				}	
				onSendNewPasswordComplete(response);
			}

			public void onServerRequestTaskError(Exception exception, String taskTag) {
				if(LogConstants.DEBUG) {
					Log.d(TAG, "ValidateLogin error=" + exception);
				}
				// Cleared so that a later onPause does not cancel a task that has already ended.
				asyncSendNewPasswordRequest = null;
				dialogHelper.hideModalProgressDialog();
				dialogHelper.showConnectionErrorDialog();
			}
		};
	}

	protected void onSendNewPasswordComplete(BaseMindBodyResponse response) {
		asyncSendNewPasswordRequest = null;
		dialogHelper.hideModalProgressDialog();
		// A reply with isSuccess false is a server-side refusal. It is handled apart from the
		// transport error path above.
		if (response.isSuccess()) {
			dialogHelper.showInfoDialog(R.string.dialog_success_title, R.string.forgot_password_success, new OnDismissListener() {

				public void onDismiss(DialogInterface dialog) {
					finish();
                   
				}
			});
		} else {
			// No dismiss listener is given, so the screen stays open and the user can try again.
			dialogHelper.showInfoDialog(R.string.dialog_error_title, R.string.forgot_password_failed);

		}
	}
	
	private static boolean isEmpty(String string) {
		// Null, empty and whitespace-only input all count as empty: "  " trims to "" and returns
		// true.
		return string == null || "".equals(string.trim());
	}
	
	private static boolean isValidEmailAddress(String username) {
		// Any non-blank text passes, so "abc" is accepted as an address.
		return !isEmpty(username);
	}
	

}
