/*
 * Backs a request with a framework android.app.Fragment, so launches and rationale checks go
 * through the fragment and results return to it. Its context is the host activity.
 */
package com.yanzhenjie.permission.source;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * <p>Fragment Source.</p>
 */

public class FragmentSource extends Source {

    private Fragment fragment;

    public FragmentSource(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Context getContext() {
        // getActivity is null while the fragment is detached, so callers get no context then.
        return fragment.getActivity();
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
        // Runtime permissions begin at API 23, so earlier versions never show a rationale.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;

        return fragment.shouldShowRequestPermissionRationale(permission);
    }
}
