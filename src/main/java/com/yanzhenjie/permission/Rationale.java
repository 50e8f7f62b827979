package com.yanzhenjie.permission;

import android.content.Context;

/**
 * Shown before asking again for permissions the user has denied; the executor goes on or stops.
 */
public interface Rationale<T> {

    void showRationale(Context context, T data, RequestExecutor executor);
}
