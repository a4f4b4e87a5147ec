// Stand-in for the device's Google Play services (not part of the app): only the members the app calls.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

/** register() returns a made-up registration id at once. */
public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) instance = new GoogleCloudMessaging();
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        return "standin-registration-" + senderIds[0];
    }
}
