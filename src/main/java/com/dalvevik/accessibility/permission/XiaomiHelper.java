package com.dalvevik.accessibility.permission;

import android.content.Context;

import com.yanzhenjie.permission.special.checker.DelegatingChecker;

/**
 * Xiaomi's switches; on MIUI they are read as app ops.
 */
public class XiaomiHelper extends BaseHelper {

    public XiaomiHelper(Context context) {
        super(context, new DelegatingChecker());
    }
}
