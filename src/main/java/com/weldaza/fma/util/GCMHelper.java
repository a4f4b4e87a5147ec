package com.weldaza.fma.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.json.AsyncGcmRegisterDeviceRequest;
import com.weldaza.fma.server.api.json.AsyncGcmUnRegisterDeviceRequest;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Map;

/**
 * Registers the current Android device with Google Cloud Messaging (GCM) using Google Play
 * Services and with the application server, and unregisters it again. Use getRegistrationId
 * to retrieve the currently stored registration id.
 */
public class GCMHelper {

    private static final String TAG = GCMHelper.class.getName();

    public static final String EXTRA_MESSAGE = "com.weldaza.fma.GCM.EXTRA_MESSAGE";
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME =
            "onServerExpirationTimeMs";
    public static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7;

    /**
     * Registers the device in the background if notifications are enabled in the settings,
     * or if the registration is forced.
     *
     * @param context the activity invoking the registration of the device.
     * @param clientID the clientID of the user logging in. Used on the server to link the GCM
     * registration to the current user.
     * @param forceRegister register the device even if notifications are disabled in the settings.
     */
    public static void registerDevice(Activity context, String clientID, boolean forceRegister) {

        // Ensures preference defaults exist on first run; false keeps values the user already set.
        PreferenceManager.setDefaultValues(context, R.xml.activity_settings, false);
        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The notification setting defaults to enabled when not yet stored.
        boolean isNotificationEnabled = appPreferences.getBoolean(
                context.getString(R.string.preference_key_notification), true);

        if (LogConstants.DEBUG) {
            Log.d(TAG, "RegisterDevice: [ " +
                    context.getClass().getSimpleName() + ": " + clientID + ", " + String
                    .valueOf(forceRegister) + " ], [ " + "notificationEnabled=" + String
                    .valueOf(isNotificationEnabled) + "]");
        }

        // forceRegister bypasses only the setting; without a stored gymId the server step is still
        // skipped.
        if (isNotificationEnabled || forceRegister) {
            registerBackground(context, clientID);
        }
    }

    /**
     * Unregisters the device from the server if notifications are enabled in the settings.
     * On success the stored GCM registration id is cleared.
     *
     * @param context context.
     */
    public static void unregisterDevice(final Context context) {

        // Call setDefaultValues so the settings exist the very first time
        PreferenceManager.setDefaultValues(context, R.xml.activity_settings, false);
        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        boolean isNotificationEnabled = appPreferences.getBoolean(
                context.getString(R.string.preference_key_notification), true);

        // With notifications disabled no server call is made and the stored id is kept.
        if (isNotificationEnabled) {
            SharedPreferences prefs =
                    context.getSharedPreferences("FitnessPref",
                            Context.MODE_PRIVATE);
            String gymId = prefs.getString("gymId", "");
            // Passes the stored id even when getRegistrationId treats it as expired or from another
            // app version, since the server still holds it.
            AsyncGcmUnRegisterDeviceRequest req =
                    AsyncGcmUnRegisterDeviceRequest.getAsyncGcmUnRegisterDeviceRequest("GCMUnRegistrationDevice", gymId, getGCMPreferences
                            (context).getString(PROPERTY_REG_ID, ""));

            // The local id is cleared only on server success; on error it stays stored so a later
            // attempt can use it.
            req.execute(new AsyncServerRequestTask.ServerRequestTaskListener<Boolean>() {
                @Override
                public void onServerRequestTaskComplete(Boolean response, String taskTag) {
                    if (LogConstants.DEBUG) {
                        Log.d(TAG, "Server unregistration complete:  " + response);
                    }
                    // Once unregistered with the server, remove the id from local storage
                    setRegistrationId(context, "");
                }

                @Override
                public void onServerRequestTaskError(Exception exception, String taskTag) {
                    if (LogConstants.DEBUG) {
                        Log.d(TAG, "Server unregistration fail:  " + exception.getMessage
                                ());
                    }
                }
            });

        }
    }

    /**
     * @return application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private static SharedPreferences getGCMPreferences(Context context) {

        // GCM state lives in "FMAPref", separate from "FitnessPref" where gymId is read.
        return context.getSharedPreferences("FMAPref",
                Context.MODE_PRIVATE);
    }

    /**
     * @param context is the application's context
     * @param clientID is the server client id associated with the user.
     */
    private static void registerBackground(final Context context, final String clientID) {
        // gcm.register does blocking network I/O, so it must run off the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {

                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                    String regid = gcm.register(ApplicationConstants.GCM_PROJECT_ID);
                    msg = "Device registered, registration id=" + regid;

                    SharedPreferences prefs =
                            context.getSharedPreferences("FitnessPref",
                                    Context.MODE_PRIVATE);

                    String gymId = prefs.getString("gymId", "");
                    // Without a gym the GCM id is obtained but neither sent to the server nor
                    // stored, so the next registration starts over.
                    if (gymId == null || "".equals(gymId)) {
                        if (LogConstants.DEBUG) {
                            Log.d(TAG, "Registration incomplete: Missing GymID");
                        }
                    } else {

                        AsyncGcmRegisterDeviceRequest req =
                                AsyncGcmRegisterDeviceRequest.getAsyncGcmRegisterDeviceRequest("GCMRegistrationDevice", gymId, clientID, regid);
                        final String registrationID = regid;
                        req.execute(new AsyncServerRequestTask.ServerRequestTaskListener<Boolean>() {
                            @Override
                            public void onServerRequestTaskComplete(Boolean response, String taskTag) {
                                if (LogConstants.DEBUG) {
                                    Log.d(TAG, "server registration complete:  " + response);
                                }
                                // The id is saved only after the server accepts it, which is what
                                // makes an expired or missing value trigger re-registration.
                                setRegistrationId(context, registrationID);
                            }

                            @Override
                            public void onServerRequestTaskError(Exception exception, String taskTag) {
                                if (LogConstants.DEBUG) {
                                    Log.d(TAG, "server registration fail:  " + exception.getMessage());
                                }
                            }
                        });
                    }
                } catch (IOException ex) {
                    // Only IOException from GCM is caught; other exceptions propagate out of the
                    // background task.
                    Log.e(TAG, "server registration fail:  " + ex.getMessage(), ex);
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }

    /**
     * Retrieves the id that the device was registered with.
     * Only a registration for a single user is supported.
     * @param context this is the android application context.
     * @return the registration id of this device, or an empty string if there is no valid registration.
     */
    public static String getRegistrationId(Context context) {
        SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        // An empty stored id means not registered.
        if (registrationId.length() == 0) {
            if (LogConstants.DEBUG) {
                Log.d(TAG, "Registration not found.");
            }
            return "";
        }
        // Check if app was updated; if so, it must clear the registration id
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = GCMHelper.getAppVersion(context);
        // An id is treated as absent once the app version changes or seven days pass since it was
        // stored; the value stays in preferences.
        if (registeredVersion != currentVersion || isRegistrationExpired(context)) {
            if (LogConstants.DEBUG) {
                Log.v(TAG, "App version changed or registration expired.");
            }
            return "";
        }
        return registrationId;
    }

    /**
     * Checks if the registration has expired.
     *
     * <p>To avoid the scenario where the device sends the registration to the
     * server but the server fails to get it, the app stores the time
     * the registration will expire and will force a new registration when it
     * expires.
     *
     * @return true if the registration has expired.
     */
    private static boolean isRegistrationExpired(Context context) {
        SharedPreferences prefs = getGCMPreferences(context);
        long expirationTime =
                prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
        // A missing expiry defaults to -1, which is always in the past, so it counts as expired.
        return System.currentTimeMillis() > expirationTime;
    }

    /**
     * Stores the registration id, app version code, and expiration time in the
     * application's {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration id
     */
    private static void
            setRegistrationId(Context context, String regId) {
        SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = GCMHelper.getAppVersion(context);
        if (LogConstants.DEBUG) {
            Log.d(TAG, "Saving regId on app version " + appVersion);
        }
        // Requires the application context to be this app's Application class or the cast throws.
        // Also fires on unregister, since that path stores "".
        Map<String, String> parameters = ((Application) context.getApplicationContext())
                  .getFlurryParameters();
        FlurryAgent.logEvent("Device Registered for GCM", parameters);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // Expiry is seven days ahead: 1000 * 3600 * 24 * 7 = 604,800,000 ms, which fits in int
        // before widening.
        long expirationTime =
                System.currentTimeMillis() + GCMHelper.REGISTRATION_EXPIRY_TIME_MS;
        if (LogConstants.DEBUG) {
            Log.d(TAG, "Setting registration expiry time to " +
                    new Timestamp(expirationTime));
        }
        editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);
        // commit writes synchronously, so these values are persisted before the method returns.
        editor.commit();
    }
}
