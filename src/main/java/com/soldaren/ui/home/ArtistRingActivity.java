package com.soldaren.ui.home;

import android.os.Bundle;

import com.soldaren.base.bean.ArtistData;
import com.soldaren.base.bean.ListType;
import com.soldaren.mod.list.RingList;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ListScreenActivity;

/**
 * One artist's rings. The artist comes through the app-wide extras under the key in "parakey".
 */
public class ArtistRingActivity extends ListScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object data = RingDDApp.getInstance().getExtra(getIntent().getStringExtra("parakey"));
        if (!(data instanceof ArtistData)) {
            finish();
            return;
        }
        ArtistData artist = (ArtistData) data;
        setScreenTitle(artist.name);
        Bundle args = new Bundle();
        args.putBoolean(DDListFragment.KEY_SUPPORT_PLAY_CONTROLLER, true);
        showList(new RingList(ListType.LIST_TYPE.list_ring_artist, artist.id, true),
                DDListFragment.KEY_RING_LIST_ADAPTER, args);
    }
}
