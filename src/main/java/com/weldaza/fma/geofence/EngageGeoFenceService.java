/*
 * Reacts to geofence transitions delivered to an intent service. On an enter event for a logged-in
 * user, it fetches today's visits for the client synchronously. It then registers an alarm through
 * GeofenceAlarmReceiver for each non-appointment visit that starts within two hours and is not yet
 * signed in. On an exit event it unregisters those alarms, and an event carrying an error is only
 * logged.
 */
package com.weldaza.fma.geofence;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncGetVisitsRequest;
import com.weldaza.fma.server.api.xml.helpers.VisitsFilter;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class EngageGeoFenceService extends IntentService {

	private static final String TAG = EngageGeoFenceService.class.getSimpleName();
	/**
	 * 2 × 60 × 60 × 1000 = 7,200,000 ms, which fits in an int.
	 */
	private static final int VISIT_MILLIS_BEFORE_STARTS = 2 * 60 *60 * 1000; // 2 hours

	private AsyncGetVisitsRequest mGetVisitsRequest;

	public EngageGeoFenceService() {
		super(EngageGeoFenceService.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * When the user enters a geofence it will trigger this intent service
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		GeofencingEvent geoFenceEvent = GeofencingEvent.fromIntent(intent);

		// An event with an error is logged with its code and not processed further.
		if(geoFenceEvent.hasError()) {
			int errorCode = geoFenceEvent.getErrorCode();
			Log.e(TAG, "Location Services error: " + errorCode);
		} else {
			int transitionType = geoFenceEvent.getGeofenceTransition();
			List<Geofence> triggeringGeofences = geoFenceEvent.getTriggeringGeofences(); 
			if (Geofence.GEOFENCE_TRANSITION_ENTER == transitionType) {
				if (LogConstants.DEBUG) {
					Log.d("GEOFENCE", "Entering for geofences = "+ triggeringGeofences);
				}
				CredentialsManager credMgr = CredentialsManager.getInstance(this);
				// Anonymous users get no visit lookup and no alarms.
				if(!credMgr.isAnonymousUser()){
					final String clientID = credMgr.getClientId();
					Date today = Calendar.getInstance().getTime();
					// Today is passed as both the start and end date, so the lookup covers the
					// current day only.
					mGetVisitsRequest = new AsyncGetVisitsRequest(TAG, credMgr, clientID, today, today);
					AsyncServerRequestTask.ServerRequestTaskListener<GetVisitsResponse> listener = new AsyncServerRequestTask.ServerRequestTaskListener<GetVisitsResponse>() {
				
						@Override
						public void onServerRequestTaskComplete(
								GetVisitsResponse response, String tag) {
							// A failed or empty response registers nothing.
							if (response.isSuccess() && response.getVisits().size() > 0) {

								ArrayList<Visit> visits = new ArrayList<Visit>(response.getVisits());
								// Sorting by date registers the alarms in start order.
								Collections.sort(visits, GetVisitsResponse.getVisitComparatorByDate());
								Date nowDateTime = Calendar.getInstance().getTime();
								for(Visit visit : visits){
									if(!VisitsFilter.isAppointment(visit)) {
										// Example: now 13:30, visit at 15:00 → difference
										// 5,400,000 ≤ 7,200,000, so an alarm is set. A visit that
										// has already started gives a negative difference and also
										// qualifies, unless the user has signed in.
										Date visitDateTime = visit.getStartDateTime();
										// Schedule an alarm only if the visit starts within x hours and hasn't been signed into already
										if (visitDateTime != null
												&& (visitDateTime.getTime() - nowDateTime.getTime()) <= VISIT_MILLIS_BEFORE_STARTS 
												&& (visit.getSignedIn() == null || !visit.getSignedIn())) {
											GeofenceAlarmReceiver.registerAlarm(EngageGeoFenceService.this, visit);
										}
									}
								}
							}
						}
				
						@Override
						public void onServerRequestTaskError(Exception exception,
								String tag) {
							if (LogConstants.DEBUG) {
								Log.d(TAG, "GetClientSchedule failed: "+ exception);
							}
						}
					};
					// The service stops once onHandleIntent returns, so the visits are fetched on its
					// worker thread here and the alarms registered before that.
					try {
						listener.onServerRequestTaskComplete(mGetVisitsRequest.syncExecute(), TAG);
					} catch (Exception e) {
						// Any failure of the synchronous fetch goes to the error path, which only
						// logs in debug builds.
						listener.onServerRequestTaskError(e, TAG);
					}
				}
			} else if (Geofence.GEOFENCE_TRANSITION_EXIT == transitionType) {
				if (LogConstants.DEBUG) {
					Log.d("GEOFENCE", "Exit the area");
				}
				// If the geofence was exited, repeat alarm does not have to be set
				GeofenceAlarmReceiver.unregisterAlarms(this);
			}
		}
	}
}
