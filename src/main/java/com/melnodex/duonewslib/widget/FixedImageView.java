/*
 * Image view whose measured height is computed from its measured width, so it keeps a fixed shape
 * whatever image it shows. The shape comes from an aspect mode read from XML attributes at
 * construction, unless setAspect supplies a nonzero height-to-width ratio, which then takes
 * precedence and triggers a new layout pass.
 */
package com.melnodex.duonewslib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.melnodex.duonewslib.AppResources;

public class FixedImageView extends AppCompatImageView {
    /**
     * Shape preset from the FixedImageView_aspectMode attribute; 0 when the attribute is absent or
     * attrs is null, and any value above 4 falls back to the same 16:9 result as 0.
     */
    private int aspectMode = 0;
    /**
     * Height-to-width multiplier set at runtime; 0 means use aspectMode instead, so setAspect(0)
     * returns the view to its XML preset.
     */
    private double aspect = 0d;

    public FixedImageView(Context context) {
        this(context, null);
    }

    public FixedImageView(Context context, AttributeSet attrs) {
        this(context,attrs, 0);
    }

    public FixedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.FixedImageView);
        aspectMode = a.getInt(AppResources.Styleable.FixedImageView_aspectMode, 0);
        // The TypedArray must be recycled once the value is read; aspectMode is a plain int copied
        // out before that.
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize gives the spec size for EXACTLY and AT_MOST specs and 0 for UNSPECIFIED,
        // so an unconstrained width yields a 0 by 0 view.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));

        int width = getMeasuredWidth();
        int height;

        // Integer math truncates: width 1080 in mode 0 gives 1080*9/16 = 607, mode 4 gives 1728,
        // so that preset is taller than wide.
        if (aspect == 0) {
            switch (aspectMode) {
                case 0:// 16:9
                    height = width * 9 / 16;
                    break;
                case 1:// 1.5
                    height = width * 2 / 3;
                    break;
                case 2:// 4:3
                    height = width * 3 / 4;
                    break;
                case 3:// 1:1
                    height = width;
                    break;
                case 4:
                    height = width * 16 / 10;
                    break;
                default:
                    height = width * 9 / 16;
                    break;
            }
        } else {
            // Example: aspect 0.5 with width 1080 gives height 540; the product is truncated
            // toward zero by the cast.
            height = (int) (width * (aspect));
        }

        // Both sizes are forced as EXACTLY specs, so the image view cannot choose a size from its
        // drawable.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void setAspect(double aspect) {
        this.aspect = aspect;
        requestLayout();
    }
}
