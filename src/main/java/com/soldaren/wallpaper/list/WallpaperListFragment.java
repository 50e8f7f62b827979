/*
 * Shows one tab's wallpapers in a two-column grid, with pull-to-refresh and page-by-page loading.
 * The tab's label and list id arrive as arguments, which getLayoutId passes to the presenter;
 * loadData then asks for the first page. The fragment owns the wallpapers list that the adapter
 * reads. showWallpapers appends to that list and refreshWallpapers replaces its contents, and both
 * then notify the adapter. Tapping an item opens the preview screen with the item's index and the
 * list id, and the list itself goes to the app object.
 */
package com.soldaren.wallpaper.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soldaren.base.bean.WallpaperData;
import com.soldaren.base.mvp.MvpFragment;
import com.soldaren.base.mvp.MvpPresenter;
import com.soldaren.base.mvp.MvpView;
import com.soldaren.incallhh.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.widget.ToastUtil;
import com.soldaren.wallpaper.preview.PhotoViewActivity;

import java.util.ArrayList;
import java.util.List;

public class WallpaperListFragment extends MvpFragment implements WallpaperListPresenter.WallpaperListView  {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private WallpaperListAdapter adapter;
    private View loadingView;
    private View failedView;
    private List<WallpaperData> wallpapers; // 数据集

    /**
     * Arguments go in a Bundle so they survive the system recreating the fragment. The keys must
     * match those read in WallpaperListPresenter.setArguments and in the click handler below.
     */
    public static WallpaperListFragment newInstance(String label, int listId) {
        WallpaperListFragment fragment = new WallpaperListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("label", label);
        bundle.putInt("list_id", listId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected MvpPresenter createPresenter() {
        return createListPresenter();
    }

    @Override
    protected MvpView createView() {
        return createListView();
    }

    protected WallpaperListPresenter createListPresenter() {
        return new WallpaperListPresenter();
    }

    protected WallpaperListPresenter.WallpaperListView createListView() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        // The wallpapers list must exist before initViews hands it to the adapter, and the loader
        // needs its label and id before any request.
        loadArguments();
        return R.layout.fragment_wallpaper_list;
    }

    private void loadArguments() {
        // initViews gives the adapter this same instance, so replacing the list after that would
        // leave the adapter reading a list nobody updates.
        wallpapers = new ArrayList<>();
        ((WallpaperListPresenter) getPresenter()).setArguments(getArguments());
    }

    @Override
    protected void initViews() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.wallpaper_refresh);

        // 加载整个list进行的View处理
        loadingView = findView(R.id.list_loading_view);
        failedView = findView(R.id.list_failed_view);
        // The failed view starts hidden, and only showEmpty reveals it, when nothing has been
        // loaded yet.
        failedView.setVisibility(View.GONE);
        failedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击重新加载列表
                loadingView.setVisibility(View.VISIBLE);
                failedView.setVisibility(View.GONE);
                // The retry resumes from the loader's stored offset.
                loadMore();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((WallpaperListPresenter) getPresenter()).refresh();
            }
        });

        recyclerView = (RecyclerView) findView(R.id.wallpaper_list);
        // The two spans match WallpaperListAdapter's even and odd margins.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new WallpaperListAdapter(getContext(), wallpapers);
        adapter.setOnItemClickListener(new WallpaperListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getContext(), PhotoViewActivity.class);
                // The list id is sent as a String, not an int, so the receiving screen has to read
                // it that way.
                intent.putExtra("current_index", position);
                final Bundle arguments = getArguments();
                if (arguments != null) {
                    intent.putExtra("list_id", String.valueOf(arguments.getInt("list_id", 0)));
                }
                // The wallpapers travel through the app object under wallpaper_list rather than in
                // the intent, and current_index is an index into this list.
                RingDDApp.getInstance().putExtra("wallpaper_list", wallpapers);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checking only when scrolling settles asks for one page per stop. For example,
                // with 30 items loaded, the next page is requested once position 29 is the last
                // one visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 当不滚动时，获取gridLayoutManager中最后一个可见元素位置
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                    if (gridLayoutManager == null) {
                        return;
                    }
                    int lastItemPosition = gridLayoutManager.findLastVisibleItemPosition();
                    // 消息个数-1 代表最后一个元素的位置
                    if (lastItemPosition == wallpapers.size() - 1) {
                        // 加载更多列表
                        loadMore();
                    }
                }
            }
        });
    }

    /**
     * Requests the first page, which the loader may serve from the day's cache instead of the
     * network.
     */
    @Override
    protected void loadData() {
        ((WallpaperListPresenter) getPresenter()).loadMore(); // 加载更多列表
    }

    private void loadMore() {
        ((WallpaperListPresenter) getPresenter()).loadMore();
    }

    @Override
    public void showWallpapers(List<WallpaperData> data) {
        // A null or empty page leaves the list and the loading view untouched.
        if (data == null || data.isEmpty()) {
            return;
        }
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
        // Pages accumulate in arrival order after the ones already shown.
        wallpapers.addAll(data);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showError() {
        // The presenter also calls this when it refuses a request because one is running, so a
        // pull-to-refresh spinner started by that refused request is stopped here too.
        stopRefreshing();
        ToastUtil.show("\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
    }

    @Override
    public void showEmpty() {
        stopRefreshing();
        // The full-screen failed view replaces the loading view only when nothing has been loaded;
        // otherwise the loaded items stay visible.
        if (wallpapers == null || wallpapers.isEmpty()) {
            loadingView.setVisibility(View.GONE);
            failedView.setVisibility(View.VISIBLE);
        } else {
            ToastUtil.show("");
        }
    }

    /**
     * 刷新列表
     *
     * @param data 列表数据
     */
    @Override
    public void refreshWallpapers(List<WallpaperData> data) {
        stopRefreshing();
        // The spinner stops before this check, so a refresh that returns nothing still ends it and
        // keeps the old items.
        if (data == null || data.isEmpty()) {
            return;
        }
        // The contents are replaced in place because the adapter holds this same list object.
        wallpapers.clear();
        wallpapers.addAll(data);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 停止SwipeRefreshLayout刷新
     */
    public void stopRefreshing() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }
}
