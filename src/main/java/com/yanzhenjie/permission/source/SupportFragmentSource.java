/*
 * Backs a request with a support-library Fragment. Launches and rationale checks are delegated to
 * it, and its context comes from fragment.getContext, which is null while the fragment is
 * detached.
 */
package com.yanzhenjie.permission.source;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;

/**
 * <p>SupportFragment Source.</p>
 */

public class SupportFragmentSource extends Source {

    private Fragment fragment;

    public SupportFragmentSource(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Context getContext() {
        return fragment.getContext();
    }

    @Override
    public void startActivity(Intent intent) {
        fragment.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean shouldShowRationale(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;

        // Runtime permissions begin at API 23, so earlier versions report no rationale. Otherwise
        // the fragment decides for its host activity.
        return fragment.shouldShowRequestPermissionRationale(permission);
    }
}
