/*
 * Shows a mutable list of news items in a RecyclerView, picking one of several row layouts for
 * each item and always adding a footer row that drives paging. Binding the footer asks the
 * listener for the next page, and pull-to-refresh goes through refresh(). Both set loadMode, and
 * appendNews later reads it to either add a page at the tail or put fresh results at the head. A
 * scroll listener watches the first and last visible rows and, when an ad row comes into view,
 * counts its exposures, may swap it for a new ad from the library's provider, and reports the
 * impression. The footer holder's loading, error and noMore flags are the shared state that
 * decides whether a load may start.
 */
package com.melnodex.duonewslib.ui.news;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.duonewslib.AppResources;
import com.melnodex.duonewslib.DuoNewsLib;
import com.melnodex.duonewslib.ad.AdData;
import com.melnodex.duonewslib.ad.AdProvider;
import com.melnodex.duonewslib.bean.NewsBean;
import com.melnodex.duonewslib.image.ImageLoader;
import com.melnodex.duonewslib.util.AppChecker;
import com.melnodex.duonewslib.util.FormatUtil;
import com.soldaren.base.log.Logger;
import com.soldaren.util.StringUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Description : 新闻列表适配器
 */
public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "NewsAdapter";
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_BIG_IMAGE = 1;

    /**
     * getItemViewType returns only 0, 1, 2, 3, 6 and 7; onCreateViewHolder sends any other value,
     * including 4 and 5, to the plain layout.
     */
    private final int TYPE_PLAIN = 0;
    private final int TYPE_SINGLE_IMAGE = 1;
    private final int TYPE_THREE_IMAGE = 2;
    private final int TYPE_VIDEO = 3;
    private final int TYPE_AUTHOR_VIDEO = 7;
    private final int TYPE_RESERVED_FOUR = 4;
    private final int TYPE_RESERVED_FIVE = 5;
    private final int TYPE_FOOTER = 6;
    /**
     * A value of 1 means the next result is a refresh that goes in front, and 0 means a next page
     * that goes at the tail. The constructor starts it at 1, refresh() sets 1 and the footer's
     * loadMoreIfIdle sets 0. appendNews and onLoadError read it, and appendNews never resets it.
     */
    private int loadMode;

    private NewsAdapterListener listener;
    private Context context;
    private String channel;
    /**
     * Held by reference and changed in place (addAll, set and stick removal), so the caller's list
     * sees every change the adapter makes.
     */
    private List<NewsBean.NewsItem> newsList;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The footer holder bound most recently; it stays null until the footer row is first bound,
     * and every footer-driven method does nothing until then.
     */
    private FooterHolder footer;
    /**
     * Compared with each item's group id in bindData; it is only updated by a refresh that arrives
     * while the list already has items.
     */
    private long topNewsId = 0; // 刷新前列表第一条资讯的 ID ，用以判断刷新时间提示的显示与否
    /**
     * Kept in seconds (milliseconds / 1000) because it is passed to FormatUtil.formatTime.
     */
    private long lastRefreshSeconds = 0; // 刷新时间，每次刷新之后更新为当前的时间

    @Retention(RetentionPolicy.SOURCE)
    @interface SourceOnlyMarker {
    }

    public NewsAdapter(Context mContext, String channel, List<NewsBean.NewsItem> newsList,
                       NewsAdapterListener listener) {

        // Starting in refresh mode makes the first appendNews call go through the prepend branch.
        this.loadMode = 1;
        this.newsList = newsList;
        this.channel = channel;
        this.listener = listener;
        this.context = mContext;
    }

    /**
     * 设置下拉刷新控件
     */
    public void setRefreshLayout(SwipeRefreshLayout refreshLayout) {
        // refresh() and the Snackbar in appendNews both use this layout, so it has to be set
        // before either of them runs.
        this.refreshLayout = refreshLayout;
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    /**
     * 列表事件回调
     */
    public interface NewsAdapterListener {

        void onItemClick(int position);

        void onLoadMore();

        void onRefresh2();

        void onRetry();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView == null) {
            return;
        }

        // A new listener is added on every attach; its state lives only in the anonymous instance.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Both start at -1, so the first scroll always counts as a change. Because -1 > 0 is
            // false, rows visible at the top from the start are never counted through the
            // first-position path.
            private int lastFirstPosition = -1;
            private int lastLastPosition = -1;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView == null) {
                    return;
                }

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {

                    LinearLayoutManager lm = (LinearLayoutManager) layoutManager;
                    int lastPosition = lm.findLastVisibleItemPosition();
                    int firstPosition = lm.findFirstVisibleItemPosition();

                    // An ad is counted here only when the first visible index goes down, meaning a
                    // row came in from the top while scrolling back up. For example, going from 5
                    // to 4 checks item 4. The remembered value is updated even when the index is
                    // outside the list.
                    if (firstPosition != lastFirstPosition) {

                        if (firstPosition >= 0 && firstPosition < newsList.size()) {

                            NewsBean.NewsItem item = newsList.get(firstPosition);

                            if (lastFirstPosition > firstPosition) { // 判断是向上滑动还是向下滑动

                                if (item != null && item.isAd()) {
                                    handleAdVisible(recyclerView, firstPosition, item);
                                }
                            }
                        }

                        lastFirstPosition = firstPosition;
                    }

                    // This is the mirror case: the last visible index goes up, for example from 7
                    // to 8, when a row comes in from the bottom.
                    if (lastPosition != lastLastPosition) {

                        // The footer's index equals newsList.size(), so it fails this check, and
                        // lastLastPosition keeps its old value while the footer is the last
                        // visible row.
                        if (lastPosition >= 0 && lastPosition < newsList.size()) {

                            NewsBean.NewsItem itemLast = newsList.get(lastPosition);

                            if (lastLastPosition < lastPosition) {

                                if (itemLast != null && itemLast.isAd()) {
                                    handleAdVisible(recyclerView, lastPosition, itemLast);
                                }
                            }

                            lastLastPosition = lastPosition;
                        }
                    }
                }
            }

            /**
             * 广告曝光
             *
             * @param recyclerView 列表
             * @param position 当前位置
             * @param item 当前元素
             */
            private void handleAdVisible(RecyclerView recyclerView, int position, NewsBean.NewsItem item) {

                // The lookup returns null for a row that is not laid out, and the instanceof check
                // leaves out the footer holder. In either case nothing is counted.
                RecyclerView.ViewHolder viewHolder =
                        recyclerView.findViewHolderForAdapterPosition(position);

                if (viewHolder != null && viewHolder instanceof NewsHolder) {

                    // The count goes up on the item that was showing, before any replacement is
                    // made.
                    item.setShowCount(item.getShowCount() + 1); // 增加显示次数

                    // On the first entry (count 1) the original ad's impression is reported. From
                    // the second entry on, the row is replaced through pickAd. For example, an ad
                    // that scrolls in, out and back gets count 2 and is swapped for the provider's
                    // next ad, or stays itself if the provider has none.
                    if (item.getShowCount() >= 2) {

                        NewsBean.NewsItem item2 = pickAd(item);

                        // The list slot is replaced without any notify call, so RecyclerView does
                        // not ask for the view type again; the replacement is drawn into the
                        // holder type that already exists.
                        newsList.set(position, item2);

                        // The default three-argument onBindViewHolder in RecyclerView.Adapter
                        // calls the two-argument version, so the visible row is rebound at once
                        // with the new item.
                        onBindViewHolder(viewHolder, position, null);

                        AdData.AdEventListener adEvent = item2.getAdEvent();

                        if (adEvent != null) {
                            NewsHolder holder = ((NewsHolder)viewHolder);
                            adEvent.onAdShow(holder.adContainer, holder.clickArea);
                        }
                    } else {

                        AdData.AdEventListener adEvent = item.getAdEvent();

                        if (adEvent != null) {
                            NewsHolder holder = ((NewsHolder)viewHolder);
                            adEvent.onAdShow(holder.adContainer, holder.clickArea);
                        }
                    }
                }
            }

            /**
             * 选择谁替换广告，没有就保留原来的
             *
             * @param item 广告元素
             * @return 真正的元素
             */
            private NewsBean.NewsItem pickAd(NewsBean.NewsItem item) {

                // pickAd falls back to the current item when there is no provider or the provider
                // has no data.
                AdProvider provider = DuoNewsLib.getInstance().getAdProvider();

                if (provider == null) {
                    return item;
                }

                Object data = provider.getAdData();

                if (data == null) {
                    return item;
                }

                // The provider's data must be a NewsBean.NewsItem; any other type throws
                // ClassCastException here.
                NewsBean.NewsItem item2 = (NewsBean.NewsItem) data;

                return item2;
            }
        });
    }

    /**
     * 创建 ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        View view;

        // Each view type maps to its own layout and holder. AuthorVideoHolder is a
        // SingleImageHolder, so its layout must also contain the single-image views.
        switch (viewType) {

            case TYPE_PLAIN:
                view = LayoutInflater
                        .from(context)
                        .inflate(AppResources.Layout2.itemNewsPlain, parent, false);
                holder = new PlainHolder(view);
                break;

            case TYPE_SINGLE_IMAGE:
                view = LayoutInflater
                        .from(context)
                        .inflate(AppResources.Layout2.itemNewsSingleImage, parent, false);
                holder = new SingleImageHolder(view);
                break;

            case TYPE_VIDEO:
                view = LayoutInflater
                        .from(context)
                        .inflate(AppResources.Layout2.itemNewsVideo, parent, false);
                holder = new VideoHolder(view);
                break;

            case TYPE_THREE_IMAGE:
                view = LayoutInflater
                        .from(context)
                        .inflate(AppResources.Layout2.itemNewsThreeImage, parent, false);
                holder = new ThreeImageHolder(view);
                break;

            case TYPE_AUTHOR_VIDEO:
                view = LayoutInflater
                        .from(context)
                        .inflate(AppResources.Layout2.itemNewsAuthorVideo, parent, false);
                holder = new AuthorVideoHolder(view);
                break;

            case TYPE_FOOTER:
                view = LayoutInflater
                        .from(context)
                        .inflate(AppResources.Layout2.itemNewsFooter, parent, false);
                holder = new FooterHolder(view);
                break;

            default:

                view = LayoutInflater
                        .from(context)
                        .inflate(AppResources.Layout2.itemNewsPlain, parent, false);
                holder = new PlainHolder(view);
                break;
        }


        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Binding the footer means it has come into view, which is what starts a next-page
        // request. The holder reference is kept so that later state changes reach it.
        if (holder instanceof FooterHolder) {
            this.footer = (FooterHolder) holder;
            footer.loadMoreIfIdle();
        } else if (holder instanceof NewsHolder) {

            // A position outside the list returns without binding, so the holder keeps what it
            // showed before.
            if (position < 0 || position >= newsList.size()) {
                return;
            }

            ((NewsHolder) holder).bindData(position);
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, so even an empty list has one row: the footer at position
        // 0.
        return newsList.size() + 1;
    }

    /**
     * 先验证是否为 Footer 的情况，然后根据 coverMode 判断具体类型
     */
    @Override
    public int getItemViewType(int position) {

        int size = newsList.size();

        // Position size is the footer, the one index past the news items.
        if (position == size) {
            return TYPE_FOOTER;
        }

        NewsBean.NewsItem item = newsList.get(position);
        if (item != null) {

            // The order of these checks decides the type. An ad in the "video" channel is always
            // an author-video row. Cover mode 1 gives an author-video row in "video" and a
            // single-image row elsewhere. Modes 2 and 3 give three-image and video rows, and
            // anything else, including a null item, gives a plain row. For example, a non-ad with
            // mode 2 in "video" becomes a three-image row.
            if (item.isAd() && channel.equals("video")) {
                return TYPE_AUTHOR_VIDEO;
            } else if (item.getCoverMode() == 1) {
                if (!StringUtils.isEmpty(channel)) {
                    if (channel.equals("video")) {
                        return TYPE_AUTHOR_VIDEO;
                    }
                }

                return TYPE_SINGLE_IMAGE;
            } else if (item.getCoverMode() == 2) {
                return TYPE_THREE_IMAGE;
            } else if (item.getCoverMode() == 3) {
                return TYPE_VIDEO;
            }

        }

        return TYPE_PLAIN;
    }

    public int getLoadMode() {
        return loadMode;
    }

    /**
     * 刷新或加载更多后更新列表
     */
    public void appendNews(List<NewsBean.NewsItem> news, boolean hasMore) {

        // Loading and error are cleared first, and then noMore is set from hasMore. Because this
        // runs before the empty check, an empty or null result still ends the load state.
        if (footer != null) {
            footer.reset();
        }

        updateFooterNoMore(!hasMore);

        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        if (news == null || news.size() == 0) {
            return;
        }

        // The new items are copied so that removing stick items never changes the list the caller
        // passed in.
        List<NewsBean.NewsItem> appendedList = new ArrayList<>(news.size()); // 防止对原先列表的修改

        appendedList.addAll(news);

        if (loadMode == 0) { // 加载下一页

            // Only the leading run of stick items is removed from the new page, because pinned
            // items already sit at the top of the list.
            removeStickItems(appendedList); // 去除列表中的 stick 元素
            newsList.addAll(appendedList); // 在尾部追加
            notifyDataSetChanged();

        } else if (loadMode == 1) {

            if (newsList.size() > 0) {

                // The Snackbar shows the number of new items as a plain number for 1000 ms and is
                // shown only when older items exist.
                Snackbar snackbar = Snackbar.make(refreshLayout,
                        appendedList.size() + "", 1000);

                snackbar.getView().setBackgroundResource(AppResources.ColorRes.snackbarBackground);

                snackbar.show();

                // Pinned items at the head of the current list are dropped so the fresh page's
                // pinned items take their place. For example, [S1,S2,A,B] with new [S1,C,D]
                // becomes [A,B] and then [S1,C,D,A,B].
                removeStickItems(newsList);
            }

            // This runs after the stick removal, so it records the first old non-pinned item.
            // After the prepend that item sits at index appendedList.size(), and its row shows the
            // refresh time, marking where new and old items meet.
            if (newsList.size() > 0) { // 记录刷新前第一条资讯，用于显示刷新时间
                topNewsId = newsList.get(0).getGroupId();
                lastRefreshSeconds = System.currentTimeMillis() / 1000;
            }

            newsList.addAll(0, appendedList);
            notifyDataSetChanged();
        }
    }

    /**
     * 在前移除元素，因为置顶在前
     */
    private void removeStickItems(List<NewsBean.NewsItem> list) {

        // Starting at the head, this removes pinned items, skips null entries without removing
        // them and stops at the first item that is not pinned. For example, [S, null, S, A, S]
        // becomes [null, A, S].
        if (list.size() == 0) {
            return;
        }

        Iterator<NewsBean.NewsItem> iterator = list.iterator();
        while (iterator.hasNext()) {
            NewsBean.NewsItem item = iterator.next();
            if (item == null) {
                continue;
            }

            if (!item.isStick()) {

                return;
            }

            iterator.remove();
        }
    }

    /**
     * 设置 Footer 是否显示 没有更多
     */
    private void updateFooterNoMore(boolean noMore) {

        // Before the footer is first bound the value is not kept anywhere, so a "no more" result
        // that arrives then is lost.
        if (footer != null) {

            footer.setNoMore(noMore);
        }
    }

    /**
     * 结束加载状态
     */
    public void stopLoading() {

        // Only the flags are cleared; noMore and the footer's visible text stay as they are.
        if (footer != null) {
            footer.reset();
        }

        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * 内部类 Footer 显示 加载出错
     */
    public void onLoadError() {

        // The pull spinner is stopped only in refresh mode, but the footer shows the error in both
        // modes. A failed refresh therefore also blocks next-page loading until the footer is
        // tapped.
        if (loadMode == 1) {

            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }

        }

        if (footer != null) {
            footer.showError();
        }
    }

    /**
     * 刷新
     */
    public void refresh() {

        // While a load is in flight, a new pull is cancelled at once, so a refresh and a next-page
        // load never run at the same time.
        if (isLoading()) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            return;
        }

        // The mode is set before the listener call, so the result that comes back is placed in
        // front.
        loadMode = 1;

        if (listener != null) {

            // Marking the footer as loading stops loadMoreIfIdle from starting a next-page request
            // while the refresh is pending.
            if (footer != null) {
                footer.loading = true;
                footer.error = false;
            }
            if (!refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(true);
            }
            listener.onRefresh2();
        }
    }

    /**
     * 是否正在处于加载状态
     */
    public boolean isLoading() {

        // Before the footer is bound, nothing counts as loading.
        if (footer == null) {
            return false;
        }

        return footer.loading;
    }


    /**
     * This is the base for every news row. It looks up the views the layouts share and binds
     * title, read color, comment count, time, source, label and the refresh-time hint. Subclasses
     * call super.bindData first and then add their own images.
     */
    private abstract class NewsHolder extends RecyclerView.ViewHolder {

        // 侦听器激活区域
        private RelativeLayout clickArea;
        private RelativeLayout adContainer;
        private FrameLayout refreshHint;

        TextView titleView; // 标题
        TextView timeView; // 时间
        TextView sourceView; // 内容来源
        TextView countView; // 评论数
        TextView labelView; // 内容标签
        TextView refreshTimeView; // 刷新时间

        NewsHolder(View view) {
            super(view);

            titleView = (TextView) findView(AppResources.Id.title);
            timeView = (TextView) findView(AppResources.Id.time);
            sourceView = (TextView) findView(AppResources.Id.source);
            countView = (TextView) findView(AppResources.Id.commentCount);
            labelView = (TextView) findView(AppResources.Id.label);
            adContainer = (RelativeLayout) findView(AppResources.Id.adContainer);
            clickArea = (RelativeLayout) findView(AppResources.Id.clickArea);
            refreshHint = (FrameLayout) findView(AppResources.Id.refreshHint);
            refreshTimeView = (TextView) findView(AppResources.Id.refreshTime);
        }

        /**
         * 代理实现查找布局
         */
        View findView(int id) {
            return itemView.findViewById(id);
        }

        /**
         * 设置数据
         */
        protected void bindData(final int position) {

            // The item is read from newsList at bind time, so a replaced slot shows its new item
            // on the next bind.
            final NewsBean.NewsItem item = newsList.get(position);

            if (item == null) {
                return;
            }

            // 点击区域设置
            if (clickArea != null) {

                if (item.isAd()) {

                    final AdData.AdEventListener adEvent = item.getAdEvent();

                    if (adEvent != null && !adEvent.isAvailable()) {
                        clickArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                adEvent.onAdClick(adContainer);
                            }
                        });
                    }

                } else {

                    // The position is fixed when the row is bound. On click the item is marked
                    // read and the row is rebound, so the title switches to the read color before
                    // the listener is told.
                    clickArea.setOnClickListener(
                            new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {

                                item.setDisplayed(true); // 把这个 News 项设置为已读，以后再次刷新后会灰掉

                                notifyItemChanged(position); // 更新当前界面标题颜色

                                listener.onItemClick(position);
                            }
                        }
                    });
                }
            }

            // The title color is set on every bind because holders are recycled and would
            // otherwise keep the previous item's color.
            if (item.isDisplayed()) {
                titleView.setTextColor(context.getResources().getColor(AppResources.ColorRes.titleRead));
            } else {
                titleView.setTextColor(context.getResources().getColor(AppResources.ColorRes.titleUnread));
            }

            // 标题
            titleView.setText(item.getTitle());

            // 评论数
            if (item.getCommentCount() == 0) {
                // A count of zero hides the view, and any other count shows it as a plain number;
                // visibility is changed only when it differs.
                if (countView.getVisibility() == View.VISIBLE) {
                    countView.setVisibility(View.GONE);
                }
            } else {
                countView.setText( item.getCommentCount() + "");
                if (countView.getVisibility() == View.GONE) {
                    countView.setVisibility(View.VISIBLE);
                }
            }

            // 日期
            String dateText = FormatUtil.formatTime((long) item.getPublishTime());
            Logger.debug(TAG, "setData: " + dateText);
            timeView.setText(dateText);

            // 来源
            sourceView.setText(item.getSource());

            // 标签
            bindLabel(item);

            // 刷新时间
            refreshHint.setOnClickListener(
                    new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refresh();
                    if (listener != null) {
                        listener.onRetry();
                    }
                }
            });

            // 刷新时间文字
            if (topNewsId == item.getGroupId()) {

                if (refreshTimeView.getVisibility() == View.GONE) {
                    refreshTimeView.setVisibility(View.VISIBLE);
                }

                String refreshTime = FormatUtil.formatTime(lastRefreshSeconds);

                refreshTimeView.setText(refreshTime + "");

            } else {
                if (refreshTimeView.getVisibility() == View.VISIBLE) {
                    refreshTimeView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * 设置标签样式
         */
        private void bindLabel(NewsBean.NewsItem item) {

            // Only the item's own label fills the text. In the tip branches the builder stays
            // empty, so the label view ends up hidden anyway.
            StringBuilder label = new StringBuilder();
            if (!StringUtils.isEmpty(item.getLabel())) {
                label.append(item.getLabel());
            } else {

                if (item.getTip() == 1) {
                    labelView.setText("");
                } else if (item.getTip() == 10) {
                    labelView.setText("");
                } else if (item.getTip() == 11) {
                    labelView.setText("");
                }
            }

            String text = label.toString();
            Logger.debug(TAG, "setLabelStatus: " + text);
            if (!StringUtils.isEmpty(text)) {
                labelView.setTextColor(context.getResources().getColor(AppResources.ColorRes.labelText));
                // A non-empty label is passed through labelFormat with an empty second argument
                // and shown in the label color.
                labelView.setText(AppChecker.formatString(context,
                        AppResources.StringRes.labelFormat, text + "", ""));

                if (labelView.getVisibility() == View.GONE) {
                    labelView.setVisibility(View.VISIBLE);
                }

            } else {
                if (labelView.getVisibility() == View.VISIBLE) {
                    labelView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * 加载图片
         *
         * @param imageView 图片控件
         * @param url  图片 url
         */
        void loadImage(ImageView imageView, String url) {

            // An empty URL or a missing view returns without clearing anything, so a recycled view
            // keeps whatever image it showed before.
            if (StringUtils.isEmpty(url)) {
                return;
            }

            if (imageView == null) {
                return;
            }

            ImageLoader.loadImage(context, url, imageView);
        }
    }

    /**
     * A plain row binds only the base fields.
     */
    private class PlainHolder extends NewsHolder {

        PlainHolder(View view) {
            super(view);
        }

        @Override
        protected void bindData(int position) {
            super.bindData(position);
        }
    }

    private class SingleImageHolder extends NewsHolder {

        ImageView coverImage;
        ImageView playIcon;
        TextView durationText;

        SingleImageHolder(View view) {
            super(view);
            coverImage = (ImageView) findView(AppResources.Id.singleCover);
            playIcon = (ImageView) findView(AppResources.Id.playIcon);
            durationText = (TextView) findView(AppResources.Id.duration);
        }

        @Override
        protected void bindData(int position) {

            super.bindData(position);

            NewsBean.NewsItem item = newsList.get(position);

            if (item == null) {
                return;
            }

            // An ad with its own cover URL uses that URL. Every other item uses the first entry of
            // its cover list, if there is one.
            if (item.isAd() && !StringUtils.isEmpty(item.getCoverImage())) {

                loadImage(coverImage, item.getCoverImage());

            } else {

                List<NewsBean.NewsItem.CoverImage> list = item.getCoverImageList();

                if (list != null && list.size() > 0) {

                    NewsBean.NewsItem.CoverImage img = list.get(0);

                    if (img != null) {
                        loadImage(coverImage, img.getUrl());
                    }
                }
            }

            // The play icon follows hasVideo. The duration shows only for a positive value,
            // formatted with durationFormat.
            if (item.hasVideo()) {

                if (playIcon.getVisibility() == View.GONE) {
                    playIcon.setVisibility(View.VISIBLE);
                }

                int duration = item.getVideoDuration();

                if (duration <= 0) {

                    if (durationText.getVisibility() == View.VISIBLE) {
                        durationText.setVisibility(View.GONE);
                    }

                } else {
                    String text = FormatUtil.formatDuration(duration);

                    Logger.debug(TAG, "setData: " + text); // 格式化播放的时间

                    durationText.setText(AppChecker.formatString(context,
                            AppResources.StringRes.durationFormat, text));

                    if (durationText.getVisibility() == View.GONE) {
                        durationText.setVisibility(View.VISIBLE);
                    }

                }

            } else {
                if (playIcon.getVisibility() == View.VISIBLE) {
                    playIcon.setVisibility(View.GONE);
                }

                if (durationText.getVisibility() == View.VISIBLE) {
                    durationText.setVisibility(View.GONE);
                }
            }
        }
    }

    private class ThreeImageHolder extends NewsHolder {

        /**
         * There are three slots, matching the three image views in the layout.
         */
        private ImageView[] coverImages = new ImageView[3];

        ThreeImageHolder(View view) {
            super(view);
            coverImages[0] = (ImageView) findView(AppResources.Id.threeImage1);
            coverImages[1] = (ImageView) findView(AppResources.Id.threeImage2);
            coverImages[2] = (ImageView) findView(AppResources.Id.threeImage3);
        }

        @Override
        protected void bindData(int position) {

            super.bindData(position);

            NewsBean.NewsItem item = newsList.get(position);

            if (item == null) {
                return;
            }

            // For an ad, each of the three slots reads the URL at its own index, so an ad list
            // must hold at least three entries.
            if (item.isAd()) {

                List<String> urls = item.getMultiPicUrls();

                if (urls == null || urls.size() <= 0) {
                    return;
                }

                // 显示图片
                for (int i = 0; i < coverImages.length; i++) {
                    loadImage(coverImages[i], urls.get(i));
                }
            } else {

                List<NewsBean.NewsItem.CoverImage> list = item.getCoverImageList();
                if (list == null || list.size() <= 0) {
                    return;
                }

                // For non-ads the loop loads up to min(3, list size) images and skips null
                // entries, leaving their slots unchanged.
                for (int i = 0; i < coverImages.length && i < list.size(); i++) {
                    NewsBean.NewsItem.CoverImage img = list.get(i);
                    if (img == null) {
                        continue;
                    }

                    loadImage(coverImages[i], img.getUrl());
                }
            }
        }
    }

    private class VideoHolder extends NewsHolder {

        ImageView coverImage;
        TextView durationText;

        VideoHolder(View view) {
            super(view);

            coverImage = (ImageView) findView(AppResources.Id.videoCover);
            durationText = (TextView) findView(AppResources.Id.videoDuration);
        }

        /**
         * 设置数据，做广告处理
         */
        @Override
        protected void bindData(int position) {

            super.bindData(position);
            NewsBean.NewsItem item = newsList.get(position);

            if (item != null) {

                // An ad's single cover URL is passed straight to loadImage, which ignores an empty
                // value.
                if (item.isAd()) {
                    Logger.debug(TAG, "setData: " + item.getCoverImage());
                    loadImage(coverImage, item.getCoverImage());
                } else {

                    if (item.getCoverImageList() != null) {
                        List<NewsBean.NewsItem.CoverImage> list = item.getCoverImageList();
                        if (list != null && list.size() > 0) {
                            NewsBean.NewsItem.CoverImage img = list.get(0);
                            if (img != null) {
                                loadImage(coverImage, img.getUrl());
                            }
                        }
                    }
                }
            }


            // The duration shows only for an item with video and a positive length; otherwise it
            // is hidden.
            if (item != null && item.hasVideo()) {
                int duration = item.getVideoDuration();

                if (duration <= 0) {
                    if (durationText.getVisibility() == View.VISIBLE) {
                        durationText.setVisibility(View.GONE);
                    }
                } else {

                    String text = FormatUtil.formatDuration(duration);

                    Logger.debug(TAG, "setData: " + text);

                    durationText.setText(
                            AppChecker.formatString(context,
                                    AppResources.StringRes.durationFormat, text));

                    if (durationText.getVisibility() == View.GONE) {
                        durationText.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                if (durationText.getVisibility() == View.VISIBLE) {
                    durationText.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * It extends SingleImageHolder, so the cover, play icon and duration are bound by the parent
     * first. This class then sets the play icon again: hidden for ads, shown for every other item
     * whatever hasVideo says.
     */
    private class AuthorVideoHolder extends SingleImageHolder{

        private ImageView authorAvatar;
        private TextView authorName;

        AuthorVideoHolder(View view) {

            super(view);

            authorAvatar = (ImageView) findView(AppResources.Id.authorAvatar);
            authorName = (TextView) findView(AppResources.Id.authorName);

        }

        @Override
        protected void bindData(int position) {

            super.bindData(position);

            NewsBean.NewsItem item = newsList.get(position);
            if(item == null){
                return;
            }

            NewsBean.NewsItem.UserInfo2 userInfo = item.getUserInfo();

            if (item.isAd()) {

                if(playIcon.getVisibility() == View.VISIBLE){
                    playIcon.setVisibility(View.GONE);
                }

                if(authorName.getVisibility() == View.VISIBLE){
                    authorName.setVisibility(View.GONE);
                }
            } else {

                if(playIcon.getVisibility() == View.GONE){
                    playIcon.setVisibility(View.VISIBLE);
                }

                if(authorName.getVisibility() == View.GONE){
                    authorName.setVisibility(View.VISIBLE);
                }

                // The authorName view shows the formatted watch count, and it is hidden for ads.
                authorName.setText(FormatUtil.formatCount(item.getVideoWatchCount()));
            }

            if(userInfo != null && !StringUtils.isEmpty(userInfo.getAvatarUrl())){

                if(authorAvatar.getVisibility() == View.GONE){
                    authorAvatar.setVisibility(View.VISIBLE);
                }

                // The avatar is shown only when user info has a non-empty avatar URL; otherwise it
                // is hidden so a recycled row drops the old one.
                ImageLoader.loadAvatar(context, userInfo.getAvatarUrl(), authorAvatar);

            } else {
                if(authorAvatar.getVisibility() == View.VISIBLE){
                    authorAvatar.setVisibility(View.GONE);
                }
            }

            // This color replaces the read or unread color the base class set, so read state does
            // not show in this layout.
            titleView.setTextColor(context.getResources().getColor(AppResources.ColorRes.authorVideoTitle));
        }

    }

    private class FooterHolder extends RecyclerView.ViewHolder {

        /**
         * loading means a request is out, noMore means the end was reached and error means the
         * last request failed. Any one of them being true stops loadMoreIfIdle.
         */
        private boolean loading;
        private boolean noMore;
        private boolean error;

        private RelativeLayout footerView;
        private TextView messageView;
        private ProgressBar progressBar;

        FooterHolder(View view) {
            super(view);

            loading = false;
            noMore = false;
            error = false;

            messageView = (TextView) view.findViewById(AppResources.Id.footerMessage);
            progressBar = (ProgressBar) view.findViewById(AppResources.Id.footerProgress);
            footerView = (RelativeLayout) view.findViewById(AppResources.Id.footerLayout);
        }

        /***
         * 开始加载
         */
        void loadMoreIfIdle() {

            if (noMore || error || loading) {
                return;
            }

            // With an empty list the footer is hidden and no request is made, so the first content
            // has to come through refresh. showLoading makes the footer visible again later.
            if (newsList == null || newsList.size() == 0) {
                if (footerView.getVisibility() == View.VISIBLE) {
                    footerView.setVisibility(View.GONE);
                }
                return;
            }

            showLoading();
            loading = true;
            // Next-page mode makes the coming appendNews add the page at the tail.
            loadMode = 0;

            if (listener != null) {
                listener.onLoadMore();
            }
        }

        /**
         * 开始加载显示
         */
        private void showLoading() {

            if (footerView.getVisibility() == View.GONE) {
                footerView.setVisibility(View.VISIBLE);
            }

            messageView.setText("");

            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Only the loading and error flags are cleared here; noMore and the footer views stay as
         * they are.
         */
        void reset() {
            loading = false;
            error = false;
        }

        /**
         * 切换到 没有更多
         */
        void setNoMore(boolean noMore) {

            // Passing false clears the flag but leaves the "no more" message on screen until
            // showLoading replaces it.
            this.noMore = noMore;
            loading = false;
            if (noMore) {
                showNoMore();
            }
        }

        /**
         * 显示 没有更多
         */
        private void showNoMore() {

            messageView.setText("没有更多数据了");
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * 显示 加载出错
         */
        void showError() {

            messageView.setText("加载出错了，点击重试");

            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }

            // With error set, loadMoreIfIdle stays blocked until the footer is tapped.
            error = true;
            loading = false;

            footerView.setClickable(true);
            footerView.setOnClickListener(
                    new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The error is cleared before the retry so that loadMoreIfIdle can run. It
                    // still does nothing if noMore or loading is set.
                    error = false;

                    loadMoreIfIdle();

                    footerView.setClickable(false);
                }
            });
        }
    }
}
