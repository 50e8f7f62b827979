package com.dalvevik.accessibility.utils.rom;

import android.app.AppOpsManager;

import java.lang.reflect.Field;

public class AppOpsChecker {

    /**
     * Whether this system's AppOpsManager knows the op code (below its hidden op count).
     */
    public static boolean isOpSupported(int op) {
        try {
            Field field = AppOpsManager.class.getDeclaredField("_NUM_OP");
            field.setAccessible(true);
            return op >= 0 && op < field.getInt(null);
        } catch (Exception e) {
            return false;
        }
    }
}
