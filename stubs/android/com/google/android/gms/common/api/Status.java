// Stand-in for the device's Google Play services (not part of the app): only the members the app calls.
package com.google.android.gms.common.api;

public class Status {
    public static final Status SUCCESS = new Status();

    @Override
    public String toString() {
        return "Status{SUCCESS}";
    }
}
