// Stand-in for the device's Google Play services (not part of the app): only the members the app calls.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Logger logger = new Logger();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * Ignores configResId, unlike Play services.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
