/*
 * Answers the background-start, show-when-locked and auto-start checks through AppOpsManager by
 * reflection. The has* methods ask whether AppOpsManager declares a field with the given op name.
 * The is* methods read that field's int and pass it, with the app's uid and package, to the int
 * overload of checkOp. Only MODE_ALLOWED counts as allowed.
 */
package com.yanzhenjie.permission.special.checker;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

class AppOpsChecker extends BaseChecker {

    private final String bgStartActivityOp;
    private final String showWhenLockedOp;
    private final String autoStartOp;

    /**
     * Looked up on the first checkOpFlag call that gets this far, then reused by later calls on
     * this instance.
     */
    private Method checkOpMethod;

    AppOpsChecker() {
        this.bgStartActivityOp = "OP_BACKGROUND_START_ACTIVITY";
        this.showWhenLockedOp = "OP_SHOW_WHEN_LOCKED";
        this.autoStartOp = "OP_AUTO_START";
    }

    @Override
    protected boolean hasBgStartActivityFlag(Context context) {
        return hasOpField(context, bgStartActivityOp);
    }

    @Override
    protected boolean hasDisplayWhenLockFlag(Context context) {
        return hasOpField(context, showWhenLockedOp);
    }

    @Override
    protected boolean hasAutoStartFlag(Context context) {
        return hasOpField(context, autoStartOp);
    }

    @Override
    protected boolean isBgStartActivityAllowed(Context context) {
        return checkOpFlag(context, bgStartActivityOp);
    }

    @Override
    protected boolean isDisplayWhenLockAllowed(Context context) {
        return checkOpFlag(context, showWhenLockedOp);
    }

    @Override
    protected boolean isAutoStartAllowed(Context context) {
        return checkOpFlag(context, autoStartOp);
    }

    private boolean checkOpFlag(Context context, String opName) {
        // Below KitKat every op counts as allowed, and no lookup is done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                String pkg = context.getApplicationContext().getPackageName();
                int uid = context.getApplicationInfo().uid;
                if (checkOpMethod == null) {
                    Class[] opsClass = new Class[3];
                    opsClass[0] = int.class;
                    opsClass[1] = int.class;
                    opsClass[2] = String.class;
                    checkOpMethod = AppOpsManager.class.getMethod("checkOp", opsClass);
                }
                Field field = AppOpsManager.class.getDeclaredField(opName);
                field.setAccessible(true);
                int value = field.getInt(Integer.class);
                int result = (int) checkOpMethod.invoke(appOpsManager, value, uid, pkg);
                // For example, checkOp returning MODE_ALLOWED gives true, while any other mode,
                // such as MODE_IGNORED, gives false.
                return result == AppOpsManager.MODE_ALLOWED;
            } catch (Throwable ignored) {
                return false;
            }
        } else {
            return true;
        }
    }

    private boolean hasOpField(Context context, String opName) {
        // Below KitKat no op is reported as present. On KitKat and later a missing field prints
        // its stack trace and yields false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Field field = null;
            try {
                field = AppOpsManager.class.getDeclaredField(opName);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            return field != null;
        }
        return false;
    }
}
