/*
 * Builds, posts and removes the status-bar notification that prompts a check-in for a visit.
 * updateNotification chooses between showing and cancelling by NotificationType. showNotification
 * assembles the text, the sound, a quick check-in broadcast action and a tap intent that opens
 * SplashActivity with the visit. It also logs an analytics event and posts the notification under
 * an ID derived from the visit's hash. cancelNotification derives the same ID, so showing again
 * replaces the notification for that visit and cancelling removes it.
 */
package com.weldaza.fma.geofence;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;
import android.util.Log;

import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.util.DateFormatHelper;
import com.weldaza.fma.views.SplashActivity;
import com.flurry.android.FlurryAgent;

import java.text.DateFormat;
import java.util.Map;

public class NotificationFactory {

    public enum NotificationType {
        NEW_CHECKIN,            // Show notification prompting a check-in for an upcoming visit
        CHECKIN_SUCCEED,        // Successful check-in, the notification is cancelled
        CHECKIN_FAILED,         // Set notification for failed check-in, to prompt successive attempts
    }

    private static final String TAG = NotificationFactory.class.getSimpleName();

    // Used to identify our notification for updates
    public final static int NOTIFICATION_INTENT_ID = 12;

    // Extras key
    public static final String EXTRA_VISIT_CHECK_IN = "GeofenceAlarmReceiver.EXTRA_VISIT_CHECK_IN";

    // Status bar notification updating
    public static void updateNotification(Context context, Visit visit, NotificationType type) {
        // CHECKIN_SUCCEED reaches the default branch and removes the visit's notification; the
        // other two types show one.
        switch (type) {
            case NEW_CHECKIN:
            case CHECKIN_FAILED:
                showNotification(context, visit, type);
                break;
            default:
                cancelNotification(context, visit);
        }
    }

    public static void showNotification(Context context, Visit visit, NotificationType type) {
        // Any exception here is caught and logged only in debug builds, so a failure leaves no
        // notification and the caller is not told.
        try {
            DateFormat dateFormatter = DateFormatHelper.getSupportedTimeFormatter();
            // The visit name is parsed as HTML, so markup or entities in it show as plain text.
            String className = Html.fromHtml(visit.getName()).toString();
            String visitStartTime = dateFormatter.format(visit.getStartDateTime());
            String text = context.getString(R.string.geofence_notification_detail_class, className, visitStartTime);

            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
            String prefNotificationSound = context.getString(R.string.preference_key_notification_sound);
            // If no sound preference is stored, the default notification sound (the setting's
            // default value) is used.
            String strRingtonePreference = preference.getString(prefNotificationSound, Settings.System.DEFAULT_NOTIFICATION_URI.toString());
            Uri sound = Uri.parse(strRingtonePreference);

            // Quick checking option
            Intent quickCheckinIntent = new Intent(QuickCheckinReceiver.ACTION_QUICK_CHECKIN);
            quickCheckinIntent.putExtra(QuickCheckinReceiver.EXTRA_VISIT, visit);
            // FLAG_UPDATE_CURRENT refreshes the Visit extra when the same visit's notification is
            // shown again.
            PendingIntent quickCheckinPendingIntent = PendingIntent.getBroadcast(context, getNotificationID(visit), quickCheckinIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Only available for check fails or new check in
            String actionString = null;
            // Only NEW_CHECKIN and CHECKIN_FAILED get a button label. For any other type the label
            // stays null and no action button is added.
            if (type == NotificationType.CHECKIN_FAILED) {
                actionString = context.getString(R.string.geofence_notification_quick_checkin_retry);
            } else if (type == NotificationType.NEW_CHECKIN) {
                actionString = context.getString(R.string.geofence_notification_quick_checkin);
            }

            Intent resultIntent = new Intent(context, SplashActivity.class);
            // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP drops
            // any activities above an existing SplashActivity.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            resultIntent.putExtra(NotificationFactory.EXTRA_VISIT_CHECK_IN, visit);

            TaskStackBuilder stackBuilder  = TaskStackBuilder.create(context);
            // Adds the declared parent activities of SplashActivity, so Back from it follows the
            // manifest hierarchy.
            stackBuilder.addParentStack(SplashActivity.class);
            stackBuilder.addNextIntent(resultIntent);

            // With FLAG_UPDATE_CURRENT, an existing intent with this request code gets this
            // visit's extras. FLAG_IMMUTABLE keeps other apps from filling in the intent.
            PendingIntent pIntent = stackBuilder.getPendingIntent(getNotificationID(visit), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            String notificationTitle = context.getString(R.string.app_name);

            //Set Content
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(notificationTitle)
                    .setContentText(text)
                    .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                    .setSound(sound)
                    .setAutoCancel(true)
                    .setContentIntent(pIntent);

            if(actionString != null){
                builder.addAction(0, actionString, quickCheckinPendingIntent);
            }

            // The map comes from the Application and gets ClientID and ActionType entries before
            // the event is logged.
            Map<String, String> parameters = ((Application) context.getApplicationContext()).getFlurryParameters();
            CredentialsManager credentialsManager = CredentialsManager.getInstance(context);

            // This fallback is used when there is no credentials manager or no client ID.
            String client = "Annonymous";
            if(credentialsManager != null && credentialsManager.getClientId()!= null){
                client = credentialsManager.getClientId();
            }

            parameters.put("ClientID", client);
            parameters.put("ActionType", type.name());

            FlurryAgent.logEvent("GeofenceNotificationReceived", parameters);

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting with an ID that is already showing replaces that notification instead of
            // adding another.
            mNotificationManager.notify(getNotificationID(visit), builder.build());
        }
        catch(Exception e){
            if (LogConstants.DEBUG){
                Log.e(TAG, "Geofence Alarm Notification failed: " + e);
            }
        }
    }

    public static void cancelNotification(Context context, Visit visit) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(getNotificationID(visit));
    }

    private static int getNotificationID(Visit visit) {
        // The offset is one more than the alarm offset, so for the same visit this ID is the alarm
        // request code plus one. The int addition wraps on overflow.
        return NOTIFICATION_INTENT_ID + visit.hashCode();
    }

    public static void cancelAllNotification(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification this app has posted, not only the one for a single visit.
        mNotificationManager.cancelAll();
    }
}
