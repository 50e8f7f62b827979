/*
 * Shows local videos in a two-column staggered grid built on the MVP base. The base class gets the
 * presenter from newPresenter and the view from getMvpView, initViews builds the list, and
 * loadData asks the LocalVideoPresenter to load videos. The LocalVideoView callbacks showLoading,
 * showVideos, hideLoading and showEmpty update the screen. Tapping a video opens
 * LocalVideoPlayActivity with that bean.
 */
package com.soldaren.ui.video.local;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.soldaren.base.mvp.MvpFragment;
import com.soldaren.base.mvp.MvpPresenter;
import com.soldaren.base.mvp.MvpView;
import com.soldaren.incallhh.R;

import java.util.List;

public class LocalVideoFragment extends MvpFragment implements LocalVideoView {
    private LocalVideoAdapter adapter;
    private View loadingView;
    private View failedView;
    private RecyclerView videoList;
    private StaggeredGridLayoutManager layoutManager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_local_video;
    }

    @Override
    protected MvpPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getMvpView();
    }

    @Override
    protected void initViews() {
        videoList = (RecyclerView) findView(R.id.local_video_list);
        loadingView = findView(R.id.list_loading_view);
        // With no gap handling, items keep their columns while scrolling. The scroll listener
        // below invalidates span assignments on each scroll-state change, so the next layout
        // recomputes which column each item takes.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        videoList.setLayoutManager(layoutManager);
        adapter = new LocalVideoAdapter(getContext());
        adapter.setItemClickListener(new LocalVideoAdapter.OnVideoClickListener() {
            @Override
            public void onVideoClick(LocalVideoBean videoBean) {
                // The click is ignored when the fragment is detached or the bean is null, since
                // starting the player needs both.
                if (getContext() != null && videoBean != null) {
                    LocalVideoPlayActivity.start(getContext(), videoBean);
                }
            }
        });
        videoList.setAdapter(adapter);
        videoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                layoutManager.invalidateSpanAssignments();
            }
        });
    }

    @Override
    protected void loadData() {
        Context context = getContext();
        if (context != null) {
            ((LocalVideoPresenter) getPresenter()).loadVideos(context);
        }
    }

    protected LocalVideoPresenter newPresenter() {
        return new LocalVideoPresenter();
    }

    @Override
    public void showVideos(List<LocalVideoBean> videoBeans) {
        adapter.addVideos(videoBeans);
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showEmpty() {
        // A ViewStub can be inflated only once, so the inflated view is kept and later calls just
        // make it visible.
        if (failedView == null) {
            ViewStub viewStub = (ViewStub) findView(R.id.failed_view_stub);
            failedView = viewStub.inflate();
            TextView textView = (TextView) failedView.findViewById(R.id.list_failed_text);
            textView.setText("没有扫描到本地视频");
        }
        failedView.setVisibility(View.VISIBLE);
    }

    protected LocalVideoView getMvpView() {
        return this;
    }
}
