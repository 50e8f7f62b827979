/*
 * Stores the given Context for a thread whose run body is empty, so starting it returns at once
 * without opening any database.
 */
package com.soldaren.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseInitThread extends Thread{
    private static final String TAG = "bc";
    private static final int DB_VERSION = 0;
    private Context context;
    private SQLiteDatabase database;

    public DatabaseInitThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
    }

}
