/*
 * Schedules one-shot alarms that fire shortly before a visit starts and, when they fire, shows a
 * check-in notification for that visit. registerAlarm works out the trigger time from the gym's
 * allowance setting. It places the Visit inside a broadcast PendingIntent whose request code comes
 * from the visit's hash, and appends that code to a list kept in default shared preferences.
 * unregisterAlarms reads the same list to cancel each recorded alarm, then clears the list and all
 * of the app's notifications. onReceive takes the Visit back out of the fired intent and hands it
 * to NotificationFactory.
 */
package com.weldaza.fma.geofence;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.weldaza.fma.Application;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.util.ObjectSerializer;

import java.util.ArrayList;
import java.util.Calendar;

public class GeofenceAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = GeofenceAlarmReceiver.class.getSimpleName();

    // Notification Intent actions
    public static final String ACTION_GEOFENCE_ALARM = Application.PACKAGE_NAME + ".GEOFENCE_ALARM";

    // Alarm ids
    public static final int ALARM_END_ID = 10;
    public static final int ALARM_START_ID = 11;

    // Settings keys
    private static final String SAVED_ALARM_IDS = "GeofenceAlarmReceiver.SAVED_ALARM_IDS";

    // Extras keys when receiving PendingIntents
    private static final String EXTRA_VISIT_ALARM = "GeofenceAlarmReceiver.SAVED_ALARMS";

    // Default time allowance for us to trigger the alarm notification
    public static final int DEFAULT_TIME_ALLOWANCE = 10;

    /**
     * Nothing is registered when the visit has begun or its time is undecided. Example with an
     * allowance of 10: a visit at 10:00:00 registered at 9:52:30 is 450000 ms away, which is under
     * 600000, so the allowance drops to 7 and the alarm is set for 9:53:00. Registered at 9:30,
     * the same visit gets an alarm at 9:50:00.
     */
    public static void registerAlarm(Context context, Visit visit) {
        CredentialsManager credMgr = CredentialsManager.getInstance(context);

        //Get the allowance value from the gym's setting
        // Put the default value in case we failed to get valid settings
        int geofenceTimeAllowance = DEFAULT_TIME_ALLOWANCE;
        // A missing gym info, settings object or minute value leaves the default of 10 minutes in
        // place.
        if(credMgr.getGymInfo() != null && credMgr.getGymInfo().getSettings() != null) {
            Integer time = credMgr.getGymInfo().getSettings().getSelfCheckinAlarmMin();
            if(time != null) {
                geofenceTimeAllowance = time;
            }
        }

        Calendar calendar = Calendar.getInstance();
        Calendar visitCalendar = Calendar.getInstance();
        visitCalendar.setTime(visit.getStartDateTime());

        // Dont schedule an alarm if the visit is already started OR its time is TBD
        if (calendar.after(visitCalendar) || visit.isVisitTimeTBD()) {
            return;
        }

        // Set the alarm time to be the start time subtracted by our allowance
        // or subtract the remaining time we have from now until start time
        long diffMinutes = visitCalendar.getTimeInMillis() - calendar.getTimeInMillis();
        // The difference is in milliseconds, and the division truncates to whole minutes, so 90
        // seconds left gives an allowance of 1.
        if (diffMinutes < 60 * 1000 * geofenceTimeAllowance) {
            // If time is less than then allowance, set allowance to the amount of remaining time
            geofenceTimeAllowance = (int) (diffMinutes / (60 * 1000));
        }

        if (LogConstants.DEBUG) {
            Log.d(TAG, String.format("Geofence Alarm setting alarm before %1$d minutes", geofenceTimeAllowance));
        }

        visitCalendar.add(Calendar.MINUTE, -geofenceTimeAllowance);
        // Clearing seconds and milliseconds can move the trigger up to a minute earlier than start
        // minus allowance.
        visitCalendar.set(Calendar.SECOND, 0);
        visitCalendar.set(Calendar.MILLISECOND, 0);

        Intent geofenceAlarmIntent = new Intent(ACTION_GEOFENCE_ALARM);
        geofenceAlarmIntent.putExtra(EXTRA_VISIT_ALARM, visit);

        // The request code ties the PendingIntent to this visit. Visits with the same hashCode
        // share a code, so registering again with FLAG_UPDATE_CURRENT replaces the extras of the
        // existing intent. The int addition wraps on overflow.
        int alarmID = ALARM_START_ID + visit.hashCode();

        // Schedule the alarm
        PendingIntent localPendingIntent = PendingIntent.getBroadcast(context, alarmID, geofenceAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        ArrayList<Integer> alarmIDs = loadAlarmIDs(context);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device; an alarm that comes due while the device sleeps is
        // delivered when it next wakes.
        alarmManager.set(AlarmManager.RTC, visitCalendar.getTimeInMillis(), localPendingIntent);

        // Add our pending alarm to the list
        alarmIDs.add(alarmID);
        saveAlarmIDs(context, alarmIDs);

        if (LogConstants.DEBUG) {
            Log.d(TAG, String.format("Geofence Alarm (%1$d) registered for %2$s", alarmID, visitCalendar));
        }
    }

    /**
     * Cancels only the alarms recorded in the saved list. The list is cleared afterwards, so a
     * second call finds nothing to cancel.
     */
    public static void unregisterAlarms(Context context) {
        ArrayList<Integer> alarmIDs = loadAlarmIDs(context);

        // Unregister the specific alarm
        for (Integer alarmID : alarmIDs) {
            unregisterAlarm(context, alarmID);
        }

        // Empty our pending intent list
        saveAlarmIDs(context, null);

        // Removes every notification this app has posted, not only those for geofence visits.
        NotificationFactory.cancelAllNotification(context);
    }

    private static void unregisterAlarm(Context context, Integer alarmID) {
        // The intent carries no Visit extra, but intent matching for PendingIntents and
        // AlarmManager.cancel compares action and request code and ignores extras, so this still
        // targets the alarm that registerAlarm set.
        PendingIntent localPendingIntent = PendingIntent.getBroadcast(context,
                alarmID,
                new Intent(ACTION_GEOFENCE_ALARM),
                PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(localPendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (LogConstants.DEBUG) {
            Log.d(TAG, "Alarm received with Intent=" + intent);
        }

        // Only the geofence alarm action leads to a notification; the Visit extra is what
        // registerAlarm stored.
        if (intent.getAction().equals(ACTION_GEOFENCE_ALARM)) {
            Bundle extras = intent.getExtras();
            Visit visit = (Visit) extras.getSerializable(EXTRA_VISIT_ALARM);

            NotificationFactory.updateNotification(context, visit, NotificationFactory.NotificationType.NEW_CHECKIN);
        }
    }

    /**
     * Returns the saved list, or an empty list when nothing is stored or deserialization throws,
     * so callers can add to it without a null check.
     */
    private static ArrayList<Integer> loadAlarmIDs(Context context) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        String alarmListString = preference.getString(SAVED_ALARM_IDS, null);
        ArrayList<Integer> alarmIDs = null;
        if (alarmListString != null) {
            try {
                alarmIDs = (ArrayList<Integer>) ObjectSerializer.deserialize(alarmListString);
            } catch (Exception e) {
                Log.e(TAG, "Error while trying to load alarmListString data from preferences", e);
            }
        }

        // Make sure we don't return null
        if (alarmIDs == null) {
            alarmIDs = new ArrayList<Integer>();
        }

        return alarmIDs;
    }

    /**
     * If serialization throws, null is written, and putString with null removes the key, so
     * loadAlarmIDs then returns an empty list. commit writes synchronously.
     */
    private static void saveAlarmIDs(Context context, ArrayList<Integer> alarmIDs) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preference.edit();

        String alarmListString = null;
        try {
            alarmListString = ObjectSerializer.serialize(alarmIDs);
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to save locationSettings data", e);
        }

        editor.putString(SAVED_ALARM_IDS, alarmListString);
        editor.commit();
    }
}
