/*
 * Wraps WindowManager to add a single view as a system-level window and to remove it again. The
 * setters store flags, size and gravity, and show copies them into fresh layout params. show first
 * tries an error-type window; if addView throws, it retries once with a type chosen from the
 * exception text. The showing field prevents adding twice or removing a view that is not attached,
 * and it is reset when the retry also fails.
 */
package com.dalvevik.accessibility.ui.window;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class FloatingWindow {
    /**
     * Matched as substrings of the exception's toString(); neither message contains the other, so
     * the order of the tests does not matter.
     */
    private static final String PERMISSION_DENIED_WINDOW_TYPE = "permission denied for window type";
    private static final String PERMISSION_DENIED_THIS_WINDOW_TYPE = "permission denied for this window type";
    private View content;
    private Context context;
    private boolean showing = false;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;


    private int height = WindowManager.LayoutParams.WRAP_CONTENT;
    private int width = WindowManager.LayoutParams.WRAP_CONTENT;

    /**
     * Used as layout flags unless setType replaces it.
     */
    private int flags = 16777400;
    private int gravity = Gravity.CENTER;

    public FloatingWindow(Context context) {
        this.context = context;
    }

    public void hide() {
        try {
            if (!showing) {
                return;
            }
            // Cleared before removal, so the window can be shown again even if removal throws.
            showing = false;
            if (windowManager != null && content != null) {
                windowManager.removeViewImmediate(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite the name, the value goes into layoutParams.flags; show sets the window type itself.
     */
    public FloatingWindow setType(int type) {
        this.flags = type;
        return this;
    }

    public FloatingWindow setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public FloatingWindow setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public FloatingWindow show(View view) {
        // A second show while showing is ignored, even with a different view.
        if (showing) {
            return this;
        }
        // Set before adding; addToWindow resets it if both attempts fail.
        showing = true;
        content = view;
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        Point screenSize = new Point();
        windowManager.getDefaultDisplay().getSize(screenSize);
        // New params on each show, so setter changes take effect the next time the window is
        // shown.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.packageName = context.getPackageName();
        layoutParams.flags = flags;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.gravity = gravity;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        layoutParams.width = width;
        layoutParams.height = height;
        addToWindow();
        return this;
    }

    private void addToWindow() {
        try {
            windowManager.addView(content, layoutParams);
        } catch (Exception e) {
            // 按异常信息换用其他窗口类型后重试
            try {
                // A "for window type" denial switches to an application overlay on O and later, or
                // to a phone window before O. A "for this window type" denial switches to a toast
                // window. Any other error retries with the type unchanged.
                if (e.toString().contains(PERMISSION_DENIED_WINDOW_TYPE)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    }
                } else if (e.toString().contains(PERMISSION_DENIED_THIS_WINDOW_TYPE)) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                }
                windowManager.addView(content, layoutParams);
            } catch (Exception e2) {
                // After a second failure showing is false, so hide does nothing and show can be
                // tried again.
                showing = false;
                e2.printStackTrace();
            }
        }
    }
}
