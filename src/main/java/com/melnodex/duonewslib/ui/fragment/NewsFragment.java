/*
 * Shows one news category as a refreshable list. On first load it fills from CacheMgr and
 * refreshes when the cache lookup fails or its stamp is older than half an hour; further pages and
 * refreshes come from the stream endpoint through NewsAdapter's callbacks. newsList is created in
 * getLayoutId and handed to NewsAdapter, and the position and empty checks here read that same
 * list. Each loaded batch gets ad items spliced in before it is appended, while only ad-free
 * responses in load mode 1 are cached with a refresh stamp. The fragment listens to ReleaseMgr
 * while it has a view, so a host notification can scroll it to the top and refresh it.
 */
package com.melnodex.duonewslib.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnodex.duonewslib.AppResources;
import com.melnodex.duonewslib.DuoNewsLib;
import com.melnodex.duonewslib.ad.AdData;
import com.melnodex.duonewslib.ad.AdHelper;
import com.melnodex.duonewslib.ad.AdProvider;
import com.melnodex.duonewslib.analytics.PageTracker;
import com.melnodex.duonewslib.base.BaseFragment;
import com.melnodex.duonewslib.bean.NewsBean;
import com.melnodex.duonewslib.bean.NewsBean.NewsItem;
import com.melnodex.duonewslib.http.BeanCallback;
import com.melnodex.duonewslib.http.HttpRequests;
import com.melnodex.duonewslib.manager.CacheMgr;
import com.melnodex.duonewslib.manager.ParamMgr;
import com.melnodex.duonewslib.manager.ReleaseListener;
import com.melnodex.duonewslib.manager.ReleaseMgr;
import com.melnodex.duonewslib.ui.activity.NewsDetailActivity;
import com.melnodex.duonewslib.ui.news.NewsAdapter;
import com.melnodex.duonewslib.util.DeviceUtils;
import com.soldaren.base.log.Logger;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class NewsFragment extends BaseFragment implements ReleaseListener {

    private static final String TAG = "NewsFragment";
    
    /**
     * Owned here and handed to NewsAdapter; openNewsDetail indexes it and showErrorOrEmpty tests
     * its size.
     */
    private List<NewsItem> newsList;

    private RecyclerView recyclerView;
    private NewsAdapter newsAdapter;
    private LinearLayoutManager layoutManager;
    private FrameLayout emptyView;
    private String category;
    /**
     * Label used for analytics and ad reports; replaced by the name argument whenever arguments
     * exist, and Bundle.getString gives null if that key is absent.
     */
    private String categoryName = "unknow";

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Registered together with the view and removed in onDestroyView, so onRelease is
        // reachable only while this fragment has a view.
        ReleaseMgr.getInstance().addListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ReleaseMgr.getInstance().removeListener(this);
    }

    @Override
    protected int getLayoutId() {
        // The arguments are read and newsList is built here; initViews passes both category and
        // newsList to NewsAdapter, so it depends on this running first.
        Bundle arguments = getArguments();
        if (arguments != null) {
            category = arguments.getString("category");
            categoryName = arguments.getString("name");
        }
        newsList = new ArrayList<>();
        return AppResources.layout.ddl_fragment_news;
    }

    @Override
    protected void initViews() {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findView(AppResources.id.refreshLayout);
        recyclerView = (RecyclerView) findView(AppResources.id.newsRecyclerView);
        // The adapter drives loading: load-more and onRefresh2 both go to requestNews, while retry
        // only scrolls to the top.
        newsAdapter = new NewsAdapter(getContext(), category, newsList,
                new NewsAdapter.NewsAdapterListener() {
                    @Override
                    public void onItemClick(int position) {
                        openNewsDetail(position);
                    }

                    @Override
                    public void onLoadMore() {
                        requestNews();
                    }

                    @Override
                    public void onRefresh2() {
                        requestNews();
                    }

                    @Override
                    public void onRetry() {
                        scrollToTop();
                    }
                });
        newsAdapter.setRefreshLayout(swipeRefreshLayout);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(newsAdapter);
    }

    private void scrollToTop() {
        if (layoutManager != null) {
            layoutManager.scrollToPosition(0);
        }
    }

    private void openNewsDetail(int position) {
        // Out-of-range positions return before the click event is recorded; a null item or an
        // empty URL returns after it.
        if (position < 0 || position >= newsList.size()) {
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("category", categoryName);
        PageTracker.onEvent(getContext(), "click_category_news", param);

        NewsItem news = newsList.get(position);
        if (news == null) {
            return;
        }
        String url = news.getArticleUrl();
        if (StringUtils.isEmpty(url)) {
            return;
        }

        // Each article that passes the checks is reported to the AdProvider with its title, URL
        // and the category label.
        reportAdClick(news.getTitle(), url);

        Intent intent = new Intent(getContext(), NewsDetailActivity.class);
        intent.putExtra("article_url", url);
        intent.putExtra("has_video", news.hasVideo());
        intent.putExtra("share_url", news.getShareUrl());

        // Author extras are added only when the item has user info; otherwise the detail screen
        // gets just the URL, video flag and share URL.
        NewsBean.NewsItem.UserInfo2 userInfo = news.getUserInfo();
        if (userInfo != null) {
            intent.putExtra("avatar_url", userInfo.getAvatarUrl());
            intent.putExtra("name", userInfo.getName());
            intent.putExtra("follower_count", userInfo.getFollowerCount());
        }

        startActivity(intent);
    }

    private void reportAdClick(String title, String url) {
        AdProvider adProvider = DuoNewsLib.getInstance().getAdProvider();
        if (adProvider != null) {
            adProvider.reportEvent(title, url, categoryName);
        }
    }

    @Override
    protected void loadData() {
        fetchNews();
    }

    private void fetchNews() {
        // The cache is consulted only while the list is empty; with items already shown, the
        // adapter is just asked to refresh.
        if (newsList.size() == 0) {
            CacheMgr.loadNews(category, new CacheMgr.CacheCallback<NewsBean>() {
                @Override
                public void onSuccess(NewsBean newsBean) {
                    // Callbacks can arrive after the fragment is removed; results are dropped
                    // then.
                    if (!isAdded()) {
                        return;
                    }
                    // ret 0 marks a usable response; any other value or a null bean is reported to
                    // the adapter as a load error.
                    if (newsBean != null && newsBean.getRet() == 0) {
                        List<NewsItem> data = newsBean.getData();
                        insertAds(data);

                        newsAdapter.appendNews(data, newsBean.isHasMore());

                        // The stamp is written by requestNews after a load-mode-1 response, and
                        // the default 0 makes a category never fetched look stale. The limit is 30
                        // * 60 * 1000 = 1,800,000 ms; a stamp taken 40 minutes ago gives
                        // 2,400,000, so the cached list is shown and then refreshed.
                        long last = PrefsUtils.getLong(getContext(), category + "_refresh_time", 0L);
                        //判断是否过期
                        //刷新时间超过半个小时后，刷新数据，在界面展示新闻列表
                        if (System.currentTimeMillis() - last > 30 * 60 * 1000 && newsAdapter != null) {
                            newsAdapter.refresh();
                        }
                    } else {
                        newsAdapter.onLoadError();
                    }
                }

                @Override
                public void onFailure() {
                    // When the cache lookup fails, the adapter refreshes instead.
                    if (!isAdded()) {
                        return;
                    }
                    if (newsAdapter != null) {
                        newsAdapter.refresh();
                    }
                }
            });
        } else if (newsAdapter != null) {
            newsAdapter.refresh();
        }
    }

    private void insertAds(List<NewsItem> data) {
        // Insertion is gated on isCacheEnabled; when it returns false, batches are appended
        // unchanged.
        if (!DuoNewsLib.getInstance().isCacheEnabled()) {
            return;
        }
        // The interval d is 3, 4, 5 or 6, drawn anew for each batch.
        int d = new Random().nextInt(4) + 3;
        Logger.log(TAG, "insertAdData: " + d);
        if (data == null || data.isEmpty()) {
            return;
        }
        int count = 0;

        // An ad goes after every d original items: with d = 3 and six items A0 to A5, ads land at
        // index 3 and then 7, giving A0 A1 A2 ad A3 A4 A5 ad. The extra i += 1 skips the inserted
        // ad so count tallies only original items, and the loop bound follows the growing size.
        // When getCurrentAd returns null or a non-NewsItem, that slot is skipped and the next try
        // comes d items later.
        for (int i = 0; i < data.size(); i++) {
            count++;
            if (count % d == 0) {
                AdData adData = AdHelper.getCurrentAd();
                if (adData != null) {
                    if (adData instanceof NewsItem) {
                        i += 1;
                        data.add(i, (NewsItem) adData);
                    }
                }
            }
        }
    }

    private void requestNews() {
        // Refresh and load-more use the same endpoint; ParamMgr builds the query from the
        // category.
        String url = "http://open.snssdk.com/data/stream/v3/";

        Map<String, Object> params = ParamMgr.getInstance().buildParams(category);
        HttpRequests.get(url, params, NewsBean.class, new BeanCallback<NewsBean>() {
            @Override
            public void onSuccess(NewsBean newsBean) {
                if (!isAdded()) {
                    return;
                }
                if (newsBean != null && newsBean.getRet() == 0) {
                    // Copying keeps the inserted ads out of newsBean's own list, which is what
                    // cacheNews saves.
                    List<NewsItem> data = new ArrayList<>();
                    if (newsBean.getData() != null) {
                        data.addAll(newsBean.getData());
                    }
                    // Only load-mode-1 responses are cached and stamped, and that stamp is what
                    // fetchNews reads to judge staleness.
                    if (newsAdapter.getLoadMode() == 1) {
                        cacheNews(newsBean);
                        PrefsUtils.putLong(getContext(), category + "_refresh_time", System.currentTimeMillis());
                    }
                    //拓展：在这里加入广告数据
                    insertAds(data);
                    newsAdapter.appendNews(data, newsBean.isHasMore());
                } else {
                    newsAdapter.onLoadError();
                    showErrorOrEmpty();
                }
            }

            @Override
            public void onCancel() {
                if (!isAdded()) {
                    return;
                }
                // A cancelled request only stops the adapter's loading state; no error is shown.
                newsAdapter.stopLoading();
            }

            @Override
            public void onFailure() {
                if (!isAdded()) {
                    return;
                }
                newsAdapter.onLoadError();
                showErrorOrEmpty();
            }
        });
    }

    private void showErrorOrEmpty() {
        // With items already on screen, a 1000 ms Snackbar reports the failure instead of
        // replacing the list, and its text depends on whether the network is available.
        if (newsList.size() != 0) {
            String str = DeviceUtils.isNetworkAvailable(getContext()) ? "数据加载失败，请稍后重试" : "网络异常，请检查您的网络";
            Snackbar snackbar = Snackbar.make(recyclerView, str, 1000);
            snackbar.getView().setBackgroundResource(AppResources.color.ddl_theme_color);
            snackbar.show();
            return;
        }
        // A ViewStub can be inflated only once, so the inflated container is kept and reused on
        // later failures.
        if (emptyView == null) {
            ViewStub stub = (ViewStub) findView(AppResources.id.empty_view_stub);
            View inflate = stub.inflate();
            emptyView = (FrameLayout) inflate.findViewById(AppResources.id.container);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (newsAdapter != null) {
                        // Tapping the empty view refreshes and hides it; a new failure shows it
                        // again with updated text.
                        newsAdapter.refresh();
                        emptyView.setVisibility(View.GONE);
                    }
                }
            });
        }
        emptyView.setVisibility(View.VISIBLE);
        TextView tip = (TextView) emptyView.findViewById(AppResources.id.tip_text_view);
        if (DeviceUtils.isNetworkAvailable(getContext())) {
            tip.setText(AppResources.string.ddl_load_failed);
        } else {
            tip.setText(AppResources.string.ddl_network_error);
        }
    }

    private void cacheNews(NewsBean newsBean) {
        // Null or empty batches are never written, so an empty response does not overwrite the
        // saved cache.
        if (newsBean == null || newsBean.getData() == null || newsBean.getData().isEmpty()) {
            return;
        }
        CacheMgr.saveNews(category, newsBean);
    }

    @Override
    public void onRelease() {
        // Refreshes only a visible, prepared page that has loaded once and is not already loading;
        // otherwise the notification is ignored.
        if (isVisible && isPrepared && hasLoadedOnce) {
            //非预加载中，执行刷新
            if (newsAdapter != null && !newsAdapter.isLoading()) {
                scrollToTop();
                newsAdapter.refresh();
            }
        }
    }
}
