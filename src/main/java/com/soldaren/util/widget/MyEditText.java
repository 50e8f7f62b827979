package com.soldaren.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that pastes the text last handed to it by setTextInClipborad.
 */
public class MyEditText extends EditText {
    private CharSequence clipText;

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextInClipborad(CharSequence text) {
        clipText = text;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste && clipText != null) {
            int start = Math.max(getSelectionStart(), 0);
            int end = Math.max(getSelectionEnd(), 0);
            getText().replace(Math.min(start, end), Math.max(start, end), clipText);
            return true;
        }
        return super.onTextContextMenuItem(id);
    }
}
