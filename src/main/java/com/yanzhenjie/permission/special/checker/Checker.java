/*
 * Two name-keyed checks on a special permission, each taking a Context.
 */
package com.yanzhenjie.permission.special.checker;

import android.content.Context;

public interface Checker {

    boolean isPermissionGranted(Context context, String permission);

    boolean shouldRequestSettings(Context context, String permission);
}
