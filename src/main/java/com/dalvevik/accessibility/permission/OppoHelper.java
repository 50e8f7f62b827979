package com.dalvevik.accessibility.permission;

import android.content.Context;

import com.yanzhenjie.permission.special.checker.MinimalChecker;

/**
 * Oppo's switches.
 */
public class OppoHelper extends BaseHelper {

    public OppoHelper(Context context) {
        super(context, new MinimalChecker());
    }
}
