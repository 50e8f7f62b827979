package com.soldaren.ui.utils;

import android.content.Context;
import android.widget.TextView;

import com.soldaren.base.bean.CollectData;

/**
 * Rows of a collection list: title and artist.
 */
public class CollectListAdapter extends SimpleListAdapter {

    public CollectListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bind(Object item, TextView line1, TextView line2) {
        CollectData data = (CollectData) item;
        line1.setText(data.title);
        line2.setText(data.artist);
    }
}
