// Stand-in for the device's Google Play services (not part of the app): only the members the app calls.
package com.google.android.gms.common.api;

/** The result is ready at once; the callback hears it on the main looper. */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        GoogleApiClient.main().post(new Runnable() {
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
