/*
 * Wraps one view in a WindowManager overlay window that can be shown, moved and removed. Size,
 * gravity and flags come from chained setters and are copied into new LayoutParams on each show,
 * so they must be set before show. The showing flag guards against double adds and removes, and a
 * failed add is retried once with a window type chosen from the exception text.
 */
package com.soldaren.ringtone.phonecall.incallui.floating;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Description : 悬浮窗
 */

public class FloatingWindow {

    /**
     * Substrings matched against the add failure's text to choose the retry type.
     */
    private static final String PERMISSION_DENIED_WINDOW_TYPE = "permission denied for window type";
    private static final String PERMISSION_DENIED_THIS_WINDOW_TYPE = "permission denied for this window type";

    private View view;
    private Context context;
    private boolean showing = false;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;

    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * By default the window takes neither touches nor focus; setFlags replaces the whole set.
     */
    private int flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    private int gravity = Gravity.CENTER;


    public FloatingWindow(Context context){
        this.context = context;
    }

    public void dismiss(){
        try {
            if (!showing){
                return;
            }
            // Cleared before removal, so a failed removeViewImmediate still counts the window as
            // hidden.
            showing = false;
            if ((windowManager != null) && (view != null)) {
                windowManager.removeViewImmediate(view);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public FloatingWindow setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public boolean isShowing(){
        return showing;
    }

    public FloatingWindow setSize(int w, int h) {
        this.width = w;
        this.height = h;
        return this;
    }

    public FloatingWindow setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /**
     * showing turns true before the add. dismiss clears it, and so does a failure of both add
     * attempts.
     */
    public FloatingWindow show(View view) {
        // A call while already showing keeps the current view and parameters.
        if (!showing){
            showing = true;
        }else{
            return this;
        }

        this.view = view;
        if (windowManager == null){
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        Display display = windowManager.getDefaultDisplay();
        Point mScreenSize = new Point();
        display.getSize(mScreenSize);

        // Built anew on each show, so positions set through update on an earlier showing are
        // dropped.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.packageName = context.getPackageName();
        layoutParams.flags = flags;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.gravity = gravity;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        layoutParams.width = width;
        layoutParams.height = height;

        addViewToWindow();
        return this;
    }

    /**
     * Has an effect only after show has set a view; callers pass back the edited object from
     * getLayoutParams.
     */
    public void update(WindowManager.LayoutParams layoutParams){
        if ((windowManager != null) && (view != null)){
            windowManager.updateViewLayout(view, layoutParams);
        }
    }

    public WindowManager.LayoutParams getLayoutParams(){
        return layoutParams;
    }

    private void addViewToWindow() {
        try {
            windowManager.addView(view, layoutParams);
        }catch (Exception e){
            e.printStackTrace();
            // The window-type message switches to TYPE_APPLICATION_OVERLAY from Android O on,
            // otherwise TYPE_SYSTEM_ALERT; the other message switches to TYPE_TOAST; any other
            // failure retries unchanged.
            try{
                // 添加失败时按错误信息改用其他悬浮窗type重试
                if (e.toString().contains(PERMISSION_DENIED_WINDOW_TYPE)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                    }
                } else if (e.toString().contains(PERMISSION_DENIED_THIS_WINDOW_TYPE)) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                }
                try {
                    // A failed removal is ignored so the second add still runs.
                    windowManager.removeViewImmediate(view);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                windowManager.addView(view, layoutParams);
            } catch (Exception e1) {
                // Only a failed retry resets showing, so a later show can try again.
                showing = false;
                e1.printStackTrace();
            }
        }
    }
}
