/*
 * Downloads the guide's JSON document from the configured URL, fetches every entry photo relative
 * to that URL into the photo folder, then hands the document to DatabaseHandler and records the
 * update time. IntentService runs this on its worker thread, one intent at a time. Any exception
 * ends the run and is only logged, so the database and the update time stay as they were.
 */
package com.dravetro.travelguide.sync;

import android.app.IntentService;
import android.content.Intent;

import com.dravetro.travelguide.DataManager;
import com.dravetro.travelguide.DatabaseHandler;
import com.dravetro.travelguide.Logger;
import com.dravetro.travelguide.settings.PreferencesManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Updates the guide's data from the document at the sync URL, started by {@link SyncAlarmReceiver}.
 */
public class SyncIntentService extends IntentService {

    public SyncIntentService() {
        super(SyncIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            URL syncUrl = new URL(PreferencesManager.getSyncUrl(this));
            // The whole document is held in memory and decoded as UTF-8 before parsing.
            ByteArrayOutputStream document = new ByteArrayOutputStream();
            download(syncUrl, document);
            JSONObject data = new JSONObject(new String(document.toByteArray(), StandardCharsets.UTF_8));

            // The photos come first, so that a failed download leaves the stored data as it was.
            JSONArray entries = data.getJSONArray("entries");
            for (int i = 0; i < entries.length(); i++) {
                JSONArray photos = entries.getJSONObject(i).optJSONArray("photos");
                for (int j = 0; photos != null && j < photos.length(); j++) {
                    File file = DataManager.photoFile(this, photos.getString(j));
                    // Creates the photos folder on first use; FileOutputStream fails if the folder
                    // is missing.
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        // Relative photo paths resolve against the document's URL: a document at
                        // .../data/guide.json with photo "photos/jazz.png" fetches
                        // .../data/photos/jazz.png.
                        download(new URL(syncUrl, photos.getString(j)), out);
                    }
                }
            }

            DatabaseHandler.get(this).replaceData(data);
            // Set only after the database commit, so the time marks the last complete sync.
            DataManager.get(this).setLatestUpdateLOCALTIME(System.currentTimeMillis());
        } catch (Exception e) {
            Logger.Log(getClass(), "onHandleIntent", "sync failed: ", e.toString());
        }
    }

    private static void download(URL url, OutputStream out) throws IOException {
        try (InputStream in = url.openStream()) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }
}
