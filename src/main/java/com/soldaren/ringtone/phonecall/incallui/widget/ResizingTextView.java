/*
 * A TextView that passes itself, with a default and a minimum text size, to
 * TextResizeUtil.resizeText whenever its text or its size changes.
 */
package com.soldaren.ringtone.phonecall.incallui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.soldaren.ringtone.phonecall.ResourceIds;
import com.soldaren.ringtone.phonecall.incallui.util.TextResizeUtil;

public class ResizingTextView extends TextView {

    private final int defaultTextSize;
    private final int minTextSize;

    public ResizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Captured right after the superclass has applied the XML attributes, so it is the
        // starting text size in pixels, truncated to int.
        defaultTextSize = (int) getTextSize();

        final TypedArray typedArray =
                context.obtainStyledAttributes(attrs, ResourceIds.StyleableIds.ResizingTextView);
        // Without the minTextSize attribute, the minimum equals the default size.
        minTextSize = (int)typedArray.getDimension(ResourceIds.StyleableIds.ResizingTextView_minTextSize,
                defaultTextSize);
        typedArray.recycle();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        TextResizeUtil.resizeText(this, defaultTextSize, minTextSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        TextResizeUtil.resizeText(this, defaultTextSize, minTextSize);
    }
}
