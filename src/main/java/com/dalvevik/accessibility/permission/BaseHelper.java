package com.dalvevik.accessibility.permission;

import android.content.Context;

import com.yanzhenjie.permission.special.checker.Checker;
import com.yanzhenjie.permission.special.checker.LegacyChecker;

/**
 * Reads the state of a vendor permission switch through the checker for this maker's system.
 */
public class BaseHelper {

    public static final int STATUS_GRANTED = 0;
    public static final int STATUS_DENIED = 1;
    public static final int STATUS_UNKNOWN = -1;

    protected Context context;
    private Checker checker;

    public BaseHelper(Context context) {
        this(context, new LegacyChecker());
    }

    protected BaseHelper(Context context, Checker checker) {
        this.context = context;
        this.checker = checker;
    }

    /**
     * STATUS_UNKNOWN when the type has no switch on this system.
     */
    public int queryStatus(int type) {
        String permission = switchName(type);
        if (permission == null || context == null || !checker.isPermissionGranted(context, permission)) {
            return STATUS_UNKNOWN;
        }
        return checker.shouldRequestSettings(context, permission) ? STATUS_GRANTED : STATUS_DENIED;
    }

    private static String switchName(int type) {
        switch (type) {
            case 3:
                return "permission_auto_start";
            case 31:
                return "write_settings";
            case 32:
                return "display_when_lock";
            case 100:
                return "bg_start_activity";
            default:
                return null;
        }
    }
}
