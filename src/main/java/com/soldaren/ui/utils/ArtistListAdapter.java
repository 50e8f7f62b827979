package com.soldaren.ui.utils;

import android.content.Context;
import android.widget.TextView;

import com.soldaren.base.bean.ArtistData;

/**
 * Rows of an artist list: name and works.
 */
public class ArtistListAdapter extends SimpleListAdapter {

    public ArtistListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bind(Object item, TextView line1, TextView line2) {
        ArtistData data = (ArtistData) item;
        line1.setText(data.name);
        line2.setText(data.work);
    }
}
