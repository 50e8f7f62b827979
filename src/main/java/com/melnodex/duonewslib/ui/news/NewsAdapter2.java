/*
 * Turns a list of SearchItem news results into RecyclerView rows, plus one extra footer row that
 * drives paging. getItemViewType picks a layout: in grid mode it uses displayMode and gridStyle,
 * and in list mode it uses each item's cover mode. onCreateViewHolder inflates the matching
 * holder, and onBindViewHolder either fills an item through the BaseNewsHolder chain or lets the
 * footer request the next page. The footer's loading, no-more and error flags are shared state:
 * the adapter reads them to block new searches, and the host updates them through appendItems,
 * showFooterError and resetFooterState.
 */
package com.melnodex.duonewslib.ui.news;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.duonewslib.AppResources;
import com.melnodex.duonewslib.bean.SearchBean;
import com.melnodex.duonewslib.bean.SearchBean.SearchItem;
import com.melnodex.duonewslib.util.DensityUtil;
import com.melnodex.duonewslib.util.AppChecker;
import com.melnodex.duonewslib.util.FormatUtil;
import com.soldaren.base.log.Logger;
import com.soldaren.util.StringUtils;
import com.melnodex.duonewslib.image.ImageLoader;

import java.util.List;

public class NewsAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; any code
     * without its own case there, TYPE_DEFAULT included, gets the ad layout and AdHolder.
     */
    private final int TYPE_DEFAULT = 0;
    private final int TYPE_ONE_IMAGE = 1;
    private final int TYPE_GRID_IMAGE = 7;
    private final int TYPE_GRID_TEXT = 8;
    private final int TYPE_THREE_IMAGE = 2;
    private final int TYPE_IMAGE_LABEL = 3;
    private final int TYPE_UNUSED_4 = 4;
    private final int TYPE_UNUSED_5 = 5;
    private final int TYPE_FOOTER = 6;

    /**
     * Only the value 1 selects the grid layouts; any other value picks a layout per item from its
     * cover mode.
     */
    private int displayMode = 0;//0: 列表模式; 1: grid模式
    /**
     * Read only when displayMode is 1: 1 gives the image-label layout, 2 the grid image layout,
     * and any other value the grid text layout.
     */
    private int gridStyle = 0;

    /**
     * The same list object the caller passed in; the adapter appends to and clears it directly, so
     * positions 0..size-1 are items and position size is the footer.
     */
    private List<SearchItem> items;
    private Callback listener;
    private Context context;
    /**
     * Footer holder from the latest bind, null until the footer row has been bound once, so each
     * footer control method below does nothing before then.
     */
    private FooterHolder footerHolder;
    /**
     * Taken from the layout manager on attach; in a GridLayoutManager the footer spans this many
     * columns.
     */
    private int spanCount = 1;
    private static final String EMPTY = "";

    /**
     * Host hooks: item taps, new keyword searches started by refreshWithKeyword, and page requests
     * raised by the footer.
     */
    public interface Callback {
        void onItemClick(int position);

        void onSearch(String keyword);

        void onLoadMore();
    }

    /**
     * The list must be non-null and mutable, since getItemCount, appendItems and
     * refreshWithKeyword use it without checks.
     */
    public NewsAdapter2(int displayModel, int gridStyle, Context context, List<SearchItem> list, Callback listener) {
        this.gridStyle = gridStyle;
        this.displayMode = displayModel;
        items = list;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Each holder type gets its own layout, and the holder constructors look up their views by
        // id in that layout.
        RecyclerView.ViewHolder newsHolder = null;
        View view = null;
        switch (viewType) {
            case TYPE_ONE_IMAGE:
                view = LayoutInflater.from(context).inflate(AppResources.Layout.itemNewsOneImage, parent, false);
                newsHolder = new ImageNewsHolder(view);
                break;
            case TYPE_GRID_IMAGE:
                view = LayoutInflater.from(context).inflate(AppResources.Layout.itemNewsGridImage, parent, false);
                newsHolder = new GridImageHolder(view);
                break;
            case TYPE_IMAGE_LABEL:
                view = LayoutInflater.from(context).inflate(AppResources.Layout.itemNewsSingleImage, parent, false);
                newsHolder = new SingleImageHolder(view);
                break;
            case TYPE_THREE_IMAGE:
                view = LayoutInflater.from(context).inflate(AppResources.Layout.itemNewsTripleImage, parent, false);
                newsHolder = new TripleImageHolder(view);
                break;
            case TYPE_FOOTER:
                view = LayoutInflater.from(context).inflate(AppResources.Layout.itemNewsFooter, parent, false);
                newsHolder = new FooterHolder(view);
                break;
            case TYPE_GRID_TEXT:
                view = LayoutInflater.from(context).inflate(AppResources.Layout.itemNewsGridText, parent, false);
                newsHolder = new GridTextHolder(view);
                break;

            default:
                view = LayoutInflater.from(context).inflate(AppResources.Layout.itemNewsAd, parent, false);
                newsHolder = new AdHolder(view);
                break;

        }

        return newsHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Binding the footer both stores its holder and tries to load, so scrolling the footer
        // into view is what asks for the next page.
        if (holder instanceof FooterHolder) {
            footerHolder = (FooterHolder) holder;
            footerHolder.tryLoadMore();
        } else if (holder instanceof BaseNewsHolder && position >= 0 && position < items.size()) {
            ((BaseNewsHolder) holder).bindData(position);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer; an empty list still gives a count of 1, with the footer at
        // position 0.
        return items.size() + 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The layout manager must already be set when the adapter is attached; if it is null,
        // spanCount falls back to 1.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = ((GridLayoutManager) manager);
            spanCount = gridLayoutManager.getSpanCount();
            // In a grid the footer fills a whole row. For example, with spanCount 2 the footer
            // gets size 2 and each item gets 1, so items sit two per row.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {
                    int itemViewType = getItemViewType(position);
                    if (itemViewType == TYPE_FOOTER) {
                        return spanCount;
                    }
                    return 1;
                }
            });

        } else if (manager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = ((StaggeredGridLayoutManager) manager);
            // For a staggered grid only the span count is recorded; no full-span setting is
            // applied to the footer here.
            spanCount = staggeredGridLayoutManager.getSpanCount();
        } else {
            spanCount = 1;
        }

    }

    @Override
    public int getItemViewType(int position) {
        int viewType = TYPE_DEFAULT;
        // The footer check comes before the list lookup, so items.get is never called with index
        // size.
        if (position == items.size()) {//footer view
            viewType = TYPE_FOOTER;
        } else if (displayMode == 1) {
            if(gridStyle == 1) {
                viewType = TYPE_IMAGE_LABEL;
            } else if (gridStyle == 2) {
                viewType = TYPE_GRID_IMAGE;
            } else {
                viewType = TYPE_GRID_TEXT;
            }

        } else {
            // List mode: cover mode 1 gives one image, 2 three images, and 3 the image-label
            // layout; a null item or any other cover mode keeps TYPE_DEFAULT, the ad layout.
            SearchItem info = items.get(position);
            if (info != null) {
                if (info.getCoverMode() ==  1) {
                    viewType = TYPE_ONE_IMAGE;
                } else if (info.getCoverMode() == 2) {
                    viewType = TYPE_THREE_IMAGE;
                } else if (info.getCoverMode() == 3) {
                    viewType = TYPE_IMAGE_LABEL;
                }
            }

        }
        return viewType;
    }

    /**
     * The footer is reset and its no-more flag is set before the empty check, so even an empty
     * page clears the loading flag, and when hasMore is false it shows the end text.
     */
    public void appendItems(List<SearchItem> list, boolean hasMore) {
        if (footerHolder != null) {
            footerHolder.resetState();
        }
        // setNoMore also clears isLoading, so the footer can request again only if hasMore was
        // true.
        setFooterNoMore(!hasMore);
        if (list == null || list.size() == 0) {
            return;
        }
        items.addAll(list);
        // A full refresh rather than a range insert, so the footer at the old end position is
        // bound again and can trigger the next load.
        notifyDataSetChanged();
    }

    private void setFooterNoMore(boolean noMore) {
        if (footerHolder != null) {
            footerHolder.setNoMore(noMore);
        }
    }

    /**
     * Clears the loading and error flags but keeps noMore, so the host can let the next footer
     * bind request again.
     */
    public void resetFooterState() {
        if (footerHolder != null) {
            footerHolder.resetState();
        }
    }

    /**
     * After this, tryLoadMore refuses to run until the user taps the footer.
     */
    public void showFooterError() {
        if (footerHolder != null) {
            footerHolder.showErrorText();
        }
    }

    /**
     * Ignored while a load is pending. Otherwise it clears old results, marks the footer as
     * loading so that binding it does not also request a page, and asks the host to search. The
     * host must later call appendItems, showFooterError or resetFooterState; until then the flag
     * stays set and later refreshes are dropped. With no listener, only the clear happens.
     */
    public void refreshWithKeyword(String searchString) {
        if (isLoading()) {
            return;
        }
        if (items.size() > 0) {
            items.clear();
            notifyDataSetChanged();
        }

        if (listener != null) {
            if (footerHolder != null) {
                footerHolder.isLoading = true;
            }
            listener.onSearch(searchString);
        }
    }

    /**
     * False before any footer has been bound.
     */
    private boolean isLoading() {
        return footerHolder != null && footerHolder.isLoading;
    }

    /**
     * Three flags gate tryLoadMore: loading (a request is pending), noMore (the list is finished)
     * and hasError (waiting for a tap to retry).
     */
    private class FooterHolder extends RecyclerView.ViewHolder {
        private TextView footerText;
        private ProgressBar footerProgress;
        private RelativeLayout footerLayout;
        private boolean isLoading = false;
        private boolean noMore = false;
        private boolean hasError = false;

        FooterHolder(View itemView) {
            super(itemView);
            footerText = (TextView) itemView.findViewById(AppResources.Id.footerText);
            footerProgress = (ProgressBar) itemView.findViewById(AppResources.Id.footerProgress);
            footerLayout = (RelativeLayout) itemView.findViewById(AppResources.Id.footerLayout);
        }

        void tryLoadMore() {
            if (noMore || hasError || isLoading) {
                return;
            }
            // 只有当前有新闻结果的时候才能分页
            if (items == null || items.size() == 0) {
                // With no items the footer is hidden and no request is made; showLoading makes it
                // visible again on a later load once items exist.
                if (footerLayout.getVisibility() == View.VISIBLE) {
                    footerLayout.setVisibility(View.GONE);
                }
                return;
            }

            showLoading();

            // Set before calling the host, so any tryLoadMore reached while the request is pending
            // returns early; resetState, setNoMore and showErrorText clear it.
            isLoading = true;
            if (listener != null) {
                listener.onLoadMore();
            }

        }

        private void showLoading() {
            if (footerLayout.getVisibility() == View.GONE) {
                footerLayout.setVisibility(View.VISIBLE);
            }
            // Clearing the text leaves the spinner alone, replacing any earlier end or error
            // message.
            footerText.setText(EMPTY);
            if (footerProgress.getVisibility() == View.GONE) {
                footerProgress.setVisibility(View.VISIBLE);
            }
        }

        /**
         * noMore is left as it is, so a finished list stays finished until appendItems is called
         * with hasMore true.
         */
        void resetState() {
            isLoading = false;
            hasError = false;
        }

        /**
         * Passing false only clears the flags; the spinner comes back through showLoading on the
         * next tryLoadMore.
         */
        void setNoMore(boolean noMore) {
            this.noMore = noMore;
            isLoading = false;
            if (noMore) {
                showNoMoreText();
            }
        }

        private void showNoMoreText() {
            // Shows a fixed message in place of the spinner.
            footerText.setText("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");
            if (footerProgress.getVisibility() == View.VISIBLE) {
                footerProgress.setVisibility(View.GONE);
            }
        }

        /**
         * Shows a fixed message, hides the spinner, blocks tryLoadMore through hasError, and turns
         * the footer into a retry button.
         */
        void showErrorText() {
            footerText.setText("\u52a0\u8f7d\u51fa\u9519\u4e86\uff0c\u70b9\u51fb\u91cd\u8bd5");
            if (footerProgress.getVisibility() == View.VISIBLE) {
                footerProgress.setVisibility(View.GONE);
            }
            hasError = true;
            isLoading = false;

            footerLayout.setClickable(true);
            footerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击后重置hasError，并尝试加载更多
                    hasError = false;
                    tryLoadMore();

                    // After the retry the footer stops being clickable; the next showErrorText
                    // enables it again.
                    footerLayout.setClickable(false);
                }
            });

        }
    }

    /**
     * bindData uses the title, time, source, count and label views without null checks, so every
     * layout inflated for a news holder must contain them; only itemLayout is checked.
     */
    private abstract class BaseNewsHolder extends RecyclerView.ViewHolder {
        protected TextView titleText, timeText, sourceText, countText, labelText, extraText;
        protected RelativeLayout itemLayout;
        private FrameLayout imageContainer;


        BaseNewsHolder(View itemView) {
            super(itemView);
            titleText = (TextView) findView(AppResources.Id.newsTitle);
            timeText = (TextView) findView(AppResources.Id.newsTime);
            sourceText = (TextView) findView(AppResources.Id.newsSource);
            countText = (TextView) findView(AppResources.Id.newsCommentCount);
            labelText = (TextView) findView(AppResources.Id.newsLabel);
            itemLayout = (RelativeLayout) findView(AppResources.Id.newsItemLayout);
            imageContainer = (FrameLayout) findView(AppResources.Id.newsImageContainer);
            extraText = (TextView) findView(AppResources.Id.newsExtra);
        }

        View findView(int resourceId) {
            View view = itemView.findViewById(resourceId);
            return view;
        }

        /**
         * The click handler keeps the item and position from this bind. A tap marks the item as
         * read, and notifyItemChanged rebinds the row so the title takes the read colour; then the
         * host is told.
         */
        protected void bindData(final int position) {
            final SearchItem item = items.get(position);
            if (item == null) {
                return;
            }
            if (itemLayout != null) {
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            item.setDisplayed(true);
                            notifyItemChanged(position);
                            listener.onItemClick(position);
                        }
                    }
                });

            }
            // The colour is set on every bind, because a recycled holder keeps the colour of the
            // item it showed before.
            if (item.isDisplayed()) {
                titleText.setTextColor(context.getResources().getColor(AppResources.ColorRes.newsTitleRead));
            } else {
                titleText.setTextColor(context.getResources().getColor(AppResources.ColorRes.newsTitleUnread));
            }
            titleText.setText(item.getTitle());

            // Joined with an empty string so setText gets text; passing the int directly would be
            // taken as a string resource id.
            countText.setText(item.getCommentCount() + "");
            // The publish time is cast to long before formatting.
            String timeText1 = FormatUtil.formatTime((long) item.getPublishTime());
            Logger.debug("NewsAdapter", "setData: " + timeText1);
            timeText.setText(timeText1);
            sourceText.setText(item.getSource());
            setLabelStatus(item);
        }

        private void setLabelStatus(SearchBean.SearchItem item) {
            StringBuilder labelString = new StringBuilder();
            if (item.getTip() == 1) {
                labelText.setText("");
            } else if (item.getTip() == 10) {
                labelText.setText("");
            } else if (item.getTip() == 11) {
                labelText.setText("");
            }

            String newsLabelInfo = labelString.toString();
            Logger.debug("NewsAdapter", "setLabelStatus: " + newsLabelInfo);
            // An empty label string hides the label view and returns before any colour or format
            // is applied.
            if (StringUtils.isEmpty(newsLabelInfo)) {
                if (labelText.getVisibility() == View.VISIBLE) {
                    labelText.setVisibility(View.GONE);
                }
                return;
            }
            labelText.setTextColor(context.getResources().getColor(AppResources.ColorRes.newsLabel));
            // The label text is put into a string resource format, with an empty string as the
            // second argument.
            labelText.setText(AppChecker.formatString(context, AppResources.StringRes.newsLabelFormat, newsLabelInfo + "", EMPTY));
            if (labelText.getVisibility() == View.GONE) {
                labelText.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Skips an empty URL or a null view, so a holder whose layout lacks an image view just
         * leaves it out.
         */
        void loadImage(ImageView view, String url) {
            if (StringUtils.isEmpty(url) || view == null) {
                return;
            }
            ImageLoader.loadImage(context, url, view);
        }
    }

    /**
     * Binds only the shared fields from BaseNewsHolder.
     */
    private class AdHolder extends BaseNewsHolder {

        AdHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void bindData(int position) {
            super.bindData(position);
        }
    }

    /**
     * Adds a cover image taken from the URL of coverImage2, a video tag icon, and a label with the
     * video duration.
     */
    private class ImageNewsHolder extends BaseNewsHolder {

        protected ImageView coverImage, tagIcon;
        protected TextView countLabel;

        ImageNewsHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) findView(AppResources.Id.newsCoverImage);
            tagIcon = (ImageView) findView(AppResources.Id.newsTagIcon);
            countLabel = (TextView) findView(AppResources.Id.newsCountLabel);
        }

        @Override
        protected void bindData(int position) {
            super.bindData(position);
            SearchItem item = items.get(position);
            if (item != null && item.getCoverImage2() != null) {
                loadImage(coverImage, item.getCoverImage2().getUrl());
            }
            if (item != null && item.hasVideo()) {// 是否有视频
                // Visibility is set both ways on every bind, since recycled holders move between
                // items with and without video.
                if (tagIcon.getVisibility() == View.GONE) {
                    tagIcon.setVisibility(View.VISIBLE);
                }
                int time = item.getVideoDuration();
                // A duration of zero or less hides the duration label and returns early; the tag
                // icon stays visible.
                if (time <= 0) {// 没获取到播放时间
                    if (countLabel.getVisibility() == View.VISIBLE) {
                        countLabel.setVisibility(View.GONE);
                    }
                    return;
                }
                String timeText = FormatUtil.formatDuration(time);
                Logger.debug("NewsAdapter", "setData: " + timeText);
                // The formatted duration is put into the video duration string resource.
                countLabel.setText(AppChecker.formatString(context, AppResources.StringRes.videoDurationFormat, timeText));
                if (countLabel.getVisibility() == View.GONE) {
                    countLabel.setVisibility(View.VISIBLE);
                }
            } else {
                if (tagIcon.getVisibility() == View.VISIBLE) {
                    tagIcon.setVisibility(View.GONE);
                }
                if (countLabel.getVisibility() == View.VISIBLE) {
                    countLabel.setVisibility(View.GONE);
                }
            }

        }

    }

    /**
     * Same image and duration handling as ImageNewsHolder, but without a tag icon.
     */
    private class SingleImageHolder extends BaseNewsHolder {

        private ImageView imageView;
        private TextView countLabel;

        SingleImageHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) findView(AppResources.Id.newsSingleImage);
            countLabel = (TextView) findView(AppResources.Id.newsSingleCountLabel);
        }

        @Override
        protected void bindData(int position) {
            super.bindData(position);
            SearchItem item = items.get(position);
            if (item != null && item.getCoverImage2() != null) {
                loadImage(imageView, item.getCoverImage2().getUrl());
            }
            if (item != null && item.hasVideo()) {//是否有视频
                int time = item.getVideoDuration();
                if (time <= 0) {//没获取到播放时间
                    if (countLabel.getVisibility() == View.VISIBLE) {
                        countLabel.setVisibility(View.GONE);
                    }
                    return;
                }
                String timeText = FormatUtil.formatDuration(time);
                Logger.debug("NewsAdapter", "setData: " + timeText);
                countLabel.setText(AppChecker.formatString(context, AppResources.StringRes.videoDurationFormat, timeText));
                if (countLabel.getVisibility() == View.GONE) {
                    countLabel.setVisibility(View.VISIBLE);
                }
            } else {
                if (countLabel.getVisibility() == View.VISIBLE) {
                    countLabel.setVisibility(View.GONE);
                }
                if (countLabel.getVisibility() == View.VISIBLE) {
                    countLabel.setVisibility(View.GONE);
                }
            }

        }

    }

    /**
     * Runs the ImageNewsHolder binding first, then hides the grid icon, shows the watch count, and
     * sets the title colour.
     */
    private class GridImageHolder extends ImageNewsHolder {
        private ImageView iconView;
        private TextView dateText;

        GridImageHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) findView(AppResources.Id.newsGridIcon);
            dateText = (TextView) findView(AppResources.Id.newsDateText);
        }

        @Override
        protected void bindData(int position) {
            super.bindData(position);
            SearchItem item = items.get(position);
            if (iconView.getVisibility() == View.VISIBLE) {
                iconView.setVisibility(View.GONE);
            }
            dateText.setText(FormatUtil.formatCount(item.getVideoWatchCount()));
            // Comes after super.bindData, so it replaces the read or unread colour and grid titles
            // look the same either way.
            titleText.setTextColor(context.getResources().getColor(AppResources.ColorRes.newsGridTitle));
        }
    }

    /**
     * Reuses the ImageNewsHolder binding, then hides the time, source, comment count and tag icon,
     * leaving title, image and watch count.
     */
    private class GridTextHolder extends ImageNewsHolder {
        private TextView dateText;

        GridTextHolder(View itemView) {
            super(itemView);
            dateText = (TextView) findView(AppResources.Id.newsDateText);
        }

        @Override
        protected void bindData(int position) {
            super.bindData(position);
            SearchItem item = items.get(position);
            dateText.setText(FormatUtil.formatCount(item.getVideoWatchCount()));
            if (tagIcon.getVisibility() == View.VISIBLE) {
                tagIcon.setVisibility(View.GONE);
            }
            if (countText.getVisibility() == View.VISIBLE) {
                countText.setVisibility(View.GONE);
            }
            if (sourceText.getVisibility() == View.VISIBLE) {
                sourceText.setVisibility(View.GONE);
            }
            if (timeText.getVisibility() == View.VISIBLE) {
                timeText.setVisibility(View.GONE);
            }

            // 设置itemLayout的边距
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemLayout.getLayoutParams();
            // In a two-column grid, even positions sit on the left and get a 1dp right margin, and
            // odd positions get a 1dp left margin. For example, positions 4 and 5 share a row with
            // a 2dp gap between them.
            if (position % 2 == 0) {
                params.setMargins(0, 0, DensityUtil.dp2px(context, 1.0F), 0);
            } else {
                params.setMargins(DensityUtil.dp2px(context, 1.0F), 0, 0, 0);
            }
            // The changed parameters are applied again so the view lays out with the new margins.
            itemLayout.setLayoutParams(params);
        }
    }

    private class TripleImageHolder extends BaseNewsHolder {
        /**
         * Three fixed slots, filled by id in the constructor; loadImage skips any slot whose view
         * is absent from the layout.
         */
        private ImageView[] imageViews = new ImageView[3];

        TripleImageHolder(View itemView) {
            super(itemView);
            imageViews[0] = (ImageView) findView(AppResources.Id.newsImage1);
            imageViews[1] = (ImageView) findView(AppResources.Id.newsImage2);
            imageViews[2] = (ImageView) findView(AppResources.Id.newsImage3);

        }

        @Override
        protected void bindData(int position) {
            super.bindData(position);
            SearchItem item = items.get(position);
            if (item != null && item.getCoverImage2() != null) {
                for (int i = 0; i < imageViews.length; i++) {
                    loadImage(imageViews[i], item.getCoverImage2().getUrl());
                }

            }
        }
    }
}
