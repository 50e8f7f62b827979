/*
 * Counts successful call-show settings in shared preferences under one key, so the count survives
 * restarts, and shows a praise guide dialog when the stored count is exactly 3.
 * maybeShowCallShowDialog reads the count before incrementing it, so the dialog appears on the
 * fourth successful call. The single instance comes from a lazily loaded holder class.
 */
package com.soldaren.util;

import android.app.Activity;
import android.content.Context;

import com.soldaren.ui.utils.PraiseGuideDialog;

/**
 * 设置来电显示成功之后调用：
 * CallShowCounter.getInstance().maybeShowCallShowDialog。
 *
 * 如果符合弹出条件，则会弹出引导对话框
 *
 */


public class CallShowCounter {
    private static class InstanceHolder {
        private static CallShowCounter SHARED_INSTANCE = new CallShowCounter();
    }
    public static CallShowCounter getInstance() { return InstanceHolder.SHARED_INSTANCE; }

    private final String successCountKey = "set_call_show_success_count";

    private void incrementSuccessCount(Context ctx) {
        if (ctx == null) return ;
        int cnt = getSuccessCount(ctx);
        cnt++;
        PrefsUtils.putInt(ctx, successCountKey, cnt);
    }

    public boolean maybeShowCallShowDialog(Activity ctx) {
        if (ctx == null) return false;

        boolean dialogShown = false;
        // The check runs before the increment below, so a stored value of 3 means three earlier
        // successes; any other value, higher or lower, skips the dialog.
        if (getSuccessCount(ctx) == 3) {
            new PraiseGuideDialog(ctx).show();

            dialogShown = true;
        }
        // Runs whether or not the dialog was shown, so the count keeps rising past 3 and the
        // dialog is not shown again unless the key is reset elsewhere.
        incrementSuccessCount(ctx);

        return dialogShown;
    }

    private int getSuccessCount(Context ctx) {
        if (ctx == null) return 0;

        return (PrefsUtils.getInt(ctx, successCountKey, 0));
    }
}
