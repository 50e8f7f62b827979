package com.soldaren.ui.home;

import android.os.Bundle;

import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.ListType;
import com.soldaren.mod.list.RingList;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ListScreenActivity;

/**
 * The rings of one collection (精选集). The collection comes through the app-wide extras under the key in "parakey".
 */
public class CollectRingActivity extends ListScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object data = RingDDApp.getInstance().getExtra(getIntent().getStringExtra("parakey"));
        if (!(data instanceof CollectData)) {
            finish();
            return;
        }
        CollectData collect = (CollectData) data;
        setScreenTitle(collect.title);
        Bundle args = new Bundle();
        args.putBoolean(DDListFragment.KEY_SUPPORT_PLAY_CONTROLLER, true);
        showList(new RingList(ListType.LIST_TYPE.list_ring_collect, collect.id, true),
                DDListFragment.KEY_RING_LIST_ADAPTER, args);
    }
}
