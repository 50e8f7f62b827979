/*
 * Static screen helpers built on two lazily filled DisplayMetrics caches: the window metrics,
 * which exclude system decorations, and the real metrics of the full display. Each getter and
 * converter first calls ensureInitialized, which takes the context from AppContext and fills
 * whichever cache is still null. Conversions go through convertDimension. getScaleRatio compares
 * the screen's dp height with a 1280-pixel design drawn at density 2.
 */
package com.dalvevik.accessibility.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dalvevik.accessibility.AppContext;

/**
 * Description 屏幕自适应
 */

public class ScreenUtils {

    /**
     * UNIT_DIP and UNIT_SP are passed straight to TypedValue.applyDimension, where 1 and 2 are its
     * dip and sp units.
     */
    public static final int UNIT_DIP = 1;
    public static final int UNIT_SP = 2;
    public static final int UNIT_PT = 3;
    /**
     * Point, inch and millimetre have no case in convertDimension and convert to 0.
     */
    public static final int UNIT_IN = 4;
    public static final int UNIT_MM = 5;
    public static final int UNIT_DENSITY = 6;
    public static final int UNIT_SCALED_DENSITY = 7;

    public static final int DENSITY_NONE = 0;
    public static final int DENSITY_LOW = 120;
    public static final int DENSITY_MEDIUM = 160;
    public static final int DENSITY_HIGH = 240;
    public static final int DENSITY_XHIGH = 320;

    public static final float DESIGN_HEIGHT = 1280f;
    public static final float DESIGN_DENSITY = 2f;

    public static Float cachedWidthRatio;
    public static Float scaleRatio;
    public static DisplayMetrics displayMetrics;
    public static DisplayMetrics realDisplayMetrics;

    public static float getScaleRatio() {
        ensureInitialized();
        if (scaleRatio == null) {
            // Computed once and cached. For example, 1920 pixels at density 2 gives
            // 1920*2/(2*1280) = 1.5, and 1280 pixels at density 2 gives 1.0.
            scaleRatio = displayMetrics.heightPixels * DESIGN_DENSITY / (displayMetrics.density * DESIGN_HEIGHT);
        }

        return scaleRatio.floatValue();
    }

    private static float convertDimension(int type, float value, DisplayMetrics metrics) {
        if (metrics == null) {
            return 0;
        }
        switch (type) {
             case UNIT_DIP:
                 return TypedValue.applyDimension(UNIT_DIP, value, metrics);
              case UNIT_DENSITY:
                   return value / metrics.density;
              case UNIT_SP:
                  return TypedValue.applyDimension(UNIT_SP, value, metrics);
              case UNIT_SCALED_DENSITY:
                  return value / metrics.scaledDensity;

            // Key 8 applies the screen scale ratio before converting dp to pixels. With ratio 1.5
            // and density 2, a value of 10 becomes 15 dp, which is 30 px.
            case 8:
                return TypedValue.applyDimension(UNIT_DIP, value * getScaleRatio(), metrics);

        }
        // Unsupported unit keys, and null metrics above, yield 0.
        return 0;
    }

    public static int dp2px(float value) {
        ensureInitialized();
        // The cast truncates toward zero, so 10.7 px becomes 10.
        return (int) convertDimension(UNIT_DIP, value, displayMetrics);
    }

    public static void initDisplayMetrics(Context context) {
        // Only the window metrics are set here, so a later ensureInitialized still builds the real
        // metrics and keeps this instance.
        if (displayMetrics == null && context != null) {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
    }

    public static void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        // -3 means leave the dimension unchanged. It cannot be -1 or -2, because those are
        // MATCH_PARENT and WRAP_CONTENT.
        if (width != -3) {
            layoutParams.width = width;
        }
        if (height != -3) {
            layoutParams.height = height;
        }
        view.setLayoutParams(layoutParams);
    }

    public static int getScreenWidth() {
        ensureInitialized();
        if (displayMetrics == null) {
            // The 720 by 1280 fallbacks apply when no metrics could be built, for example before
            // AppContext has a context.
            return 720;
        }
        return displayMetrics.widthPixels;
    }

    public static int sp2px(float value) {
        ensureInitialized();
        return (int) convertDimension(UNIT_SP, value, displayMetrics);
    }

    public static int getScreenHeight() {
        ensureInitialized();
        if (displayMetrics == null) {
            return 1280;
        }
        return displayMetrics.heightPixels;
    }

    public static int px2dp(float value) {
        ensureInitialized();
        return (int) convertDimension(UNIT_DENSITY, value, displayMetrics);
    }

    public static int getWidthPixels() {
        ensureInitialized();
        return displayMetrics.widthPixels;
    }

    public static int px2sp(float value) {
        ensureInitialized();
        return (int) convertDimension(UNIT_SCALED_DENSITY, value, displayMetrics);
    }

    public static int getHeightPixels() {
        ensureInitialized();
        return displayMetrics.heightPixels;
    }

    public static int getRealHeight() {
        ensureInitialized();
        return realDisplayMetrics.heightPixels;
    }

    public static Rect getScreenRect() {
        ensureInitialized();
        return new Rect(0, 0, realDisplayMetrics.widthPixels, realDisplayMetrics.heightPixels);
    }

    public static Rect getRealScreenRect() {
        ensureInitialized();
        return new Rect(0, 0, realDisplayMetrics.widthPixels, realDisplayMetrics.heightPixels);
    }

    private static void ensureInitialized() {
        Context context = AppContext.getInstance().getContext();
        // Without a context both caches stay null and each later call retries.
        if ((realDisplayMetrics != null && displayMetrics != null) || context == null) {
            return;
        }
        initMetrics(context);
    }

    private static void initMetrics(Context context) {
        if (context == null) {
            return;
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return;
        }
        // Each cache is filled only while null, so metrics stored earlier are kept; getRealMetrics
        // includes the system bar areas that getMetrics leaves out.
        if (realDisplayMetrics == null) {
            realDisplayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(realDisplayMetrics);
        }
        if (displayMetrics == null) {
            displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }
    }

}
