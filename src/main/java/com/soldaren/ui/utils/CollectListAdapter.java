package com.soldaren.ui.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.DDList;

/**
 * Rows of a collection list: title and artist.
 */
public class CollectListAdapter extends BaseListAdapter {
    private final Context context;
    private DDList list;

    public CollectListAdapter(Context context) {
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
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        CollectData data = (CollectData) list.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(data.title);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(data.artist);
        return convertView;
    }
}
