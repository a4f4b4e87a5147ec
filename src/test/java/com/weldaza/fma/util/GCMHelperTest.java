/*
 * Runs GCMHelper's registration flow against the StandInServer after GeofenceJobsTest.login.
 * Registering stores the id from GoogleCloudMessaging once the server took it, unregistering
 * removes it there and clears the stored value, notifications switched off block registration
 * unless forced, and a missing stored gym id stops it with a logged message.
 */
package com.weldaza.fma.util;

import static com.weldaza.fma.views.CoreTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.weldaza.fma.R;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.geofence.GeofenceJobsTest;
import com.weldaza.fma.server.api.json.AsyncGcmUnRegisterDeviceRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GCMHelperTest {

	@Test
	public void registerSendsIdToServerAndStoresItUnregisterRemovesIt() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		GeofenceJobsTest.login(app);
		Activity activity = Robolectric.setupActivity(Activity.class);
		String key = app.getString(R.string.preference_key_notification);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// registerDevice is expected to store this same id.
		String regId = GoogleCloudMessaging.getInstance(app).register(ApplicationConstants.GCM_PROJECT_ID);

		// notifications on (the default): stored once the stand-in took it; unregisterDevice removes it there and clears it
		GCMHelper.registerDevice(activity, "100001", false);
		waitFor(() -> regId.equals(GCMHelper.getRegistrationId(app)));
		// ... even once the stored id has expired
		SharedPreferences gcmPrefs = app.getSharedPreferences("FMAPref", Context.MODE_PRIVATE);
		// Writes straight into "FMAPref", the file holding the registration data.
		gcmPrefs.edit().putLong("onServerExpirationTimeMs", 0).commit();
		GCMHelper.unregisterDevice(app);
		// The stored id ends up as an empty string rather than being removed.
		waitFor(() -> "".equals(gcmPrefs.getString(GCMHelper.PROPERTY_REG_ID, null)));
		// Unregistering the same id again gives false, so the server no longer holds it.
		assertFalse(AsyncGcmUnRegisterDeviceRequest.getAsyncGcmUnRegisterDeviceRequest("t", "1", regId).syncExecute());

		// notifications off: nothing unless forced
		prefs.edit().putBoolean(key, false).commit();
		GCMHelper.registerDevice(activity, "100001", false);
		// The sleep and idle let any background registration finish, so the empty id shows none
		// happened.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", GCMHelper.getRegistrationId(app));
		GCMHelper.registerDevice(activity, "100001", true);
		waitFor(() -> regId.equals(GCMHelper.getRegistrationId(app)));

		// no stored gym id: nothing is sent
		app.getSharedPreferences("FitnessPref", Context.MODE_PRIVATE).edit().remove("gymId").commit();
		GCMHelper.registerDevice(activity, "100001", true);
		// The expected line is logged with GCMHelper's full class name as the tag.
		waitFor(() -> ShadowLog.getLogsForTag(GCMHelper.class.getName()).stream()
				.anyMatch(log -> log.msg.equals("Registration incomplete: Missing GymID")));
	}
}
