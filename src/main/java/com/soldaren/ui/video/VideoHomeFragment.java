/*
 * Shows a two-column staggered grid of videos backed by a DDList chosen from the list-type
 * argument. getLayoutId registers the list-data and refresh observers and builds the list.
 * initViews wires the adapter, pull-to-refresh and the jump-to-top button, and loadData asks the
 * list for its next page. Load results arrive asynchronously through listDataObserver, which
 * matches events by list id and then updates the grid, loading view or failure view. Tapping a
 * video hands the whole list to VideoPlayActivity through the app-wide extra store, and
 * onActivityResult scrolls the returned position back into view.
 */
package com.soldaren.ui.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.melnodex.duonewslib.base.BaseFragment;
import com.soldaren.base.log.Logger;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.incallhh.R;
import com.soldaren.listener.ActionListener;
import com.soldaren.listener.DDListListener;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.core.ModMgr;
import com.soldaren.mod.list.ConcernList;
import com.soldaren.mod.list.RingList;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.mine.UserMainPageActivity;
import com.soldaren.ui.video.adapter.VideoHomeAdapter;
import com.soldaren.util.AdUtils;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.AppConfig;
import com.soldaren.util.widget.ToastUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 视频首页
 */
public class VideoHomeFragment extends BaseFragment {
    /**
     * Argument key read by loadListTypeArgument; the TYPE_ values below are its expected contents,
     * and any value that initList does not match falls back to the home list.
     */
    public static final String KEY_LIST_TYPE = "list_type";

    public static final String TYPE_COMMON = "common";
    public static final String TYPE_ADMIN = "admin";
    public static final String TYPE_ADMIN_HOT_NEW = "admin_hot_new";
    public static final String TYPE_FOLLOW = "follow";
    public static final String TYPE_FAVORITE = "favorite";
    public static final String TYPE_CALL_SHOW = "call_show";
    public static final String TYPE_WALLPAPER = "wallpaper";
    public static final String TYPE_RINGTONE = "ringtone";
    public static final String TYPE_SEARCH = "search";

    /**
     * Source-only marker for list-type parameters; it declares no allowed values, so nothing
     * checks the string passed with it.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ListTypeMarker {
    }


    protected RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    protected VideoHomeAdapter adapter;
    protected DDList videoList;

    private View loadingView;
    private ViewStub failedViewStub;
    private View failedView;
    private SwipeRefreshLayout refreshLayout;
    private ImageView quickTopButton;
    private final int requestCode = 5;

    /**
     * When true, the next successful load smooth-scrolls to the top, and listDataObserver clears
     * the flag after that single use.
     */
    protected boolean scrollToTopPending = false;
    /**
     * Stays TYPE_COMMON when the fragment has no arguments; otherwise loadListTypeArgument
     * overwrites it.
     */
    protected String listType = TYPE_COMMON;

    public static VideoHomeFragment newInstance(@ListTypeMarker String listType) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_LIST_TYPE, listType);
        return newInstance(bundle);
    }

    public static VideoHomeFragment newInstance(Bundle bundle) {
        VideoHomeFragment fragment = new VideoHomeFragment();
        // A null bundle leaves the fragment without arguments, so listType stays TYPE_COMMON and
        // the home list is built.
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        // Layout lookup also does setup. The observers registered here are removed in
        // onDestroyView, and initViews passes videoList to the adapter, so the argument is read
        // and the list built at this point.
        EventCenter.getInstance().register(ObserverType.OBSERVER_LIST_DATA, listDataObserver);
        EventCenter.getInstance().register(ObserverType.OBSERVER_VIDEO_REFRESH, videoRefreshObserver);
        this.loadListTypeArgument();
        this.initList();
        return R.layout.fragment_video_home;
    }

    private void loadListTypeArgument() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            listType = bundle.getString(KEY_LIST_TYPE, VideoHomeFragment.TYPE_COMMON);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the adapter's ads; the matching pause happens in onDestroyView.
        if (adapter != null) {
            adapter.resumeAds();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.pauseAds();
        }
        EventCenter.getInstance().unregister(ObserverType.OBSERVER_LIST_DATA, listDataObserver);
        EventCenter.getInstance().unregister(ObserverType.OBSERVER_VIDEO_REFRESH, videoRefreshObserver);
    }

    /**
     * 刷新视频列表
     */
    private ActionListener videoRefreshObserver = new ActionListener() {
        @Override
        public void onAction() {
            refreshData();
        }
    };

    protected void initList() {
        // Keeps a list supplied through setVideoList or built for an earlier view of this
        // fragment, so recreating the view keeps the loaded data.
        if (videoList != null) {
            return;
        }
        // Most branches cache for 10 * 60 * 1000 = 600000 ms, ten minutes. The follow and favorite
        // lists get no expiry here and are keyed by the signed-in user's uid.
        if (TYPE_ADMIN.equals(listType)) {
            videoList = new RingList(ListType.LIST_TYPE.list_admin_video, "admin_video_list", true);
            ((RingList) videoList).setExpireMillis(10 * 60 * 1000L);
        } else if (TYPE_ADMIN_HOT_NEW.equals(listType)) {
            videoList = new RingList(ListType.LIST_TYPE.list_admin_hot_video, "admin_video_hot_list", true);
            ((RingList) videoList).setExpireMillis(10 * 60 * 1000L);
        } else if (TYPE_FOLLOW.equals(listType)) {
            videoList = new ConcernList(ModMgr.getUserInfoMgr().getUserInfo().getUid(), ConcernList.ConcernType.video);
        } else if (TYPE_FAVORITE.equals(listType)) {
            videoList = new RingList(ListType.LIST_TYPE.list_user_video_fav, ModMgr.getUserInfoMgr().getUserInfo().getUid(), false);
        } else if (TYPE_CALL_SHOW.equals(listType)) {
            boolean isDeDuplicate = AppConfig.getInstance().getBoolean("video_watch_filter");
            boolean isDeUpload = AppConfig.getInstance().getBoolean("video_duplicate_filter");
            videoList = new RingList(ListType.LIST_TYPE.list_call_show_video, "call_show_list", true, isDeUpload, isDeDuplicate);
            ((RingList) videoList).setExpireMillis(10 * 60 * 1000L);
        } else if (TYPE_WALLPAPER.equals(listType)) {
            boolean isDeDuplicate = AppConfig.getInstance().getBoolean("video_watch_filter");
            boolean isDeUpload = AppConfig.getInstance().getBoolean("video_duplicate_filter");
            videoList = new RingList(ListType.LIST_TYPE.list_wallpaper_video, "video_wallpaper", true, isDeUpload, isDeDuplicate);
            ((RingList) videoList).setExpireMillis(10 * 60 * 1000L);
        } else if (TYPE_RINGTONE.equals(listType)) {
            boolean isDeDuplicate = AppConfig.getInstance().getBoolean("video_watch_filter");
            boolean isDeUpload = AppConfig.getInstance().getBoolean("video_duplicate_filter");
            videoList = new RingList(ListType.LIST_TYPE.list_ringtone_video, "video_ringtone", true, isDeUpload, isDeDuplicate);
            ((RingList) videoList).setExpireMillis(10 * 60 * 1000L);
        } else {
            // TYPE_COMMON, TYPE_SEARCH and any unknown type all land here and build the home list.
            boolean isDeDuplicate = AppConfig.getInstance().getBoolean("video_watch_filter");
            boolean isDeUpload = AppConfig.getInstance().getBoolean("video_duplicate_filter");
            videoList = new RingList(ListType.LIST_TYPE.list_video_home, "video_home_list", true, isDeUpload, isDeDuplicate);
            ((RingList) videoList).setExpireMillis(10 * 60 * 1000L);
        }
    }

    private DDListListener listDataObserver = new DDListListener() {
        @Override
        public void onDDListLoaded(DDList list, int handleResult) {
            // Load events for every DDList arrive here, and the spinner is stopped before the id
            // check, so another list's event also ends a pull-to-refresh in this fragment.
            if (list == null || videoList == null) {
                return;
            }
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            if (list.getListId().equals(videoList.getListId())) {
                Logger.log(tag, "onDataUpdate in, id:" + videoList.getListId());
                // Acts only on events for this fragment's own list id. Values 2 and 4 toast a
                // failure but keep the current items; 0, 5 and 6 count as data and hide the
                // loading view; 1 shows the failure view; any other value does nothing beyond the
                // spinner stop above.
                switch (handleResult) {
                    case 2:
                    case 4:
                        ToastUtil.show("获取失败");
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case 0:
                    case 5:
                    case 6:
                        hideLoading();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if (scrollToTopPending) {
                            scrollToTopPending = false;
                            if (recyclerView != null) {
                                recyclerView.smoothScrollToPosition(0);
                            }
                        }
                        break;
                    case 1:
                        Logger.log(tag, "show failed now. listid:" + list.getListId());
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        hideLoading();
                        showFailedView();
                        break;
                }
            }
        }
    };

    @Override
    protected void initViews() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.fragment_video_home_srl);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Skips the reload while a fetch is running; the spinner then keeps turning until
                // that fetch's load event stops it.
                if (videoList != null && !videoList.isRetrieving()) {
                    videoList.reloadData();
                }
            }
        });

        loadingView = findView(R.id.list_loading_view);
        quickTopButton = (ImageView) findView(R.id.quick_top);
        quickTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });

        failedViewStub = (ViewStub) findView(R.id.failed_view_stub);
        // Needs videoList already built in getLayoutId; the third argument turns ad slots on or
        // off according to AdUtils.
        adapter = new VideoHomeAdapter(getContext(), videoList, AdUtils.isCuccAdEnabled());
        adapter.setListener(new VideoHomeAdapter.VideoHomeListener() {
            @Override
            public void onLoadMore() {
                // A load-more request from the adapter fetches the next page through loadData.
                retryLoad();
            }

            @Override
            public void onItemClick(int position) {
                openVideoPlayer(position);
            }

            @Override
            public void onItemShow(int position) {
            }

            @Override
            public void onItemDelete(int position) {
                // Asks for confirmation, then deletes the video on the server by its rid. The item
                // is removed locally only after the request succeeds, at the position captured
                // when the dialog opened.
                final RingData delData = (RingData) videoList.get(position);
                if (delData != null) {
                    (new AlertDialog.Builder(activity)).setTitle("确定删除该视频吗？").setMessage("视频：" + delData.name + "\n用户：" + delData.artist).setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.cancel();
                            HttpRequestUtil.requestAsync("delvideo", "&rid=" + delData.rid, new HttpRequestUtil.ResultCallback() {
                                @Override
                                public void onSuccess(String responseBody) {
                                    videoList.del(position);
                                    adapter.notifyItemRemoved(position);
                                    ToastUtil.show("删除成功");
                                }

                                @Override
                                public void onError(String errStatus, String message) {
                                    ToastUtil.show("删除失败：" + errStatus + ", " + message);
                                }

                            });
                        }
                    }).create().show();
                }
            }
        });

        recyclerView = (RecyclerView) findView(R.id.fragment_video_home_rv);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE turns off automatic gap fixing; the scroll listener calls
        // invalidateSpanAssignments on each scroll state change instead.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                layoutManager.invalidateSpanAssignments();
                final int[] firstPositions = layoutManager.findFirstVisibleItemPositions((int[]) null);
                // Uses the first visible item of the first column only: positions {24, 25} show
                // the button and {3, 4} hide it; the visibility checks skip redundant
                // setVisibility calls.
                if (firstPositions != null && firstPositions.length > 0 && firstPositions[0] > 20) {
                    if (quickTopButton.getVisibility() == View.GONE) {
                        quickTopButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (quickTopButton.getVisibility() == View.VISIBLE) {
                        quickTopButton.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void openUserPage(int position) {
        if (position < 0 || position >= videoList.size()) {
            return;
        }
        RingData user = (RingData) videoList.get(position);
        if (user != null) {
            Intent intent = new Intent(activity, UserMainPageActivity.class);
            intent.putExtra("tuid", user.uid);
            intent.putExtra("video_first", true);
            activity.startActivity(intent);
        }
    }

    private void openVideoPlayer(int position) {
        Intent intent = new Intent(getContext(), VideoPlayActivity.class);
        // The DDList does not travel in the Intent. It goes through RingDDApp's extra store under
        // video_list, and only the position and source tag are Intent extras.
        RingDDApp.getInstance().putExtra("video_list", videoList);
        intent.putExtra("select_pos", position);
        intent.putExtra("from", getFromSource());
        // Started from the fragment, so the result returns to this fragment's onActivityResult
        // under requestCode 5.
        startActivityForResult(intent, requestCode);
    }

    /**
     * Source tag sent to the player. TYPE_COMMON and unknown types report home_list, while
     * TYPE_SEARCH has its own tag although initList builds the home list for it unless a list was
     * set.
     */
    protected String getFromSource() {
        if (TYPE_ADMIN.equals(listType)) {
            return "admin_video_list";
        } else if (TYPE_FOLLOW.equals(listType)) {
            return "follow_video_list";
        } else if (TYPE_FAVORITE.equals(listType)) {
            return "fav_video_channel";
        } else if (TYPE_CALL_SHOW.equals(listType)) {
            return "call_show_list";
        } else if (TYPE_ADMIN_HOT_NEW.equals(listType)) {
            return "admin_hot_new_list";
        } else if (TYPE_SEARCH.equals(listType)) {
            return "search";
        }
        else if (TYPE_WALLPAPER.equals(listType)) {
            return "wallpaper";
        }
        else if (TYPE_RINGTONE.equals(listType)) {
            return "video_ringtone";
        }
        return "home_list";
    }

    @Override
    protected void loadData() {
        // The full-screen loading view appears only for an empty list, so later pages load behind
        // the existing items; retrieveData is skipped once hasMoreData is false.
        if (videoList.size() == 0) {
            showLoading();
        }
        if (videoList.hasMoreData()) {
            videoList.retrieveData();
        }
    }

    private void showFailedView() {
        // ViewStub.inflate works only once, so the inflated view is cached in failedView and later
        // calls only toggle its visibility; tapping it retries loadData and hides it.
        if (failedView == null) {
            failedView = failedViewStub.inflate().findViewById(R.id.list_failed_view);
            failedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                    failedView.setVisibility(View.GONE);
                }
            });
        }
        if (failedView != null && failedView.getVisibility() == View.GONE) {
            failedView.setVisibility(View.VISIBLE);
        }
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    private void retryLoad() {
        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result 6 from the player carries the last viewed index in select_pos, or 0 if it is
        // absent. All items are rebound with payload 1, then the grid jumps to that index plus
        // adapter.getAdCount(position); for example, index 10 with 2 ads counted gives adapter
        // position 12.
        if (requestCode == this.requestCode && resultCode == 6 && intent != null) {
            int position = intent.getIntExtra("select_pos", 0);
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), Integer.valueOf(1));
            recyclerView.scrollToPosition(position + adapter.getAdCount(position));
        }
    }

    public void setVideoList(RingList videoList) {
        // Must be called before getLayoutId, because initList keeps any non-null list. listType
        // still comes from the arguments and then only affects getFromSource.
        this.videoList = videoList;
    }

    // 关注列表或收藏列表，需在添加到页面前调用
    public void setFollowList(boolean follow) {
        // Reuses the existing arguments so that other keys survive; true selects the follow list
        // and false the favorites list, which loadListTypeArgument reads later.
        Bundle bundle = getArguments() != null ? getArguments() : new Bundle();
        bundle.putString(KEY_LIST_TYPE, follow ? TYPE_FOLLOW : TYPE_FAVORITE);
        setArguments(bundle);
    }

    public void refreshData() {
        // Runs only when attached, visible, prepared, loaded once and with the views built;
        // otherwise the request is dropped, not queued. isVisible, isPrepared and hasLoadedOnce
        // are inherited from BaseFragment.
        if (isDetached()) {
            return;
        }
        if (!isVisible || !isPrepared) {
            return;
        }
        if (!hasLoadedOnce) {
            return;
        }
        if (adapter == null || videoList == null || refreshLayout == null) {
            return;
        }
        if (quickTopButton != null && quickTopButton.getVisibility() == View.VISIBLE) {
            quickTopButton.setVisibility(View.GONE);
        }
        // Jumps to the top without animation, shows the spinner and reloads; listDataObserver
        // clears the spinner when the load event arrives.
        scrollToTop();
        refreshLayout.setRefreshing(true);
        videoList.reloadData();
    }

    protected void scrollToTop() {
        if (layoutManager != null) {
            layoutManager.scrollToPosition(0);
        }
    }
}
