// Stand-in for the device's Google Play services (not part of the app): only the members the app calls.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/** Read from the intent extras below, the way a test (standing for the device) delivers a transition. */
public class GeofencingEvent {
    public static final String EXTRA_TRANSITION = "GeofencingEvent.EXTRA_TRANSITION";
    public static final String EXTRA_REQUEST_IDS = "GeofencingEvent.EXTRA_REQUEST_IDS";
    public static final String EXTRA_ERROR_CODE = "GeofencingEvent.EXTRA_ERROR_CODE";

    private int errorCode;
    private int transition;
    private final List<Geofence> triggering = new ArrayList<Geofence>();

    public static GeofencingEvent fromIntent(Intent intent) {
        GeofencingEvent event = new GeofencingEvent();
        event.errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        event.transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        String[] ids = intent.getStringArrayExtra(EXTRA_REQUEST_IDS);
        if (ids != null) {
            for (String id : ids) event.triggering.add(new Geofence.Builder().setRequestId(id).build());
        }
        return event;
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggering;
    }
}
