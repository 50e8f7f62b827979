/*
 * Contract for guide layers that GuideUi picks by the TYPE constants: attach supplies a context,
 * then show, hide and destroy manage the layer.
 */
package com.dalvevik.accessibility.ui.guide;

import android.content.Context;
import android.graphics.Rect;

/**
 * describe：指导层展示
 **/
public interface GuideDisplay {

    int TYPE_NONE = 0;

    int TYPE_ACTIVITY = 1;

    int TYPE_OVERLAY = 2;

    int TYPE_NOTICE = 3;

    int TYPE_TOAST = 4;

    void hide();

    void attach(Context context);

    void show(Rect rect, int type);

    void destroy();
}
