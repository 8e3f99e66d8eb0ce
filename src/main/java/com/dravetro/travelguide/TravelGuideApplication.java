/*
 * Schedules the repeating sync alarm each time the app's process starts, before any activity or
 * service runs.
 */
package com.dravetro.travelguide;

import android.app.Application;

import com.dravetro.travelguide.sync.SyncAlarmReceiver;

public class TravelGuideApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SyncAlarmReceiver.schedule(this);
    }
}
