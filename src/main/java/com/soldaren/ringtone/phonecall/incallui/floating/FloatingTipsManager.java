/*
 * Shows a small draggable icon in an overlay window during a call and reopens the in-call screen
 * when it is tapped. One shared manager lazily builds a single FloatingWindow and reuses it for
 * every show and hide. show adds a new ImageView, then moves the window to the right edge at half
 * the screen height. The view's touch listener drags the window with the finger and snaps it to
 * the nearer side on release, and its click listener launches InCallActivity.
 */
package com.soldaren.ringtone.phonecall.incallui.floating;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.soldaren.ringtone.phonecall.ResourceIds;
import com.soldaren.ringtone.phonecall.incallui.InCallActivity;

public class FloatingTipsManager {

    /**
     * Created on the first show and then reused; the touch listener reads it too.
     */
    private FloatingWindow floatingWindow;

    /**
     * The JVM loads InstanceHolder, and so builds the instance, once, on the first call.
     */
    public static FloatingTipsManager getInstance(){
        return InstanceHolder.instance;
    }

    private static class InstanceHolder{
        private static FloatingTipsManager instance = new FloatingTipsManager();
    }

    private FloatingTipsManager(){
    }

    /**
     * Only the first caller's context is kept. These flags replace FloatingWindow's defaults, so
     * this window lacks FLAG_NOT_TOUCHABLE and receives touches.
     */
    private FloatingWindow getOrCreateWindow(Context context){
        if (floatingWindow == null){
            int size = (int) context.getResources().getDimension(ResourceIds.DimenIds.floatTipsSize);
            floatingWindow = new FloatingWindow(context)
                    .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                    .setSize(size, size)
                    .setGravity(Gravity.START | Gravity.TOP);
        }
        return floatingWindow;
    }

    public void show(Context context){
        if (context == null){
            return;
        }
        FloatingWindow window = getOrCreateWindow(context);
        if (window.isShowing()){
            return;
        }
        window.show(createTipsView(context));
        // With START|TOP gravity, x and y are offsets from the top-left corner, so x equal to the
        // screen width pushes the icon to the right edge.
        WindowManager.LayoutParams params = window.getLayoutParams();
        // The same params object is edited in place and passed back to update.
        if (params != null){
            params.x = getScreenWidth(context);
            params.y = getScreenHeight(context) / 2;
            window.update(params);
        }
    }

    /**
     * Does nothing before the first show or when already hidden; the window object is kept for the
     * next show.
     */
    public void hide(){
        if (floatingWindow != null && floatingWindow.isShowing()){
            floatingWindow.dismiss();
        }
    }

    private View createTipsView(Context context){
        ImageView view = new ImageView(context);
        int padding = (int) context.getResources().getDimension(ResourceIds.DimenIds.floatTipsPadding);
        view.setBackgroundResource(ResourceIds.DrawableIds.floatTipsBackground);
        view.setImageResource(ResourceIds.DrawableIds.floatTipsIcon);
        view.setPadding(padding, padding, padding, padding);
        // onTouch returns false, so the view's own handling still sees each event, which lets taps
        // reach the click listener.
        view.setOnTouchListener(new View.OnTouchListener() {
            // Raw position of the last ACTION_DOWN and whether the finger has since passed the
            // touch slop; reset on every down.
            private float downX;
            private float downY;
            private boolean dragged;

            @Override
            public boolean onTouch(View tv, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getRawX();
                    downY = event.getRawY();
                    dragged = false;
                } else if(event.getAction() == MotionEvent.ACTION_MOVE) { // 移动时更新floatingView位置
                    final float y = event.getRawY();
                    final float x = event.getRawX();
                    int slop = ViewConfiguration.get(tv.getContext()).getScaledTouchSlop();
                    // The window follows every move, but dragged only turns true once either axis
                    // passes the slop.
                    if (Math.abs(x - downX) > slop || Math.abs(y - downY) > slop) {
                        dragged = true;
                    }
                    if (floatingWindow != null && floatingWindow.isShowing()) {
                        WindowManager.LayoutParams params = floatingWindow.getLayoutParams();
                        if (params != null) {
                            // Centers the icon under the finger: raw (540, 1000), a 120-pixel view
                            // and a 72-pixel status bar give x 480 and y 1000 - 60 - 72 = 868.
                            params.x = (int) x - tv.getWidth() / 2;
                            params.y = (int) y - tv.getHeight() / 2 - getStatusBarHeight(tv.getContext());
                            floatingWindow.update(params);
                        }
                    }
                } else if(event.getAction() == MotionEvent.ACTION_UP) { // 停止移动时完全靠边
                    final float y = event.getRawY();
                    float x = event.getRawX();
                    int screenW = getScreenWidth(tv.getContext());
                    // On a 1080-wide screen a release at x 700 snaps to 1080, one at 300 or
                    // exactly 540 to 0; y keeps the release height.
                    if(x > (screenW / 2.0)) {
                        x = screenW;
                    } else {
                        x = 0;
                    }
                    if (floatingWindow != null && floatingWindow.isShowing()) {
                        WindowManager.LayoutParams params = floatingWindow.getLayoutParams();
                        if (params != null) {
                            params.x = (int) x;
                            params.y = (int) y - tv.getHeight() / 2 - getStatusBarHeight(tv.getContext());
                            floatingWindow.update(params);
                        }
                    }
                    if (dragged) {
                        // A drag ends as a cancel so the view does not treat it as a click.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                    }
                }
                return false;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View tv) {
                Context context = tv.getContext();
                if (context != null) {
                    Intent intent = new Intent(context, InCallActivity.class);
                    intent.putExtra("from_float_tips", true);

                    // If send throws CanceledException, the same intent is started directly
                    // instead.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                    try {
                        pendingIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                        context.startActivity(intent);
                    }
                }
            }
        });
        return view;
    }

    /**
     * getRealMetrics on API 17 and above reports the full display; if the lookup throws, the
     * unfilled DisplayMetrics yields 0.
     */
    private int getScreenWidth(Context context){
        int w = 0;
        if (context == null){
            return w;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        try {
            // 优先使用真实屏幕尺寸
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                windowManager.getDefaultDisplay().getRealMetrics(metrics);
            }
            else
            {
                windowManager.getDefaultDisplay().getMetrics(metrics);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        w = metrics.widthPixels;
        return w;
    }

    private int getScreenHeight(Context context){
        int h = 0;
        if (context == null){
            return h;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        try {
            // 优先使用真实屏幕尺寸
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                windowManager.getDefaultDisplay().getRealMetrics(metrics);
            }
            else
            {
                windowManager.getDefaultDisplay().getMetrics(metrics);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        h = metrics.heightPixels;
        return h;
    }

    /**
     * getIdentifier returns 0 when the platform has no status_bar_height dimension, and the height
     * then counts as 0.
     */
    private int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
