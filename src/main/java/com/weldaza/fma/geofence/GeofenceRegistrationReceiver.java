/*
 * Re-registers geofences for the signed-in member's gym locations when a registration broadcast
 * arrives. onReceive skips anonymous users and users without gym credentials. It uses the
 * locations cached in CredentialsManager when there are any, and otherwise fetches them from the
 * server, caches the result and then registers them. Registration happens only when geofencing is
 * enabled, on a new thread that first removes the old geofences and then subscribes the locations.
 */
package com.weldaza.fma.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.weldaza.fma.Application;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.GetLocationsResponse;
import com.weldaza.fma.model.Location;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncGetLocationsRequest;

import java.util.ArrayList;
import java.util.List;

public class GeofenceRegistrationReceiver extends BroadcastReceiver {
    private final static String TAG = GeofenceRegistrationReceiver.class.getSimpleName();

    public static final String ACTION_GEOFENCE_REGISTER = Application.PACKAGE_NAME + ".GEOFENCE_REGISTER";

    /**
     * Holds the in-flight locations request so a new fetch cancels it first; it is cleared on
     * completion or error.
     */
    private AsyncGetLocationsRequest mAsyncGetLocationsRequest;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (LogConstants.DEBUG) {
            Log.d("GEOFENCE", "Received Registration intent! " + intent);
        }

        CredentialsManager credentialsManager = CredentialsManager.getInstance(context.getApplicationContext());
        if (!credentialsManager.isAnonymousUser() && credentialsManager.getGymCredentials() != null) {
            List<Location> locations = credentialsManager.getLocations();
            // An empty cached list counts as missing, so if the server returned no locations it is
            // asked again on the next broadcast.
            if (locations == null || locations.size() == 0) {
                getLocationsFromServer(context, credentialsManager);
            }
            else {
                registerGeofence(context, locations);
            }
        }
    }

    public void registerGeofence(final Context context, final List<Location> locations) {
        CredentialsManager credMgr = CredentialsManager.getInstance(context);
        // When geofencing is disabled, the method returns without removing or adding any geofence.
        if (credMgr.isGeofenceEnabled()) {
            // Run on a background thread since the geofence removal blocks until it completes
            new Thread(new Runnable() {
                public void run() {
                    EngageGeoFence geoFence = EngageGeoFence.getInstance(context);

                    // Reset geofence state and wait for it to be completed before trying to add
                    geoFence.removeGeofenceAndWait();
                    geoFence.subscribeLocations(locations);
                }
            }).start();

        }
    }

    public void getLocationsFromServer(final Context context, final CredentialsManager credentialsManager) {
        if (mAsyncGetLocationsRequest != null) {
            mAsyncGetLocationsRequest.cancel();
        }

        mAsyncGetLocationsRequest = new AsyncGetLocationsRequest(TAG,
                credentialsManager);
        mAsyncGetLocationsRequest.execute(new AsyncServerRequestTask.ServerRequestTaskListener<GetLocationsResponse>() {

            @Override
            public void onServerRequestTaskComplete(GetLocationsResponse result, String tag) {
                mAsyncGetLocationsRequest = null;

                // Save the locations returned
                ArrayList<Location> locations = new ArrayList<Location>();
                // A null location list from the server is cached as an empty list, and
                // registration still runs with it.
                if (result.getLocations() != null) {
                    locations.addAll(result.getLocations());
                }
                credentialsManager.setLocations(locations);

                registerGeofence(context, locations);
            }

            @Override
            public void onServerRequestTaskError(Exception result, String tag) {
                // On error nothing is cached and nothing is registered, so the next broadcast
                // tries the server again.
                mAsyncGetLocationsRequest = null;
            }
        }

        );
    }
}
