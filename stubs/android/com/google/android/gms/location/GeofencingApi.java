// Stand-in for the device's Google Play services (not part of the app): only the members the app calls.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/** Keeps the fences it is given; a test reads them with getGeofences(). */
public class GeofencingApi {
    private final List<Geofence> fences = new ArrayList<Geofence>();

    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> geofences, PendingIntent pendingIntent) {
        fences.addAll(geofences);
        return new PendingResult<Status>(Status.SUCCESS);
    }

    /**
     * Clears all fences, not only those of this intent.
     */
    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        fences.clear();
        return new PendingResult<Status>(Status.SUCCESS);
    }

    public synchronized List<Geofence> getGeofences() {
        return new ArrayList<Geofence>(fences);
    }
}
