package com.soldaren.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A layout around a TextView (R.id.expandable_text, its first TextView child) that shows a long
 * text folded to a few lines; a tap unfolds or folds it. The state is kept per list position in
 * the array given to setText.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {
    private static final int COLLAPSED_LINES = 4;

    private TextView textView;
    private SparseBooleanArray expandedStates;
    private int position;

    public ExpandableTextView(Context context) {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount() && textView == null; i++) {
            if (getChildAt(i) instanceof TextView) {
                textView = (TextView) getChildAt(i);
            }
        }
        setOnClickListener(this);
    }

    public void setText(CharSequence text, SparseBooleanArray expandedStates, int position) {
        this.expandedStates = expandedStates;
        this.position = position;
        textView.setText(text);
        applyState();
    }

    private void applyState() {
        boolean expanded = expandedStates != null && expandedStates.get(position, false);
        textView.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
    }

    @Override
    public void onClick(View v) {
        if (expandedStates == null) {
            return;
        }
        expandedStates.put(position, !expandedStates.get(position, false));
        applyState();
    }
}
