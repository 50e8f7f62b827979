package com.soldaren.ui.mine.changering;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaren.base.bean.RingData;
import com.soldaren.incallhh.R;
import com.soldaren.ui.utils.SimpleListAdapter;
import com.soldaren.util.SystemRingtoneUtils;

/**
 * Rows of the phone's built-in rings. A tap on the row plays it (the list screen does that); the
 * set button opens the set-ring dialog for it.
 */
public class SystemRingListAdapter extends SimpleListAdapter {

    public SystemRingListAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getRowView(Object item, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.screen_system_ring_item, parent, false);
        }
        final RingData ring = (RingData) item;
        ((TextView) convertView.findViewById(R.id.system_ring_name)).setText(ring.name);
        convertView.findViewById(R.id.system_ring_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemRingtoneUtils.setRingtone(context, ring, list.getListId());
            }
        });
        return convertView;
    }
}
