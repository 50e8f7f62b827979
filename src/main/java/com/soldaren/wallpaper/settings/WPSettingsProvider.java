/*
 * Exposes the wp_settings table through a content provider for the single path wp_settings under
 * authority com.soldaren.incallhh.provider. onCreate opens one writable database, which query,
 * insert, update and delete all use directly. Any other URI gets null, or a count of 0. Inserts,
 * updates and deletes that change rows notify observers of the same URI.
 */
package com.soldaren.wallpaper.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.soldaren.wallpaper.camera.WallpaperLog;

public class WPSettingsProvider extends ContentProvider {
    public static final int WP_SETTINGS_CODE = 0;
    private static final String TAG = "WPSettingsProvider";
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private SQLiteDatabase database;
    private Context context;

    static {
        uriMatcher.addURI("com.soldaren.incallhh.provider", "wp_settings", WP_SETTINGS_CODE);
    }

    @Override
    public boolean onCreate() {
        context = getContext();
        SettingsDatabaseHelper helper = new SettingsDatabaseHelper(context);
        // The first time the database file is made, this runs SettingsDatabaseHelper.onCreate,
        // which creates the table.
        database = helper.getWritableDatabase();
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (matchUri(uri) == WP_SETTINGS_CODE) {
            return database.query("wp_settings", projection, selection, selectionArgs, null, null, sortOrder, null);
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        if (matchUri(uri) == WP_SETTINGS_CODE) {
            return "type/key-value";
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (matchUri(uri) == WP_SETTINGS_CODE) {
            long row;
            // A failed insert yields -1, either from insert itself or from the catch. A duplicate
            // setting_name is one such failure. The method then returns null without notifying.
            try {
                row = database.insert("wp_settings", null, values);
            } catch (Exception e) {
                row = -1;
                WallpaperLog.error(TAG, "insert: ");
            }

            if (row != -1 && context != null) {
                context.getContentResolver().notifyChange(uri, null);
                return uri;
            }
        }

        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        if (matchUri(uri) == WP_SETTINGS_CODE) {
            count = database.delete("wp_settings", selection, selectionArgs);
            // Observers are notified only when rows changed and a context exists, so a delete that
            // matches nothing wakes no observers.
            if (count > 0 && context != null) {
                context.getContentResolver().notifyChange(uri, null);
            }
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        if (matchUri(uri) == WP_SETTINGS_CODE) {
            count = database.update("wp_settings", values, selection, selectionArgs);

            if (count > 0 && context != null) {
                context.getContentResolver().notifyChange(uri, null);
            }
        }
        return count;
    }

    /**
     * Returns WP_SETTINGS_CODE (0) for the wp_settings path and UriMatcher.NO_MATCH (-1) for
     * anything else.
     */
    private int matchUri(Uri uri) {
        return uriMatcher.match(uri);
    }
}
