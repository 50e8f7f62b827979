package com.soldaren.ui.makering;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.soldaren.base.bean.RingData;
import com.soldaren.core.ModMgr;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.listener.LoadListener;
import com.soldaren.mod.list.RingDataList;
import com.soldaren.player.PlayerService;
import com.soldaren.ui.utils.BaseListAdapter;
import com.soldaren.ui.utils.LocalMusicAdapter;
import com.soldaren.util.PlayerServiceHolder;

import java.util.List;

/**
 * The local songs found by the music scan ("type" music), or the user's listed rings that exist
 * on the phone ("type" ring). Refilled whenever a scan ends; a tap plays the row.
 */
public class ScanMusicFrag extends Fragment {
    private LocalMusicAdapter adapter;
    private boolean rings;
    private RingDataList list;

    private LoadListener scanObserver = new LoadListener() {
        @Override
        public void onLoadStart() {
        }

        @Override
        public void onLoadSuccess(String data) {
        }

        @Override
        public void onLoadEnd() {
            fillList();
        }

        public void onLoadError(String info) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rings = getArguments() != null && "ring".equals(getArguments().getString("type"));
        ListView listView = new ListView(getContext());
        adapter = new LocalMusicAdapter(getContext());
        adapter.init();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlayerService player = PlayerServiceHolder.getInstance().getPlayerService();
                if (player != null) {
                    player.playFromList(list, position);
                }
            }
        });
        fillList();
        EventCenter.getInstance().addObserver(ObserverType.OBSERVER_SCAN_MUSIC, scanObserver);
        return listView;
    }

    private void fillList() {
        List<RingData> found = rings ? ModMgr.getScanMusicMgr().getFavoriteRings()
                : ModMgr.getScanMusicMgr().getScannedRings();
        list = new RingDataList(rings ? "local_ring" : "local_music");
        if (found != null) {
            for (RingData ring : found) {
                list.addRing(ring);
            }
        }
        adapter.setListData(list);
        adapter.setListState(BaseListAdapter.ListState.LIST_CONTENT);
    }

    @Override
    public void onDestroyView() {
        EventCenter.getInstance().removeObserver(ObserverType.OBSERVER_SCAN_MUSIC, scanObserver);
        adapter.release();
        super.onDestroyView();
    }
}
