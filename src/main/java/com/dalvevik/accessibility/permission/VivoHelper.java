package com.dalvevik.accessibility.permission;

import android.content.Context;

import com.yanzhenjie.permission.special.checker.VivoChecker;

/**
 * Vivo's switches.
 */
public class VivoHelper extends BaseHelper {

    public VivoHelper(Context context) {
        super(context, new VivoChecker());
    }
}
