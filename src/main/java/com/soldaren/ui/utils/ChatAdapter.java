package com.soldaren.ui.utils;

import android.content.Context;
import android.widget.TextView;

import com.soldaren.base.bean.ChatData;

/**
 * Rows of a private chat: the time of each message.
 */
public class ChatAdapter extends SimpleListAdapter {

    public ChatAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bind(Object item, TextView line1, TextView line2) {
        ChatData data = (ChatData) item;
        line1.setText(data.date);
        line2.setText("");
    }
}
