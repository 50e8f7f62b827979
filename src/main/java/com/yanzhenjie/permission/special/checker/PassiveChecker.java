/*
 * Background start and display-when-locked are reported absent and disallowed, and auto start is
 * reported present. The auto-start state is taken from BaseChecker's stored flag.
 */
package com.yanzhenjie.permission.special.checker;

import android.content.Context;

public class PassiveChecker extends BaseChecker {

    @Override
    protected boolean hasBgStartActivityFlag(Context context) {
        return false;
    }

    @Override
    protected boolean isBgStartActivityAllowed(Context context) {
        return false;
    }

    @Override
    protected boolean hasDisplayWhenLockFlag(Context context) {
        return false;
    }

    @Override
    protected boolean isDisplayWhenLockAllowed(Context context) {
        return false;
    }

    @Override
    protected boolean hasAutoStartFlag(Context context) {
        // Returning true routes shouldRequestSettings for auto start to isAutoStartAllowed instead
        // of an immediate true.
        return true;
    }

    @Override
    protected boolean isAutoStartAllowed(Context context) {
        return super.isAutoStartAllowed(context);
    }
}
