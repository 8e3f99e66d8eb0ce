package com.dravetro.travelguide.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.dravetro.travelguide.DataManager;
import com.dravetro.travelguide.settings.PreferencesManager;

import java.util.Date;

/**
 * This {@link BroadcastReceiver} receives events from alarms. On receiving them,
 * it will call {@link android.content.Context#startService(Intent)} to run
 * {@link SyncIntentService}, which updates the application data.
 *
 */
public class SyncAlarmReceiver extends BroadcastReceiver {

  /**
   * REQUEST_CODE and ACTION together identify the one sync alarm. cancelAlarm() only finds alarms
   * made with the same values.
   */
  public static final int REQUEST_CODE = 1002;

  public static final String ACTION = "com.dravetro.paphos.sync";

  /**
   * Called when the alarm wakes us up. We start {@link SyncIntentService} via
   * {@link android.content.Context#startService(Intent)}.
   *
   * @param context
   * @param intent
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    Log.i(SyncAlarmReceiver.class.getSimpleName(), "onReceive " + new Date().toString());

    context.startService(new Intent(context, SyncIntentService.class));
  }

  public static long getInterval(@NonNull Context context) {
    return PreferencesManager.getSyncInterval(context);
  }

  public static void schedule(@NonNull Context context) {
    long interval = getInterval(context);
    Log.i(SyncAlarmReceiver.class.getSimpleName(), "schedule " + new Date().toString() +
      " interval => " + interval);

    // If reading the last update time fails, this stays 0 and the first sync is scheduled for now.
    long firstMillis = 0;
    try {
      // Example: last sync at 10:00 with a one-hour interval gives a first alarm at 11:00. A time
      // already past fires soon after scheduling.
      firstMillis = DataManager.get(context).getLatestUpdateLOCALTIME();
      Log.i(SyncAlarmReceiver.class.getSimpleName(), "schedule firstMillis => " + firstMillis);
    } catch (Exception e) {
      Log.e(SyncAlarmReceiver.class.getSimpleName(), "schedule", e);
    }
    //check if there is a saved sync before, if so schedule sync starting from latest sync time + interval
    //add interval
    firstMillis = firstMillis == 0 ? System.currentTimeMillis() : firstMillis + interval;

    // create the intent of the alarm
    Intent alarmIntent = new Intent(context, SyncAlarmReceiver.class);
    alarmIntent.setAction(ACTION);

    // Create a PendingIntent to be triggered when the alarm goes off
    final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE,
      alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    // Calling schedule() again replaces the existing alarm because the PendingIntent matches.
    // Inexact repeating lets the system shift and batch runs. RTC_WAKEUP wakes the device.
    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
      firstMillis, interval, pendingIntent);
  }

  public static void cancelAlarm(@NonNull Context context) {
    Log.i(SyncAlarmReceiver.class.getSimpleName(), "cancel " + new Date().toString());

    // must match the intent used in schedule() for the alarm to be found
    Intent alarmIntent = new Intent(context, SyncAlarmReceiver.class);
    alarmIntent.setAction(ACTION);
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE,
      alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    alarmManager.cancel(pendingIntent);
  }
}
