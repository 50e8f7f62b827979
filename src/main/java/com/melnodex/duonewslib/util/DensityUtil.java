package com.melnodex.duonewslib.util;

import android.content.Context;

/**
 * dp to px conversion.
 */
public class DensityUtil {

    private DensityUtil() {
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
