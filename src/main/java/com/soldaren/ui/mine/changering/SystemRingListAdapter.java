package com.soldaren.ui.mine.changering;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.incallhh.R;
import com.soldaren.ui.utils.BaseListAdapter;
import com.soldaren.util.SystemRingtoneUtils;

/**
 * Rows of the phone's built-in rings. A tap on the row plays it (the list screen does that); the
 * set button opens the set-ring dialog for it.
 */
public class SystemRingListAdapter extends BaseListAdapter {
    private final Context context;
    private DDList list;

    public SystemRingListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void setData(DDList list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (list == null) {
            return 0;
        }
        return listState == ListState.LIST_CONTENT ? list.size() : 1;
    }

    @Override
    public Object getItem(int position) {
        return listState == ListState.LIST_CONTENT ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return listState == ListState.LIST_CONTENT ? position : -1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return listState == ListState.LIST_CONTENT ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (listState != ListState.LIST_CONTENT) {
            return getStateView(context, list);
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.screen_system_ring_item, parent, false);
        }
        final RingData ring = (RingData) list.get(position);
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
