package com.soldaren.ringtone.phonecall.incallui.util;

import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Shrinks a text view's text so one line fits its width, no smaller than the minimum size.
 */
public class TextResizeUtil {

    public static void resizeText(TextView textView, int originalTextSize, int minTextSize) {
        final Paint paint = textView.getPaint();
        final int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        if (width <= 0) {
            return;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
        float ratio = width / paint.measureText(textView.getText().toString());
        if (ratio < 1.0f) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(minTextSize, originalTextSize * ratio));
        }
    }
}
