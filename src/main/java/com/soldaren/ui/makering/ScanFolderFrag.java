package com.soldaren.ui.makering;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.base.bean.RingData;
import com.soldaren.core.ModMgr;
import com.soldaren.mod.list.RingDataList;
import com.soldaren.mod.scan.LocalMusicScanner;
import com.soldaren.ui.utils.BaseListAdapter;
import com.soldaren.ui.utils.LocalMusicAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The music apps' folders the scan knows of. A tap lists that folder's songs; a tap on the first
 * row of that list goes back to the folders.
 */
public class ScanFolderFrag extends Fragment {
    private ListView listView;
    private LocalMusicAdapter musicAdapter;
    private View backRow;
    private List<LocalMusicScanner.ScanFolder> folders;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getContext());
        backRow = inflater.inflate(android.R.layout.simple_list_item_1, listView, false);
        musicAdapter = new LocalMusicAdapter(getContext());
        musicAdapter.init();
        showFolders();
        return listView;
    }

    private void showFolders() {
        listView.removeHeaderView(backRow);
        folders = ModMgr.getScanMusicMgr().getScanFolders();
        List<String> names = new ArrayList<>();
        for (LocalMusicScanner.ScanFolder folder : folders) {
            names.add(folder.name);
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showFolder(folders.get(position));
            }
        });
    }

    private void showFolder(LocalMusicScanner.ScanFolder folder) {
        RingDataList list = new RingDataList("local_folder_" + folder.path);
        List<RingData> rings = ModMgr.getScanMusicMgr().getRingsInFolder(folder.path);
        if (rings != null) {
            for (RingData ring : rings) {
                list.addRing(ring);
            }
        }
        ((TextView) backRow).setText("< " + folder.name);
        listView.setAdapter(null);
        listView.addHeaderView(backRow);
        musicAdapter.setListData(list);
        musicAdapter.setListState(BaseListAdapter.ListState.LIST_CONTENT);
        listView.setAdapter(musicAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view == backRow) {
                    showFolders();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        musicAdapter.release();
        super.onDestroyView();
    }
}
