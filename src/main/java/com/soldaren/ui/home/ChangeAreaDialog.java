package com.soldaren.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.incallhh.R;
import com.soldaren.listener.ResultListener;

/**
 * Picks the area of the area chart. The pick goes to OBSERVER_LIST_AREA observers as
 * onResult(area, listId).
 */
public class ChangeAreaDialog extends Dialog {
    private final String listId;

    public ChangeAreaDialog(Context context, int theme, String listId) {
        super(context, theme);
        this.listId = listId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.screen_change_area);
        final String[] areas = getContext().getResources().getStringArray(R.array.screen_areas);
        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, areas));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_AREA,
                        new EventCenter.ObserverCallback<ResultListener>() {
                            @Override
                            public void call() {
                                listener.onResult(areas[position], listId);
                            }
                        });
                dismiss();
            }
        });
        setContentView(listView);
    }
}
