/*
 * Keeps the guide's categories and entries in a local SQLite database that each sync replaces in
 * full. replaceData rewrites both tables from the document's arrays in one transaction. The find
 * methods read single rows by id; photos are stored as JSON array text and parsed back into a
 * list. There is one handler per application context, as with DataManager.
 */
package com.dravetro.travelguide;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "guide.db";
    /**
     * onCreate builds the tables only when the database file doesn't exist yet, so an existing
     * file keeps its layout.
     */
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHandler instance;

    private final Context context;

    private DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * One per app: a new application context gets a new handler.
     */
    public static synchronized DatabaseHandler get(@NonNull Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DatabaseHandler(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // parent_id is NULL for a root category, and nothing ties it to an existing id.
        db.execSQL("CREATE TABLE categories (id INTEGER PRIMARY KEY, parent_id INTEGER)");
        db.execSQL("CREATE TABLE entries (id INTEGER PRIMARY KEY, category_id INTEGER, title TEXT, phone_number TEXT, email TEXT, photos TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Replaces the stored categories and entries with the document's, all or nothing.
     */
    public void replaceData(JSONObject document) throws JSONException {
        // Both arrays are read before the transaction begins, so a document that lacks either one
        // throws JSONException and leaves the tables untouched.
        JSONArray categories = document.getJSONArray("categories");
        JSONArray entries = document.getJSONArray("entries");
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The deleted rows come back if any later insert or parse throws, because
            // endTransaction without setTransactionSuccessful rolls back.
            db.delete("categories", null, null);
            db.delete("entries", null, null);
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("id", category.getInt("id"));
                // isNull is true for a missing key and for a JSON null, and both store SQL NULL,
                // which marks a root.
                values.put("parent_id", category.isNull("parent_id") ? null : category.getInt("parent_id"));
                // insertOrThrow makes a duplicate id fail with SQLException, which rolls back the
                // whole replace.
                db.insertOrThrow("categories", null, values);
            }
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("id", entry.getInt("id"));
                values.put("category_id", entry.getInt("category_id"));
                // A missing key stores SQL NULL instead of a string.
                values.put("title", entry.optString("title", null));
                values.put("phone_number", entry.optString("phone_number", null));
                values.put("email", entry.optString("email", null));
                JSONArray photos = entry.optJSONArray("photos");
                // Stores the array's JSON text so that findEntryById can parse it back; a missing
                // photos value, or one that isn't an array, becomes "[]".
                values.put("photos", photos == null ? "[]" : photos.toString());
                db.insertOrThrow("entries", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public Integer findParentCategoryId(int categoryId) {
        try (Cursor cursor = getReadableDatabase().query("categories", new String[]{"parent_id"}, "id = ?",
                new String[]{String.valueOf(categoryId)}, null, null, null)) {
            // Null both when no row has that id and when the row's parent_id is NULL.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : null;
        }
    }

    /**
     * The stored entry, or null.
     */
    public Entry findEntryById(Integer id, DataManager dataManager) throws JSONException {
        try (Cursor cursor = getReadableDatabase().query("entries",
                new String[]{"category_id", "title", "phone_number", "email", "photos"}, "id = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Column 4 is photos, stored as JSON text by replaceData, and it becomes a plain list
            // of URL strings.
            JSONArray photoArray = new JSONArray(cursor.getString(4));
            List<String> photos = new ArrayList<>();
            for (int i = 0; i < photoArray.length(); i++) {
                photos.add(photoArray.getString(i));
            }
            return new Entry(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), photos);
        }
    }
}
