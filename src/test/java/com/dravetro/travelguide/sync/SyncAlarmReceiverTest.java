/*
 * Runs the whole sync path under Robolectric against a file: URL. The receiver's onReceive starts
 * SyncIntentService, which the test then builds and runs on the test thread. The tests check that
 * a good document is stored with its photo and update time and that the next alarm is timed from
 * that update. They also check that a missing photo or a missing document changes nothing.
 */
package com.dravetro.travelguide.sync;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.dravetro.travelguide.DataManager;
import com.dravetro.travelguide.DatabaseHandler;
import com.dravetro.travelguide.Entry;
import com.dravetro.travelguide.TravelGuideApplicationTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class SyncAlarmReceiverTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Two categories, root -9 and its child 14, and one entry, id 5 in category 14, with the given
     * title and one photo path relative to the document.
     */
    private static String document(String title, String photo) {
        return "{\"categories\": [{\"id\": -9, \"parent_id\": null}, {\"id\": 14, \"parent_id\": -9}],"
                + " \"entries\": [{\"id\": 5, \"category_id\": 14, \"title\": \"" + title + "\", \"phone_number\": \"+35700000000\","
                + " \"email\": \"jazz@example.com\", \"photos\": [\"" + photo + "\"]}]}";
    }

    private static void setSyncUrl(Context context, File file) {
        // Stores a file: URI of the document, so photo paths in it resolve against its folder.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("sync_url", file.toURI().toString()).commit();
    }

    /**
     * Serves the guide's data from a folder as a file: URL and runs the sync as the alarm does.
     */
    public static void syncGuide(Context context, File folder) throws Exception {
        new File(folder, "photos").mkdirs();
        // Copies a PNG from the app's resources so that the photo is an image that can be decoded.
        Files.copy(Paths.get("src/main/res/drawable/ic_stat_ic_notification_bar.png"), new File(folder, "photos/jazz.png").toPath());
        File guide = new File(folder, "guide.json");
        Files.write(guide.toPath(), document("Jazz night", "photos/jazz.png").getBytes(UTF_8));
        setSyncUrl(context, guide);
        runSync(context);
    }

    private static void runSync(Context context) {
        new SyncAlarmReceiver().onReceive(context, new Intent(SyncAlarmReceiver.ACTION));
        // Robolectric records startService without running it, so the recorded intent is taken and
        // checked before the service is run by hand.
        Intent started = shadowOf((Application) context).getNextStartedService();
        assertEquals(SyncIntentService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs onHandleIntent synchronously, so the sync is complete when this
        // returns.
        Robolectric.buildIntentService(SyncIntentService.class, started).create().handleIntent();
    }

    @Test
    public void alarmSyncStoresTheGuideAndNextAlarmFollowsIt() throws Exception {
        syncGuide(context, folder.getRoot());
        DataManager dataManager = DataManager.get(context);
        Entry entry = DatabaseHandler.get(context).findEntryById(5, dataManager);
        assertEquals("Jazz night", entry.getTitle());
        // The parent of 14 is -9, which has no parent.
        assertEquals(-9, entry.getRootCategoryId(dataManager));
        // Non-null shows that the photo was written where photoFile says.
        assertNotNull(dataManager.getPhotoDrawable(context, entry, entry.getPhotos().get(0)));
        long updated = dataManager.getLatestUpdateLOCALTIME();
        assertTrue(updated > 0);

        SyncAlarmReceiver.schedule(context);
        // The next trigger is the last update time plus the default one-day interval.
        assertEquals(updated + AlarmManager.INTERVAL_DAY, TravelGuideApplicationTest.onlySyncAlarm(context).triggerAtTime);
    }

    @Test
    public void failedDocumentOrPhotoChangesNothing() throws Exception {
        syncGuide(context, folder.getRoot());
        DataManager dataManager = DataManager.get(context);
        long updated = dataManager.getLatestUpdateLOCALTIME();

        File missingPhoto = folder.newFile("other.json");
        Files.write(missingPhoto.toPath(), document("Renamed", "photos/missing.png").getBytes(UTF_8));
        setSyncUrl(context, missingPhoto);
        // The missing photo ends the sync before replaceData, so the title stays "Jazz night".
        runSync(context);
        // A document that doesn't exist makes the first download fail.
        setSyncUrl(context, new File(folder.getRoot(), "missing.json"));
        runSync(context);

        assertEquals("Jazz night", DatabaseHandler.get(context).findEntryById(5, dataManager).getTitle());
        // Neither failed run changed the update time.
        assertEquals(updated, dataManager.getLatestUpdateLOCALTIME());
    }
}
