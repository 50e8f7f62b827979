package com.soldaren.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.WallpaperData;
import com.soldaren.core.ModMgr;
import com.soldaren.incallhh.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.ListScreenActivity;
import com.soldaren.wallpaper.list.WallpaperListAdapter;
import com.soldaren.wallpaper.preview.PhotoViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos the user collected, in a two-column grid; a tap opens the photo viewer.
 */
public class PhotoFavoriteActivity extends ListScreenActivity {
    private final List<WallpaperData> wallpapers = new ArrayList<>();
    private WallpaperListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenTitle(getString(R.string.screen_photo_favorite));
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new WallpaperListAdapter(this, wallpapers);
        adapter.setOnItemClickListener(new WallpaperListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(PhotoFavoriteActivity.this, PhotoViewActivity.class);
                intent.putExtra("current_index", position);
                RingDDApp.getInstance().putExtra("wallpaper_list", new ArrayList<>(wallpapers));
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        ((ViewGroup) findViewById(R.id.screen_container)).addView(recyclerView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read, since a photo may have been uncollected in the viewer.
        wallpapers.clear();
        DDList list = ModMgr.getUserListMgr().getWallpaperList();
        for (int i = 0; list != null && i < list.size(); i++) {
            wallpapers.add((WallpaperData) list.get(i));
        }
        adapter.notifyDataSetChanged();
    }
}
