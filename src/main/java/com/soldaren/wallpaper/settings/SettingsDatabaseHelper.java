/*
 * Opens the app's SQLite database at version 1 and creates the wp_settings name/value table when
 * the database is first created. onUpgrade does nothing, so raising the version leaves the schema
 * unchanged.
 */
package com.soldaren.wallpaper.settings;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SettingsDatabaseHelper extends SQLiteOpenHelper {

    /**
     * setting_name is UNIQUE, so inserting an existing name fails instead of adding a second row.
     */
    private final String createTableSql = "CREATE TABLE IF NOT EXISTS wp_settings"
            + "(setting_name TEXT NOT NULL UNIQUE,"
            + "setting_value TEXT,"
            + "setting_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "setting_ext TEXT" + ")";


    SettingsDatabaseHelper(Context context) {
        super(context, "laidianhh.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
