package com.weldaza.fma.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.Location;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

public class EngageGeoFence implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		ResultCallback<Status> {

	/**
	 * Studio proximity radius in meters
	 */
	private static final float STUDIO_PROXIMITY_RADIUS_METERS = 50.0f;


	/**
	 * Request code of the pending intent that starts the geofence service
	 */
	private static final int REQUEST_CODE_GEO_FENCE_SERVICE = 170;

	/**
	 * Single shared instance. Every getInstance call replaces the stored context with the
	 * caller's.
	 */
	private static EngageGeoFence instance;
	private Context mContext;
	private GoogleApiClient mGoogleApiClient;
	private List<Geofence> mGeofenceList;
	private PendingIntent pendingIntent;

	private EngageGeoFence(Context context) {
		mContext = context;

		mGoogleApiClient = new GoogleApiClient.Builder(context)
														.addApi(LocationServices.API)
														.addConnectionCallbacks(this)
														.addOnConnectionFailedListener(this)
														.build();
	}

	public static EngageGeoFence getInstance(Context context) {
		if(instance == null)
			instance = new EngageGeoFence(context);
		instance.mContext = context;
		return instance;
	}

	/**
	 * Subscribe to geo fence notifications for the locations 
	 * @param locations List of locations subscribe to
	 */
	public void subscribeLocations(List<Location> locations) {

		// Make sure google play services are available
		if(!isGooglePlayServicesAvailable()) {
			return;
		}

		// A new list is built on every subscribe. The fences already added to the client are not
		// removed here.
		mGeofenceList = new ArrayList<Geofence>();
		setupGeoFences(locations);
		// The client connects only when at least one location has coordinates. onConnected then
		// registers whatever the current list holds, at once when the client is already connected.
		if(!mGeofenceList.isEmpty()) {
			if(!mGoogleApiClient.isConnected())
				mGoogleApiClient.connect();
			else
				onConnected(null);
		}
	}

	/**
	 * Populate the list of fences
	 * @param locations
	 */
	private void setupGeoFences(List<Location> locations) {
		// Locations without both latitude and longitude are skipped.
		for(Location location : locations) {
			//Only create a fence if a value exists
			if(location.getLatitude() != null && location.getLongitude() != null)
				mGeofenceList.add(getGeofenceFromLocation(location));
		}
	}

	/**
	 * Helper method to get a {@link Geofence} from a studio {@link Location}
	 * @param location The {@link Location} instance
	 * @return {@link Geofence} object for the specified Location
	 */
	public Geofence getGeofenceFromLocation(Location location) {

		CredentialsManager credMgr = CredentialsManager.getInstance(mContext);

		// Defaults to 50 m unless the gym settings give a self check-in radius, which is then used
		// as whole meters.
		float geofenceRadius = STUDIO_PROXIMITY_RADIUS_METERS;

		if(credMgr.getGymInfo() != null && credMgr.getGymInfo().getSettings() != null) {
			Integer radius = credMgr.getGymInfo().getSettings().getSelfCheckinRadius();

			if(radius != null) {
				geofenceRadius = credMgr.getGymInfo().getSettings().getSelfCheckinRadius();
			}
		}

		return new Geofence.Builder()
		.setRequestId(getLocationIdentifier(location))
		.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
		.setCircularRegion(
				location.getLatitude()
				, location.getLongitude()
				, geofenceRadius
				)
		.setExpirationDuration(Geofence.NEVER_EXPIRE)
		.build();
	}

	/**
	 * Helper method to get the ID for the specified {@link Location}.
	 * @param location The {@link Location} instance
	 * @return The ID as a string
	 */
	public String getLocationIdentifier(Location location) {
		Integer locationID = location.getId();
		Integer siteID = location.getSiteId();
		// The request ID takes the form "id-siteId", for example 12 and 3 give "12-3". It must
		// stay unique for each fence.
		return String.format("%1$d-%2$d", locationID, siteID);
	}

	/**
	 * Remove any geo fences that have been added to the client
	 */
	public void removeGeofence() {
		// Does nothing when not connected. The client is disconnected right after the removal
		// request is queued, without waiting for onResult.
		if(mGoogleApiClient.isConnected()) {
			LocationServices.GeofencingApi.removeGeofences(
					mGoogleApiClient,                
					getGeofencePendingIntent()
					).setResultCallback(this);   
			mGoogleApiClient.disconnect();
		}		
	}
	
	public void removeGeofenceAndWait() {
		// Holds the client's monitor and waits up to 5 seconds. Nothing shown calls notify, so
		// this waits the full timeout unless interrupted.
		synchronized (mGoogleApiClient) {
			try {
				removeGeofence();
				mGoogleApiClient.wait(5000);
			} catch (InterruptedException e) {
				Log.e(getClass().getSimpleName(), "Error waiting for thread", e);
			}
		}
		
	}

	/**
	 * The same PendingIntent is cached and reused, so removal targets the same intent that was
	 * used to add the fences.
	 */
	private PendingIntent getGeofencePendingIntent() {
		if(pendingIntent != null)
			return pendingIntent;
		
		Intent intent = new Intent(mContext, EngageGeoFenceService.class);
		pendingIntent = PendingIntent.getService(mContext, REQUEST_CODE_GEO_FENCE_SERVICE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}

	@Override
	public void onConnected(Bundle bundle) {
		PendingResult<Status> res = LocationServices.GeofencingApi.addGeofences(
				mGoogleApiClient,
				mGeofenceList,
				getGeofencePendingIntent());
		if (LogConstants.DEBUG) {
			Log.d("GEOFENCE", "onConnected "+ res);
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		if (LogConstants.DEBUG) {
			Log.d("GEOFENCE", "onConnectionSuspended "+ cause);
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		if (LogConstants.DEBUG) {
			Log.d("GEOFENCE", "onConnectionFailed "+ connectionResult);
		}
	}

	@Override
	public void onResult(Status status) {
		if (LogConstants.DEBUG) {
			Log.d("GEOFENCE", "onResult "+ status);
		}
	}

	/**
	 * Check if the device supports google play services
	 */
	private boolean isGooglePlayServicesAvailable() {
		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
		if (ConnectionResult.SUCCESS == resultCode) {
			return true;
		} else {			
			return false;
		}
	}
}
