/*
 * Answers the three op checks by querying permission content providers for this package's
 * currentstate row. Each op has a query helper that tries one provider URI and, if query throws
 * IllegalArgumentException, a second one. The has* methods treat any non-null cursor as support.
 * The is* methods read the first row's first column, where 0 means allowed. Exceptions are printed
 * and turned into false.
 */
package com.yanzhenjie.permission.special.checker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class VivoChecker extends BaseChecker {

    /**
     * Log tag used by the is* methods when they find an allowed state.
     */
    private final String tag = "VivoChecker";

    @Override
    protected boolean hasBgStartActivityFlag(Context context) {
        try {
            // A non-null cursor counts as present even with no rows; a null cursor or any
            // exception gives false.
            Cursor query = queryBgStartActivityState(context);
            if (query != null) {
                if (query != null) {
                    query.close();
                }
                return true;
            }
            if (query != null) {
                query.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected boolean hasDisplayWhenLockFlag(Context context) {
        // Same presence test as hasBgStartActivityFlag, using the locked-screen query.
        try {
            Cursor query = queryLockScreenState(context);
            if (query != null) {
                if (query != null) {
                    query.close();
                }
                return true;
            }
            if (query != null) {
                query.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected boolean hasAutoStartFlag(Context context) {
        try {
            // Same presence test, using the auto-start query.
            Cursor query = queryAutoStartState(context);
            if (query != null) {
                if (query != null) {
                    query.close();
                }
                return true;
            }
            if (query != null) {
                query.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected boolean isBgStartActivityAllowed(Context context) {
        // try-with-resources closes the cursor on every exit and skips closing when the helper
        // returned null.
        try (Cursor query = queryBgStartActivityState(context)) {
            // Only the first row's first column, the projected currentstate, is read. A row
            // holding 0 gives true, while a row holding 1, or no rows at all, gives false.
            if (query != null && query.getCount() > 0) {
                query.moveToFirst();
                if (query.getInt(0) == 0) {
                    Log.d(this.tag, "hasBgStartActivity : open background start activity");
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected boolean isDisplayWhenLockAllowed(Context context) {
        // Same reading as isBgStartActivityAllowed on the locked-screen row: 0 is allowed, and any
        // other value, no rows or an exception is not.
        try (Cursor query = queryLockScreenState(context)) {
            if (query != null && query.getCount() > 0) {
                query.moveToFirst();
                if (query.getInt(0) == 0) {
                    Log.d(this.tag, "hasDisplayWhenLock : open show when locked");
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected boolean isAutoStartAllowed(Context context) {
        // Same reading on the auto-start row: 0 is allowed, and any other value, no rows or an
        // exception is not.
        try (Cursor query = queryAutoStartState(context)) {
            if (query != null && query.getCount() > 0) {
                query.moveToFirst();
                if (query.getInt(0) == 0) {
                    Log.d(this.tag, "hasAutoStart : open auto start");
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Queries currentstate for rows whose pkgname equals this app's package name; the selection
     * argument fills the single ? placeholder.
     */
    private Cursor queryAutoStartState(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor query;
        try {
            query = contentResolver.query(
                    Uri.parse("content://com.vivo.permissionmanager.provider.permission/bg_start_up_apps")
                    , new String[]{"currentstate"}
                    , "pkgname=?"
                    , new String[]{context.getPackageName()}
                    , null);
        } catch (IllegalArgumentException e) {
            // Reached only when the first URI throws IllegalArgumentException. If the second also
            // throws, null is returned; other exceptions propagate to the caller, which catches
            // them.
            try {
                query = contentResolver.query(
                        Uri.parse("content://com.iqoo.secure.provider.secureprovider/forbidbgstartappslist")
                        , new String[]{"currentstate"}
                        , "pkgname=?"
                        , new String[]{context.getPackageName()}
                        , null);
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
                query = null;
            }
        }
        return query;
    }

    /**
     * Same two-step lookup as queryAutoStartState, against the start_bg_activity tables.
     */
    private Cursor queryBgStartActivityState(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor query;
        try {
            query = contentResolver.query(Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity"), new String[]{"currentstate"}, "pkgname=?", new String[]{context.getPackageName()}, null);
        } catch (IllegalArgumentException e) {
            try {
                query = contentResolver.query(Uri.parse("content://com.iqoo.secure.provider.secureprovider/start_bg_activity"), new String[]{"currentstate"}, "pkgname=?", new String[]{context.getPackageName()}, null);
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
                query = null;
            }
        }
        return query;
    }

    /**
     * Same two-step lookup, against the control_locked_screen_action tables.
     */
    private Cursor queryLockScreenState(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor query;
        try {
            query = contentResolver.query(Uri.parse("content://com.vivo.permissionmanager.provider.permission/control_locked_screen_action"), new String[]{"currentstate"}, "pkgname=?", new String[]{context.getPackageName()}, null);
        } catch (IllegalArgumentException e) {
            try {
                query = contentResolver.query(Uri.parse("content://com.iqoo.secure.provider.secureprovider/control_locked_screen_action"), new String[]{"currentstate"}, "pkgname=?", new String[]{context.getPackageName()}, null);
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
                query = null;
            }
        }
        return query;
    }
}
