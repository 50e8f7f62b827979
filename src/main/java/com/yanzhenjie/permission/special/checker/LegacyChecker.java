/*
 * Reports background start and display-when-locked as absent and not allowed. Auto start is
 * present unless RomUtils.isOneplus() or RomUtils.isSamsung() holds, and its state comes from
 * BaseChecker's stored flag.
 */
package com.yanzhenjie.permission.special.checker;

import android.content.Context;

import com.yanzhenjie.permission.f.RomUtils;

public class LegacyChecker extends BaseChecker {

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
        // When this is false, shouldRequestSettings returns true for auto start without reading
        // the stored flag.
        return !RomUtils.isOneplus() && !RomUtils.isSamsung();
    }

    @Override
    protected boolean isAutoStartAllowed(Context context) {
        return super.isAutoStartAllowed(context);
    }
}
