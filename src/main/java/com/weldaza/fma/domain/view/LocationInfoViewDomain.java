/*
 * Loads a studio's data after the user picks a gym. It first fetches the gym info for the given
 * id, and only when the reply carries a site id does it start four parallel requests whose results
 * are stored on the shared CredentialsManager. A CountDownLatch counts those four replies. A
 * separate thread waits on it for up to ten seconds, then posts a single outcome to the listener
 * through a Handler. Every failure is folded into one ApplicationException, and a site change for
 * a logged-in user turns success into a request for user validation.
 */
package com.weldaza.fma.domain.view;

import android.os.Handler;
import android.util.Log;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.GetClientModeTabResponse;
import com.weldaza.fma.model.GetLocationMBOSettingsResponse;
import com.weldaza.fma.model.GetLocationsResponse;
import com.weldaza.fma.model.GetStudioBillingInfoRequiredResponse;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.Location;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.json.AsyncGetGymInfoRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClientModeTabRequest;
import com.weldaza.fma.server.api.xml.AsyncGetLocationMBOSettingsSQLRequest;
import com.weldaza.fma.server.api.xml.AsyncGetLocationsRequest;
import com.weldaza.fma.server.api.xml.AsyncGetStudioBillingInfoRequiredRequest;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LocationInfoViewDomain extends ViewDomain {

	/**
	 * Each fetch ends in one call to this listener, chosen in waitForOtherThreads: errors win
	 * first, then validation, then plain success.
	 */
	public interface LocationInfoViewDomainListener {
		void locationInfoRequestForUserValidation(CredentialsManager credentialsManager);

		void locationInfoRequestFinished(CredentialsManager credentialsManager);

		void locationInfoRequestFinishedWithErrors(Exception exception);
	}

	private static final String TAG = "LocationInfoViewDomain";

	// /////////////////////////////////////////////////////////////////////////
	// Instance Variables
	// /////////////////////////////////////////////////////////////////////////

	private CountDownLatch countdown;

	/**
	 * Shared by every request: it supplies the current gym info and receives the fetched
	 * locations, settings, tabs and client alerts.
	 */
	private CredentialsManager credentialsManager;
	private AsyncGetLocationsRequest mAsyncGetLocationsRequest;
	private AsyncGetGymInfoRequest asyncGetGymInfoRequest;
	private AsyncGetLocationMBOSettingsSQLRequest asyncGetLocationMBOSettingsSQLRequest;
	private AsyncGetClientModeTabRequest asyncGetClientModeTabRequest;
	private AsyncGetStudioBillingInfoRequiredRequest asyncGetStudioBillingInfoRequiredRequest;
	/**
	 * Written from any request callback and reset to null at the start of each fetch. Each new
	 * failure builds an ApplicationException from its message and the previous value, so no
	 * earlier failure is dropped from the hand-off.
	 */
	private Exception requestException;

	/**
	 * Set only when a non-anonymous user's new site id differs from the one held before the fetch.
	 * It is cleared at the start of each fetch and after the validation callback.
	 */
	private boolean requestLogin;
	private LocationInfoViewDomainListener listener;
	/**
	 * Built on the constructing thread, so posted runnables run on that thread's Looper; the
	 * object must therefore be created on a thread that has one, such as the main thread.
	 */
	private Handler mHandler = new android.os.Handler();

	// /////////////////////////////////////////////////////////////////////////
	// Constructors
	// /////////////////////////////////////////////////////////////////////////

	public LocationInfoViewDomain(CredentialsManager credentialsManager, LocationInfoViewDomainListener listener) {
		super();
		this.credentialsManager = credentialsManager;
		this.listener = listener;
		requestLogin = false;
	}

	// /////////////////////////////////////////////////////////////////////////
	// Member Methods
	// /////////////////////////////////////////////////////////////////////////

	@Override
	public void onPause() {
		// Cancels each request that is still held, so that pausing stops pending server work.
		if (asyncGetGymInfoRequest != null) {
			asyncGetGymInfoRequest.cancel();
		}
		if (asyncGetLocationMBOSettingsSQLRequest != null) {
			asyncGetLocationMBOSettingsSQLRequest.cancel();
		}
		if (asyncGetClientModeTabRequest != null) {
			asyncGetClientModeTabRequest.cancel();
		}
		if (asyncGetClientModeTabRequest != null)
			asyncGetClientModeTabRequest.cancel();
		if (asyncGetStudioBillingInfoRequiredRequest != null)
			asyncGetStudioBillingInfoRequiredRequest.cancel();
		if (mAsyncGetLocationsRequest != null)
			mAsyncGetLocationsRequest.cancel();
	}

	/**
	 * Entry point: one gym-info request, then either the four data requests or an immediate error
	 * outcome.
	 */
	public void fetchStudioInformation(String gymId) {
		requestLogin = false;
		requestException = null;

		if (asyncGetGymInfoRequest != null) {
			asyncGetGymInfoRequest.cancel();
		}

		// Read before the new gym info arrives, so it holds the site the user was on before
		// switching.
		GymInfo actualGymInfo = credentialsManager.getGymInfo();

		// Falls back to an empty string when any link is null. For a logged-in user, any returned
		// site id then differs, so the validation path is taken.
		final String actualSiteID = (actualGymInfo != null && actualGymInfo.getContact() != null
				&& actualGymInfo.getContact().getSiteid() != null) ? actualGymInfo.getContact().getSiteid() : "";
		asyncGetGymInfoRequest = new AsyncGetGymInfoRequest(TAG, gymId, credentialsManager);
		asyncGetGymInfoRequest.execute(new AsyncServerRequestTask.ServerRequestTaskListener<GymInfo>() {

			@Override
			public void onServerRequestTaskComplete(GymInfo response, String tag) {
				if (LogConstants.DEBUG) {
					Log.d(TAG, "GetGymInfo response=" + response);
				}
				// A reply without a contact or site id counts as invalid and ends the fetch with
				// an error.
				boolean isValidResponse = response.getContact() != null && response.getContact().getSiteid() != null;
				if (isValidResponse) {
					// Example: stored site "12", reply "34", user not anonymous → requestLogin
					// becomes true. The data is still loaded, and the listener gets the validation
					// call instead of the finished call.
					if (!credentialsManager.isAnonymousUser() && !response.getContact().getSiteid().equals(actualSiteID)
							&& listener != null) {
						// A logged-in user switched to a different site, so
						// ask the listener to validate the user again
						requestLogin = true;
					}
					getStudioDataFromMBO();
				} else {
					requestException = new ApplicationException();
					// A latch with a count of zero makes the wait return at once, so the error
					// reaches the listener without starting the four data requests.
					countdown = new CountDownLatch(0);
					waitForOtherThreads();
				}
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String tag) {
				requestException = exception;
				countdown = new CountDownLatch(0);
				waitForOtherThreads();
			}
		});
	}

	public void getStudioDataFromMBO() {

		// This count must equal the number of requests started below, because each callback counts
		// down once whether it succeeds or fails. If another request is added without raising it,
		// the outcome may be posted before that request replies.
		countdown = new CountDownLatch(4);

		// Get the MBO location settings
		getSettingsFromMBO();
		// Get the correct list of tabs to display
		getMBOTabs();
		// Grab the studio messages to display
		getMBOSiteClientAlerts();
		// get all locations
		getLocations();

		// Waiting happens on a separate thread, so this call returns at once.
		waitForOtherThreads();
	}

	private void getLocations() {
		if (mAsyncGetLocationsRequest != null)
			mAsyncGetLocationsRequest.cancel();
		mAsyncGetLocationsRequest = new AsyncGetLocationsRequest(TAG, credentialsManager);
		mAsyncGetLocationsRequest.execute(new AsyncServerRequestTask.ServerRequestTaskListener<GetLocationsResponse>() {

			@Override
			public void onServerRequestTaskComplete(GetLocationsResponse response, String tag) {
				// A null list from the server is stored as an empty list, so readers of the
				// locations never get null from this path.
				ArrayList<Location> locations = new ArrayList<Location>();
				if (response.getLocations() != null)
					locations.addAll(response.getLocations());
				credentialsManager.setLocations(locations);
				countdown.countDown();
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String tag) {
				requestException = new ApplicationException(exception.getMessage(), requestException);
				countdown.countDown();
			}

		});
	}

	private void getSettingsFromMBO() {

		if (asyncGetLocationMBOSettingsSQLRequest != null) {
			asyncGetLocationMBOSettingsSQLRequest.cancel();
		}
		asyncGetLocationMBOSettingsSQLRequest = new AsyncGetLocationMBOSettingsSQLRequest(TAG, credentialsManager);
		asyncGetLocationMBOSettingsSQLRequest.execute(new AsyncServerRequestTask.ServerRequestTaskListener<GetLocationMBOSettingsResponse>() {

			@Override
			public void onServerRequestTaskComplete(GetLocationMBOSettingsResponse response, String tag) {
				credentialsManager.setMBOSettings(response.getLocationSettings());
				countdown.countDown();
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String tag) {
				requestException = new ApplicationException(exception.getMessage(), requestException);
				countdown.countDown();
			}
		});
	}

	private void getMBOTabs() {
		if (asyncGetClientModeTabRequest != null) {
			asyncGetClientModeTabRequest.cancel();
		}
		asyncGetClientModeTabRequest = new AsyncGetClientModeTabRequest(TAG, credentialsManager);
		asyncGetClientModeTabRequest.execute(new AsyncServerRequestTask.ServerRequestTaskListener<GetClientModeTabResponse>() {

			@Override
			public void onServerRequestTaskComplete(GetClientModeTabResponse response, String tag) {
				credentialsManager.setScheduleTabs(response.getMboTabs());
				countdown.countDown();
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String tag) {
				requestException = new ApplicationException(exception.getMessage(), requestException);
				countdown.countDown();
			}
		});
	}

	private void getMBOSiteClientAlerts() {
		if (asyncGetStudioBillingInfoRequiredRequest != null) {
			asyncGetStudioBillingInfoRequiredRequest.cancel();
		}
		asyncGetStudioBillingInfoRequiredRequest = new AsyncGetStudioBillingInfoRequiredRequest(TAG, credentialsManager);
		asyncGetStudioBillingInfoRequiredRequest
				.execute(new AsyncServerRequestTask.ServerRequestTaskListener<GetStudioBillingInfoRequiredResponse>() {

					@Override
					public void onServerRequestTaskComplete(GetStudioBillingInfoRequiredResponse response, String tag) {
						// Copies the alerts into a new list before storing them.
						credentialsManager.setClientAlerts(new ArrayList<>(response.getClientAlerts()));
						countdown.countDown();
					}

					@Override
					public void onServerRequestTaskError(Exception exception, String tag) {
						requestException = new ApplicationException(exception.getMessage(), requestException);
						countdown.countDown();
					}
				});
	}

	/**
	 * Joins the request callbacks and the listener. A background thread blocks on the latch, and
	 * the result is then handed to the Handler's thread.
	 */
	private void waitForOtherThreads() {

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Returns after at most ten seconds even if not all replies have arrived. The
					// boolean result is not checked, so a timeout is reported from whatever state
					// the callbacks left.
					countdown.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					requestException = new ApplicationException(e.getMessage(), requestException);
				}

				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (listener != null) {
							// Errors take precedence, so a site change that also had a failed
							// request is reported as an error.
							if (requestException != null) {
								listener.locationInfoRequestFinishedWithErrors(requestException);
							} else if (requestLogin) {
								listener.locationInfoRequestForUserValidation(credentialsManager);
								requestLogin = false;
							} else {
								listener.locationInfoRequestFinished(credentialsManager);
							}
						}
					}
				});
			}
		});

		t.start();
	}
}
