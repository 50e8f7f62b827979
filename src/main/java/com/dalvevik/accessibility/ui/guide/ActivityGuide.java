/*
 * Implements GuideDisplay by starting and closing ToastGuideActivity with the attached context;
 * show passes only the rect's top and bottom and ignores the type.
 */
package com.dalvevik.accessibility.ui.guide;

import android.content.Context;
import android.graphics.Rect;

public class ActivityGuide implements GuideDisplay {

    private Context context;

    @Override
    public void hide() {
        if (context == null) {
            return;
        }
        ToastGuideActivity.close(context);
    }

    @Override
    public void attach(Context context) {
        this.context = context;
    }

    @Override
    public void show(Rect rect, int type) {
        if (rect == null || context == null) {
            return;
        }
        ToastGuideActivity.start(context, rect.top, rect.bottom);
    }

    @Override
    public void destroy() {
        hide();
        // After this, show and hide do nothing until attach is called again.
        context = null;
    }
}
