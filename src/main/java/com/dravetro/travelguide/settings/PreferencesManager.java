/*
 * Reads the sync settings from the default shared preferences, falling back to built-in values,
 * for the alarm and for the sync service.
 */
package com.dravetro.travelguide.settings;

import android.app.AlarmManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.dravetro.travelguide.R;

public final class PreferencesManager {

    /**
     * Held as a long in ms; if another type is stored under this key, getLong throws
     * ClassCastException.
     */
    public static final String SYNC_INTERVAL = "sync_interval";

    /**
     * Must hold a URL that java.net.URL accepts, or the sync fails and stores nothing.
     */
    public static final String SYNC_URL = "sync_url";

    /**
     * The sync interval in ms, one day when unset.
     */
    public static long getSyncInterval(@NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(SYNC_INTERVAL, AlarmManager.INTERVAL_DAY);
    }

    /**
     * The URL of the guide's data document, R.string.sync_url when unset.
     */
    public static String getSyncUrl(@NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(SYNC_URL, context.getString(R.string.sync_url));
    }
}
