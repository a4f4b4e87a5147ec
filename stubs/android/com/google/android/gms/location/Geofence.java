// Stand-in for the device's Google Play services (not part of the app): only the members the app calls.
package com.google.android.gms.location;

public class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final long NEVER_EXPIRE = -1L;

    private String requestId;
    private double latitude, longitude;
    private float radius;

    public String getRequestId() {
        return requestId;
    }

    @Override
    public String toString() {
        return "Geofence[" + requestId + " " + latitude + "," + longitude + " " + radius + "m]";
    }

    public static class Builder {
        private final Geofence fence = new Geofence();

        public Builder setRequestId(String requestId) {
            fence.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radiusMeters) {
            fence.latitude = latitude;
            fence.longitude = longitude;
            fence.radius = radiusMeters;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        /**
         * No checks here; the library's build() throws IllegalArgumentException when request id,
         * region or transition types are unset.
         */
        public Geofence build() {
            return fence;
        }
    }
}
