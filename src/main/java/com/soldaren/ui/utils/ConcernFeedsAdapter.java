package com.soldaren.ui.utils;

import android.content.Context;
import android.widget.TextView;

import com.soldaren.base.bean.MessageData;

/**
 * Rows of the feeds of followed users: who and what they wrote.
 */
public class ConcernFeedsAdapter extends SimpleListAdapter {

    public ConcernFeedsAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bind(Object item, TextView line1, TextView line2) {
        MessageData data = (MessageData) item;
        line1.setText(data.name);
        line2.setText(data.comment);
    }
}
