/*
 * A TextureView whose measured size follows an aspect ratio, height over width, given through
 * setAspect; with aspect 0 it measures like a plain TextureView.
 */
package com.soldaren.ringtone.phonecall.incallui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.TextureView;
import android.view.WindowManager;

import com.soldaren.ringtone.util.LogUtil;

public class CustomTextureView extends TextureView {

	private final String TAG = "CustomTextureView";
	/**
	 * Height divided by width; 0 means unset.
	 */
	private double aspect;
	
	public CustomTextureView(Context context) {
		super(context);
	}
    public CustomTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	public CustomTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (aspect == 0){
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int initialHeight = getDefaultSize(0, heightMeasureSpec);
        int initialWidth = getDefaultSize(0, widthMeasureSpec);
        // This provisional size is replaced by the super.onMeasure calls below.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        // Up to 1.5, the width is the full real display width and the height follows it: 1080 px
        // at 1.333 gives 1439.
        if (aspect <= 1.5){
            int width = getWIDTH();
            int height = (int) (width * aspect);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
		    LogUtil.debug(TAG, "onMeasure: " + initialHeight);
            // Above 1.5 the view covers the measured area. For 1080 x 1920 at 2.0, 1920 / 2 = 960
            // is narrower than 1080, so the height grows to 2160; otherwise the width becomes the
            // scaled value. The result can exceed the parent.
            int scaledWidth = (int) (initialHeight / aspect);
            if (scaledWidth < initialWidth) {
                initialHeight = (int) (initialWidth * aspect);
            } else {
                initialWidth = scaledWidth;
            }

            LogUtil.debug(TAG, "onMeasure: " + initialWidth);
            super.onMeasure(MeasureSpec.makeMeasureSpec(initialWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(initialHeight, MeasureSpec.EXACTLY));
        }
	}
	DisplayMetrics displayMetrics;
	private int getWIDTH() {
        return getMetrics().widthPixels;
    }
	
	private int getRealHeight() {
		return getMetrics().heightPixels;
	}

    /**
     * Fetched once from the default display's real metrics, the full display size, and cached for
     * later measures.
     */
    private DisplayMetrics getMetrics() {
        if (displayMetrics == null) {
            WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getRealMetrics(dm);
            displayMetrics = dm;
        }
        return displayMetrics;
    }
	
	/**
	 * requestLayout makes onMeasure run again with the new ratio.
	 */
	public void setAspect(double aspect) {
		this.aspect = aspect;
		requestLayout();
	}

	public double getAspect() {
		return aspect;
	}
}
