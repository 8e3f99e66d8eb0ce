/*
 * Checks that starting the application schedules exactly one repeating sync alarm, that scheduling
 * again picks up a changed interval, and that cancelling removes the alarm. The sync tests reuse
 * onlySyncAlarm to read the alarm after a sync.
 */
package com.dravetro.travelguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.dravetro.travelguide.sync.SyncAlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TravelGuideApplicationTest {

    /**
     * Fails unless exactly one alarm is scheduled and it is an RTC wakeup alarm with the heuristic
     * window that sends SyncAlarmReceiver.ACTION to that receiver; returns the alarm for timing
     * checks.
     */
    public static ScheduledAlarm onlySyncAlarm(Context context) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ScheduledAlarm alarm = scheduled.get(0);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(SyncAlarmReceiver.ACTION, intent.getAction());
        assertEquals(SyncAlarmReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(ShadowAlarmManager.WINDOW_HEURISTIC, alarm.getWindowLengthMs());
        return alarm;
    }

    @Test
    public void startSchedulesTheSyncAtTheIntervalAndCancelRemovesIt() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric creates the manifest's application class, so its onCreate has already
        // scheduled the alarm.
        assertTrue(context instanceof TravelGuideApplication);
        ScheduledAlarm alarm = onlySyncAlarm(context);
        // Before any sync, the first trigger is expected within a minute of now.
        assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis()) < 60_000);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        // commit writes at once, and schedule then reads the hour-long interval of 3,600,000 ms.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("sync_interval", 3_600_000L).commit();
        SyncAlarmReceiver.schedule(context);
        assertEquals(3_600_000L, onlySyncAlarm(context).interval);

        SyncAlarmReceiver.cancelAlarm(context);
        assertTrue(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }
}
