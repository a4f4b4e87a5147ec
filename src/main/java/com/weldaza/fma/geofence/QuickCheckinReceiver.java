/*
 * Reads the Visit from EXTRA_VISIT, sends the check-in request with the process's
 * CredentialsManager, and turns the outcome into a notification type for NotificationFactory. Both
 * the response path and the error path update the notification.
 */
package com.weldaza.fma.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncCheckInClientRequest;

/**
 * The notification's quick check-in action: signs the client into the visit on the server, then
 * cancels the notification or shows it again with the retry action.
 */
public class QuickCheckinReceiver extends BroadcastReceiver {
    private static final String TAG = QuickCheckinReceiver.class.getSimpleName();

    /**
     * Broadcasts with this action are expected to carry the Visit under EXTRA_VISIT.
     */
    public static final String ACTION_QUICK_CHECKIN = "com.weldaza.fma.QUICK_CHECKIN";

    public static final String EXTRA_VISIT = "QuickCheckinReceiver.EXTRA_VISIT";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The callbacks use the application context because they may run after onReceive has
        // returned.
        final Context appContext = context.getApplicationContext();
        final Visit visit = (Visit) intent.getSerializableExtra(EXTRA_VISIT);

        new AsyncCheckInClientRequest(TAG, CredentialsManager.getInstance(appContext), visit)
                .execute(new AsyncServerRequestTask.ServerRequestTaskListener<BaseMindBodyResponse>() {
            @Override
            public void onServerRequestTaskComplete(BaseMindBodyResponse response, String tag) {
                // Status "Success" gives CHECKIN_SUCCEED; any other status, null included, gives
                // CHECKIN_FAILED.
                NotificationFactory.updateNotification(appContext, visit, response.isSuccess()
                        ? NotificationFactory.NotificationType.CHECKIN_SUCCEED : NotificationFactory.NotificationType.CHECKIN_FAILED);
            }

            @Override
            public void onServerRequestTaskError(Exception exception, String tag) {
                // Logged only when LogConstants.DEBUG is set; the notification is updated either
                // way.
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "Quick check-in failed: " + exception);
                }
                NotificationFactory.updateNotification(appContext, visit, NotificationFactory.NotificationType.CHECKIN_FAILED);
            }
        });
    }
}
