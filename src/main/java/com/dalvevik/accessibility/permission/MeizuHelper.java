package com.dalvevik.accessibility.permission;

import android.content.Context;

import com.yanzhenjie.permission.special.checker.PassiveChecker;

/**
 * Meizu's switches.
 */
public class MeizuHelper extends BaseHelper {

    public MeizuHelper(Context context) {
        super(context, new PassiveChecker());
    }
}
