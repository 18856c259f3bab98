/*
 * Stands in for the platform media provider in Robolectric tests. install registers it under the
 * "media" authority, and onCreate builds three tables of the same shape in an in-memory SQLite
 * database. Every ContentProvider call then goes to the table named by the URI's second path
 * segment. Tests seed rows through add, which needs install to have run first so that the database
 * exists.
 */
package com.ralririx.bit;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * The host's MediaStore for tests: Robolectric has none. Images, video and audio rows live in an
 * in-memory SQLite database and answer the app's queries (projection, selection, order) as the
 * platform's provider would.
 */
public class FakeMediaStore extends ContentProvider {

    /**
     * One column set serves all three tables, so any projection the app asks of images, video or
     * audio resolves; is_music defaults to 1, so audio rows count as music unless a value is
     * given.
     */
    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
            + " _display_name TEXT, bucket_id TEXT, bucket_display_name TEXT, datetaken INTEGER,"
            + " date_added INTEGER, date_modified INTEGER, duration INTEGER, artist TEXT, album TEXT,"
            + " album_id INTEGER, is_music INTEGER DEFAULT 1, mime_type TEXT, _size INTEGER, title_key TEXT)";
    private SQLiteDatabase db;

    public static FakeMediaStore install() {
        // Registering under "media" sends the app's resolver calls for MediaStore URIs to this
        // provider; setting it up also runs onCreate.
        return Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    /** Adds a row for file to table "images", "video" or "audio"; bucket = its folder. */
    public long add(String table, File file, long dateTaken) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        String name = file.getName();
        values.put("_display_name", name);
        // Only the last extension is stripped: "a.jpg" becomes "a", "x.tar.gz" becomes "x.tar",
        // and a name without a dot stays whole.
        values.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put("title_key", name);
        // Files in the same folder hash the same parent path, so they share a bucket id and show
        // as one folder.
        values.put("bucket_id", String.valueOf(file.getParent().hashCode()));
        values.put("bucket_display_name", file.getParentFile().getName());
        values.put("datetaken", dateTaken);
        // datetaken is in milliseconds and the two date columns are in seconds, so 1000 becomes 1.
        values.put("date_added", dateTaken / 1000);
        values.put("date_modified", dateTaken / 1000);
        values.put("duration", 3000);
        values.put("_size", file.length());
        values.put("artist", "artist");
        values.put("album", "album");
        return db.insert(table, null, values);
    }

    private static String table(Uri uri) {
        // For a path of external/images/media the segments are external, images and media, so this
        // yields "images"; a URI with fewer than two segments throws.
        return uri.getPathSegments().get(1);
    }

    @Override
    public boolean onCreate() {
        // A null path gives a fresh in-memory database, so rows last only as long as this provider
        // instance.
        db = SQLiteDatabase.create(null);
        for (String t : new String[]{"images", "video", "audio"}) db.execSQL("CREATE TABLE " + t + " " + COLUMNS);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(table(uri), projection, selection, args, null, null, order);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // db.insert returns the new row id, which is appended to the caller's URI; a failed insert
        // yields -1.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }
}
