/*
 * Covers the screen with a floating window that holds a guide layout and places its help area just
 * below a given rect. attach must run first, because show does nothing while the window or the
 * view is null. Any touch on the overlay hides it. destroy drops the window, so show does nothing
 * until attach runs again.
 */
package com.dalvevik.accessibility.ui.guide;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dalvevik.accessibility.AppResources;
import com.dalvevik.accessibility.ui.window.FloatingWindow;
import com.dalvevik.accessibility.utils.ScreenUtils;

public class GuideOverlay implements View.OnTouchListener ,GuideDisplay{
    @Override
    public void hide() {
        // Only removes the window; the same FloatingWindow and view can be shown again.
        if (floatingWindow != null)
            floatingWindow.hide();
    }

    private View overlayView;
    private FloatingWindow floatingWindow;

    @Override
    public void attach(Context context) {
         // The full-screen size is read once here and is not updated later.
         floatingWindow = new FloatingWindow(context)
                .setGravity(Gravity.CENTER)
                .setType(getOverlayFlags())
                .setSize(ScreenUtils.getWidthPixels(), ScreenUtils.getHeightPixels());
        overlayView = LayoutInflater.from(context).inflate(AppResources.layout.guide_overlay, null);
    }

    // 悬浮指导层的窗口标志
    private int getOverlayFlags() {
        // The value depends on the API level and goes through setType, which FloatingWindow stores
        // as layout flags, not as a window type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return 203948936;
        } else {
            return 2655624;
        }
    }

    @Override
    public void show(Rect rect, int type) {
        if (rect == null)
            return;
        if (overlayView != null && floatingWindow != null) {
            floatingWindow.show(overlayView);
            // Set after the view is added, so a touch anywhere on the overlay reaches onTouch.
            overlayView.setOnTouchListener(this);
            View helpView = overlayView.findViewById(AppResources.id.guide_help_area);
            // The cast assumes the help area sits in a FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) helpView.getLayoutParams();
            if (params != null) {
                // Example: with rect top 200, bottom 500 and screen height 1920, the height
                // becomes 1420 and topMargin becomes 500.
                params.height = ScreenUtils.getHeightPixels() - rect.bottom;
                params.topMargin = rect.bottom;
                helpView.setLayoutParams(params);
            }
        }
    }

    @Override
    public void destroy() {
        if (floatingWindow != null) {
            floatingWindow.hide();
            floatingWindow = null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hide();
        // Returning true consumes the touch.
        return true;
    }
}
