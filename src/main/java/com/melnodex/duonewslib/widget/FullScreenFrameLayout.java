/*
 * Frame layout that shows children a quarter turn rotated, so content laid out for landscape fills
 * a portrait screen. Children added through the single-argument addView are rotated, centered and
 * animated in, while measureChildWithMargins measures each child with the display's height as its
 * width and the display's width as its height, so after rotation the child covers the whole
 * display.
 */
package com.melnodex.duonewslib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

public class FullScreenFrameLayout extends FrameLayout {
    public FullScreenFrameLayout(Context context) {
        super(context);
        init();
    }

    public FullScreenFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FullScreenFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){

    }

    @Override
    public void addView(View child) {
        child.setRotation(90);
        // The cast requires any existing params to be FrameLayout params; a child without params
        // gets MATCH_PARENT in both directions.
        FrameLayout.LayoutParams params = (LayoutParams) child.getLayoutParams();
        if (params == null){
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        // Centering keeps the oversized, rotated child's middle on the layout's middle, so
        // rotation about the child's center lines it up with the screen.
        params.gravity = Gravity.CENTER;
        child.setLayoutParams(params);
        super.addView(child);

        startEntryAnimation(child);
    }

    private void startEntryAnimation(View view){
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Turns from -90 to 0 on top of the fixed 90 rotation, so the child appears to swing from
        // upright into place over 300 ms; on a 1080x1920 display the child is 1920x1080 and the
        // pivot (960, 540) is its center.
        RotateAnimation animation = new RotateAnimation(-90, 0, metrics.heightPixels / 2 , metrics.widthPixels / 2);
        animation.setDuration(300);
        view.startAnimation(animation);
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // The parent's specs are ignored and replaced by swapped display sizes, so the child is
        // sized against the whole display rather than this layout.
        super.measureChildWithMargins(child, MeasureSpec.makeMeasureSpec(metrics.heightPixels, MeasureSpec.EXACTLY), widthUsed, MeasureSpec.makeMeasureSpec(metrics.widthPixels, MeasureSpec.EXACTLY), heightUsed);
    }
}
