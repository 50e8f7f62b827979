package com.dalvevik.accessibility.permission;

import android.content.Context;

import com.yanzhenjie.permission.special.checker.FallbackChecker;

/**
 * Huawei's switches.
 */
public class HuaweiHelper extends BaseHelper {

    public HuaweiHelper(Context context) {
        super(context, new FallbackChecker());
    }
}
