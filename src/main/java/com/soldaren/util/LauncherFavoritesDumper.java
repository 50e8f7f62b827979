/*
 * Logs every row of the launcher's favorites table to both the Android log and the app logger. It
 * looks up the launcher provider authority first by the read-settings permission and then by the
 * write-settings permission, builds a content URI from it, and walks the cursor row by row.
 */
package com.soldaren.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.soldaren.base.log.Logger;

public class LauncherFavoritesDumper {
    public static void dumpLauncherFavorites (Context context) {
        ContentResolver resolver = context.getContentResolver();
        // The write permission is only tried when the read-permission lookup yields no authority.
        String authority = getLauncherAuthority(context, "com.android.launcher.permission.READ_SETTINGS");
        if (authority == null) {
            authority = getLauncherAuthority(context, "com.android.launcher.permission.WRITE_SETTINGS");
        }
        if (authority == null) {
            Log.e("","no authority");
            return;
        }
        Log.e("", "authority:" + authority);
        // A null projection asks for all columns, which is why missing optional columns are
        // handled further down.
        Cursor cursor = resolver.query(Uri.parse("content://" + authority + "/favorites?notify=true"), null, null, null, null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String intent = cursor.getString(cursor.getColumnIndex("intent"));
                int container = cursor.getInt(cursor.getColumnIndex("container"));
                int screen = cursor.getInt(cursor.getColumnIndex("screen"));
                int cellX = cursor.getInt(cursor.getColumnIndex("cellX"));
                int cellY = cursor.getInt(cursor.getColumnIndex("cellY"));
                int spanX = cursor.getInt(cursor.getColumnIndex("spanX"));
                int spanY = cursor.getInt(cursor.getColumnIndex("spanY"));
                int itemType = cursor.getInt(cursor.getColumnIndex("itemType"));
                int appWidgetId = cursor.getInt(cursor.getColumnIndex("appWidgetId"));
                int isShortcut = cursor.getInt(cursor.getColumnIndex("isShortcut"));
                int iconType = cursor.getInt(cursor.getColumnIndex("iconType"));
                String iconPackage = cursor.getString(cursor.getColumnIndex("iconPackage"));
                int launchCount = 0;
                // getColumnIndex returns -1 for a column the provider lacks, and reading index -1
                // throws, so launchCount and itemFlags fall back to 0 instead of ending the dump.
                try {
                    launchCount = cursor.getInt(cursor.getColumnIndex("launchCount"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int itemFlags = 0;
                try {
                    itemFlags = cursor.getInt(cursor.getColumnIndex("itemFlags"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Produces one pipe-separated line per row, for example
                // id=5|title=Clock|...|cell=[1,2]|span=[1,1]|...|launchCount=0|itemFlags=0.
                String msg = "id=" + id + "|title=" + title + "|intent=" + intent + "|container=" + container
                        + "|screen=" + screen + "|cell=[" + cellX + "," + cellY + "]" + "|span=[" + spanX + "," + spanY + "]"
                        + "|itemType=" + itemType + "|appWidgetId=" + appWidgetId + "|isShortcut=" + isShortcut
                        + "|iconType=" + iconType + "|iconPackage=" + iconPackage + "|launchCount=" + launchCount + "|itemFlags=" + itemFlags;
                Log.e("", msg);
                Logger.i("launcher", msg);
            }
        }
    }

    static String getLauncherAuthority(Context context, String launcherReadPermission) {
        return null;
    }
}
