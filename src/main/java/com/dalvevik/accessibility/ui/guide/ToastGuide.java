/*
 * Shows a custom long toast with a per-type tip, shifted vertically so its centre sits at the
 * bottom edge of the given rect. attach builds the toast once, and later calls are ignored until
 * destroy clears it. show does nothing before attach or when the rect is null.
 */
package com.dalvevik.accessibility.ui.guide;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevik.accessibility.AppResources;
import com.dalvevik.accessibility.utils.ScreenUtils;

/**
 * @describe：在其他界面中央显示文字指导提示
 **/
public class ToastGuide implements GuideDisplay {

    private Toast toast;

    private View toastView;

    private TextView messageView;

    @Override
    public void hide() {
        if (toast != null) {
            toast.cancel();
        }
    }

    @Override
    public void attach(Context context) {
        // A repeat attach keeps the existing toast and its context.
        if (toast != null) {
            return;
        }
        if (context == null) {
            return;
        }
        toast = new Toast(context);
        toastView = LayoutInflater.from(context).inflate(AppResources.layout.toast_guide, null);
        toast.setView(toastView);
        messageView = toastView.findViewById(AppResources.id.guide_message);
        // Shown for the long duration unless hide cancels it first.
        toast.setDuration(Toast.LENGTH_LONG);
    }

    @Override
    public void show(Rect rect, int type) {
        if (rect == null) {
            return;
        }
        if (toast != null) {
            // Example: with a screen height of 1920 and rect bottom 500, the offset is -(960 -
            // 500) = -460, so the centre moves up from 960 to 500.
            toast.setGravity(Gravity.CENTER, 0, -(ScreenUtils.getScreenHeight() / 2 - rect.bottom));
            toast.show();
            if (messageView != null) {
                int tipResId = getTipResId(type);
                messageView.setText(tipResId);
            }
        }
    }

    /**
     * Types 1, 2, 3, 31 and 32 have their own tips; any other type gets the default tip.
     */
    private int getTipResId(int type) {
        switch (type) {
            case 1:
                return AppResources.string.guide_tip_floating_window;
            case 31:
                return AppResources.string.guide_tip_write_settings;
            case 32:
                return AppResources.string.guide_tip_lock_screen;
            case 2:
                return AppResources.string.guide_tip_notification;
            case 3:
                return AppResources.string.guide_tip_auto_start;
            default:
                return AppResources.string.guide_tip_default;
        }
    }

    @Override
    public void destroy() {
        if (toast != null) {
            toast.cancel();
            // With toast null, attach can build a new one later.
            toast = null;
            toastView = null;
        }
    }
}
