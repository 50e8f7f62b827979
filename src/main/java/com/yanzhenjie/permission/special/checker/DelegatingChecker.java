/*
 * Picks one Checker at construction from the RomUtils checks and forwards both calls to it
 * unchanged.
 */
package com.yanzhenjie.permission.special.checker;

import android.content.Context;

import com.yanzhenjie.permission.f.RomUtils;

public class DelegatingChecker implements Checker {

    private Checker delegate;

    public DelegatingChecker() {
        // The checks run in this order and the first true one wins. A device where both isMiui and
        // isVivo held would get AppOpsChecker, and a device where none hold gets LegacyChecker.
        if (RomUtils.isMiui()) {
            delegate = new AppOpsChecker();
        } else if (RomUtils.isVivo()) {
            delegate = new VivoChecker();
        } else if (RomUtils.isOppo()) {
            delegate = new MinimalChecker();
        } else if (RomUtils.isEmui()) {
            delegate = new FallbackChecker();
        } else if (RomUtils.isFlyme()) {
            delegate = new PassiveChecker();
        } else {
            delegate = new LegacyChecker();
        }
    }

    @Override
    public boolean isPermissionGranted(Context context, String permission) {
        return delegate.isPermissionGranted(context, permission);
    }

    @Override
    public boolean shouldRequestSettings(Context context, String permission) {
        return delegate.shouldRequestSettings(context, permission);
    }
}
