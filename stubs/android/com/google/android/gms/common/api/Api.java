// Stand-in for the device's Google Play services (not part of the app): only the members the app calls.
package com.google.android.gms.common.api;

public class Api {
}
