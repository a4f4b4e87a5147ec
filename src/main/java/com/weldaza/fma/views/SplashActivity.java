/*
 * Runs the start-up chain, beginning in onResume, which asks LocationInfoViewDomain for the stored
 * gym's studio data. Its callbacks either go straight to openNextScreen, hand over to
 * ClientViewDomain for revalidation, or show a connection error. ClientViewDomain follows this
 * activity's lifecycle because each callback is forwarded to it. openNextScreen picks login or the
 * main tabs, asks the application for the tutorial and finishes the splash.
 */
package com.weldaza.fma.views;

import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.domain.view.ClientViewDomain;
import com.weldaza.fma.domain.view.LocationInfoViewDomain;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.NavigationActivityHelper;

/**
 * Launcher: loads the selected studio (revalidating a logged-in client whose site changed), then
 * opens the login screen or, for a stored client, the main tabs; the tutorial goes on top on first run.
 */
public class SplashActivity extends SherlockActivity implements LocationInfoViewDomain.LocationInfoViewDomainListener,
		ClientViewDomain.ClientViewDomainListener {

	private CredentialsManager credentialsManager;
	private LocationInfoViewDomain locationInfoViewDomain;
	private ClientViewDomain clientViewDomain;
	private DialogHelper dialogHelper;
	/**
	 * Set before the first fetch so later onResume calls of the same instance do not request the
	 * studio again.
	 */
	private boolean studioRequested;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		dialogHelper = new DialogHelper(this);
		credentialsManager = ((Application) getApplication()).getCredentialsManager();
		// The stored gym, else the first one the settings list.
		if (credentialsManager.getGymId() == null) {
			// Precondition: getGyms holds at least one gym, or get(0) throws.
			credentialsManager.setGymId(String.valueOf(credentialsManager.getGyms().get(0).getId()));
		}
		locationInfoViewDomain = new LocationInfoViewDomain(credentialsManager, this);
		clientViewDomain = new ClientViewDomain(credentialsManager, this, this);
		clientViewDomain.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		clientViewDomain.onResume();
		if (!studioRequested) {
			studioRequested = true;
			locationInfoViewDomain.fetchStudioInformation(credentialsManager.getGymId());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		clientViewDomain.onPause();
		locationInfoViewDomain.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		clientViewDomain.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		clientViewDomain.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clientViewDomain.onDestroy();
	}

	public void locationInfoRequestForUserValidation(CredentialsManager credentialsManager) {
		// Revalidation reports back through validationFinished.
		clientViewDomain.reValidateClient();
	}

	public void locationInfoRequestFinished(CredentialsManager credentialsManager) {
		openNextScreen();
	}

	public void locationInfoRequestFinishedWithErrors(Exception exception) {
		// No next screen is opened here; the splash stays under the error dialog.
		dialogHelper.showConnectionErrorDialog();
	}

	public void validationWillStart() {
	}

	/** A client that fails revalidation is logged out and shown why before the next screen. */
	public void validationFinished(Client client, Exception exception) {
		if (exception == null) {
			openNextScreen();
			return;
		}
		// Client, username and password are all cleared before the dialog, so openNextScreen runs
		// with none of the rejected login stored.
		credentialsManager.setClient(null);
		credentialsManager.setClientUsername(null);
		credentialsManager.setClientPassword(null);
		// An ApplicationException's own message is shown; any other failure gets the generic
		// connection error text.
		String message = exception instanceof ApplicationException ? exception.getMessage() : getString(R.string.dialog_connection_error_message);
		// The next screen waits until the dialog is dismissed.
		dialogHelper.showInfoDialog(getString(R.string.dialog_invalid_login_title), message, new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				openNextScreen();
			}
		});
	}

	private void openNextScreen() {
		if (credentialsManager.isAnonymousUser()) {
			NavigationActivityHelper.startLoginActivity(this);
		} else {
			NavigationActivityHelper.startMainTabActivity(this);
		}
		// Started last, so the tutorial is above the next screen.
		((Application) getApplication()).showTutorialScreen();
		// Finishing removes the splash from the back stack, so Back from the next screen does not
		// return here.
		finish();
	}
}
