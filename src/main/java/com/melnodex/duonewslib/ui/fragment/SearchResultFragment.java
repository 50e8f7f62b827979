/*
 * Shows search results for a keyword and search type. NewsAdapter2's onSearch cancels any request
 * in flight, shows a full-screen loading view and queries the search endpoint; load-more repeats
 * the query, passing the current result count to ParamMgr. results is the list given to
 * NewsAdapter2, and its size decides both that count and whether a failure shows a Snackbar or the
 * full error view. updateSearch stores keyword and category and asks the adapter to refresh with
 * the keyword; loadData repeats it when a keyword was stored before the views existed.
 */
package com.melnodex.duonewslib.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.melnodex.duonewslib.AppResources;
import com.melnodex.duonewslib.DuoNewsLib;
import com.melnodex.duonewslib.ad.AdProvider;
import com.melnodex.duonewslib.analytics.PageTracker;
import com.melnodex.duonewslib.base.BaseFragment;
import com.melnodex.duonewslib.bean.SearchBean;
import com.melnodex.duonewslib.http.BeanCallback;
import com.melnodex.duonewslib.http.HttpRequests;
import com.melnodex.duonewslib.http.HttpTask;
import com.melnodex.duonewslib.manager.ParamMgr;
import com.melnodex.duonewslib.ui.activity.NewsDetailActivity;
import com.melnodex.duonewslib.ui.news.NewsAdapter2;
import com.melnodex.duonewslib.util.DeviceUtils;
import com.soldaren.base.log.Logger;
import com.soldaren.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private NewsAdapter2 resultAdapter;
    private List<SearchBean.SearchItem> results = new ArrayList<>();

    /**
     * Read from the search_type argument, default 0; passed to NewsAdapter2 and to the search
     * parameters.
     */
    private int searchType;
    /**
     * Handle of the latest search, kept so that a new onSearch can cancel it.
     */
    private HttpTask searchRequest;
    private View loadingView;
    private View errorView;

    /**
     * Set by updateSearch; load-more, retry and the not-found message all use this stored keyword.
     */
    private String keyword;
    private String category;

    @Override
    protected int getLayoutId() {
        Bundle args = getArguments();
        if (args != null) {
            searchType = args.getInt("search_type", 0);
        }
        return AppResources.layout.ddl_fragment_search_result;
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findView(AppResources.id.recyclerView);
        setupAdapter();
    }

    private void setupAdapter() {
        // getMaxCount selects the layout, where 0 gives a two-column grid and any other value a
        // single-column list, and it is also passed to NewsAdapter2.
        int showDrawee = DuoNewsLib.getInstance().getMaxCount();
        resultAdapter = new NewsAdapter2(searchType, showDrawee, getContext(), results, new NewsAdapter2.Callback() {
            @Override
            public void onItemClick(int position) {
                openResultDetail(position);
            }

            @Override
            public void onLoadMore() {
                requestSearch(keyword);
            }

            @Override
            public void onSearch(String keyword) {
                // An in-flight request is cancelled and the adapter footer reset before the new
                // query starts.
                if (searchRequest != null) {
                    searchRequest.cancel();
                    resultAdapter.resetFooterState();
                }
                showLoadingView();
                requestSearch(keyword);
            }
        });
        if (showDrawee == 0) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        recyclerView.setAdapter(resultAdapter);
    }

    @Override
    protected void loadData() {
        // keyword is set only by updateSearch, so this replays a call that arrived before the
        // adapter existed, when updateSearch could only store it.
        if (!StringUtils.isEmpty(keyword)) {
            updateSearch(keyword, category);
        }
    }

    public void updateSearch(String keyword, String category) {
        this.category = category;
        this.keyword = keyword;
        // Before initViews the adapter is null and only the fields are stored; loadData replays
        // the search later.
        if (resultAdapter != null) {
            resultAdapter.refreshWithKeyword(keyword);
        }
    }

    private void openResultDetail(int position) {
        // Positions outside results return before the click event; a null item or an empty URL
        // returns after it.
        if (position < 0 || position >= results.size()) {
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("category", category);
        PageTracker.onEvent(getContext(), "click_category_news", param);
        Logger.log("click_category_news", "click_category_news, from:" + category);

        SearchBean.SearchItem search = results.get(position);
        if (search == null) {
            return;
        }
        String url = search.getArticleUrl();
        if (StringUtils.isEmpty(url)) {
            return;
        }

        reportAdClick(search.getTitle(), url);

        Intent intent = new Intent(getContext(), NewsDetailActivity.class);
        intent.putExtra("article_url", url);
        intent.putExtra("has_video", search.hasVideo());
        intent.putExtra("share_url", search.getShareUrl());
        startActivity(intent);
    }

    private void reportAdClick(String title, String url) {
        AdProvider adProvider = DuoNewsLib.getInstance().getAdProvider();
        if (adProvider != null) {
            // Search clicks are reported under a fixed category label rather than the stored
            // category.
            adProvider.reportEvent(title, url, "搜索");
        }
    }

    private void requestSearch(String keyword) {
        // Any error view from an earlier attempt is hidden before each request.
        hideErrorView();

        String url = "http://open.snssdk.com/data/stream/search/v1/";
        // The first argument is the number of results already held, 0 for a fresh search.
        Map<String, Object> params = ParamMgr.getInstance().buildSearchParams(results.size(), keyword, searchType);
        searchRequest = HttpRequests.get(url, params, SearchBean.class, new BeanCallback<SearchBean>() {
            @Override
            public void onSuccess(SearchBean searchBean) {
                Logger.log(tag, "onSuccess: " + searchBean.toString());
                if (!isAdded()) {
                    return;
                }
                hideLoadingView();
                if (searchBean.getRet() == 0) {
                    // hasMore is true when the page returned at least one item; a null or empty
                    // page passes false.
                    resultAdapter.appendItems(searchBean.getData(), searchBean.getData() == null ? false : searchBean.getData().size() != 0);
                    // If the shared list is still empty after appending, the full error view shows
                    // the not-found message.
                    if (results.size() == 0) {
                        showErrorOrEmpty();
                    }
                } else {
                    showErrorOrEmpty();
                }
            }

            @Override
            public void onCancel() {
                // Cancellation, as done by onSearch, changes no views.
                Logger.log(tag, "onCancel: ");
            }

            @Override
            public void onFailure() {
                Logger.log(tag, "onFail: ");
                if (!isAdded()) {
                    return;
                }
                hideLoadingView();
                showErrorOrEmpty();
            }
        });
    }

    private void hideErrorView() {
        if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
        }
    }

    private void showErrorOrEmpty() {
        // Results already on screen stay visible; only a 1000 ms Snackbar reports the problem.
        if (results.size() != 0) {
            String str = DeviceUtils.isNetworkAvailable(getContext()) ? "数据加载失败，请稍后重试" : "网络异常，请检查您的网络";
            Snackbar snackbar = Snackbar.make(recyclerView, str, 1000);
            snackbar.getView().setBackgroundResource(AppResources.color.ddl_theme_color);
            snackbar.show();
            return;
        }
        // The stub is inflated once and its container reused; tapping it reruns updateSearch with
        // the stored keyword and category.
        if (errorView == null) {
            ViewStub stub = (ViewStub) findView(AppResources.id.empty_view_stub_s);
            View inflate = stub.inflate();
            errorView = inflate.findViewById(AppResources.id.container);
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateSearch(keyword, category);
                }
            });
        }
        errorView.setVisibility(View.VISIBLE);
        TextView tip = (TextView) errorView.findViewById(AppResources.id.tip_text_view);
        if (DeviceUtils.isNetworkAvailable(getContext())) {
            // With the network available, an empty result is treated as no match and the message
            // quotes the keyword.
            tip.setText("未找到“" + keyword + "”相关搜索，请检查关键字后重试");
        } else {
            tip.setText(AppResources.string.ddl_network_error);
        }
    }

    private void showLoadingView() {
        // Looked up on first use and cached for later calls.
        if (loadingView == null) {
            loadingView = findView(AppResources.id.full_loading_view);
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoadingView() {
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

}
