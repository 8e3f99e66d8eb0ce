/*
 * Keeps the app-wide last update time in the default preferences, passes parent-category lookups
 * to DatabaseHandler, and maps photo URLs to files in the app's storage. The sync service writes
 * photos through photoFile before it stores the update time, and getPhotoDrawable reads them back
 * through the same mapping.
 */
package com.dravetro.travelguide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import java.io.File;

public class DataManager {

    private static final String LATEST_UPDATE_LOCALTIME = "latest_update_localtime";

    private static DataManager instance;

    private final Context context;

    private DataManager(Context context) {
        this.context = context;
    }

    /**
     * One per app: a new application context gets a new manager.
     */
    public static synchronized DataManager get(@NonNull Context context) {
        // The stored context is always the application context, and the comparison uses it too, so
        // any Activity or Service passed in maps to the same manager.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DataManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The local time of the last update in ms, 0 before the first.
     */
    public long getLatestUpdateLOCALTIME() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(LATEST_UPDATE_LOCALTIME, 0);
    }

    public void setLatestUpdateLOCALTIME(long millis) {
        // apply() saves in the background, but reads see the new value at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(LATEST_UPDATE_LOCALTIME, millis).apply();
    }

    public Integer getParentCategoryId(int categoryId) {
        // Null for a root category and also for an id that isn't stored.
        return DatabaseHandler.get(context).findParentCategoryId(categoryId);
    }

    /**
     * Where a photo is downloaded to: the folder photos/ of the app's files, under its URL's last
     * path segment.
     */
    public static File photoFile(@NonNull Context context, String photo) {
        // Example: "photos/jazz.png" gives <files dir>/photos/jazz.png, so URLs that end in the
        // same segment share one file.
        return new File(new File(context.getFilesDir(), "photos"), Uri.parse(photo).getLastPathSegment());
    }

    /**
     * The photo's downloaded file as a Drawable, or null when it isn't there.
     */
    public Drawable getPhotoDrawable(@NonNull Context context, Entry entry, String photo) {
        File file = photoFile(context, photo);
        return file.exists() ? Drawable.createFromPath(file.getPath()) : null;
    }
}
