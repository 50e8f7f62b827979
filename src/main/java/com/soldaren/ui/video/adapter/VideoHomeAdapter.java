/*
 * Lays out a staggered grid of RingData videos and, when ads are enabled, inserts native ads at
 * fixed adapter positions. One stride drives all position math. getItemViewType marks adStartPos,
 * adStartPos+adGap and so on as ad rows, and getAdCount counts ad rows at or before a position.
 * toDataPosition subtracts that count to map a video row back into dataList, and getItemCount adds
 * the matching number of ad rows to the data size. Ad objects are fetched lazily into adDataList
 * as ad rows bind, and they are paused or resumed together. A scroll listener asks for more data
 * at the end and starts on-screen video ads.
 */
package com.soldaren.ui.video.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.melnodex.duonewslib.widget.FixedImageView;
import com.melnodex.mobads.gdt.cfg.GdtVideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.base.log.Logger;
import com.soldaren.core.ModMgr;
import com.soldaren.incallhh.R;
import com.soldaren.mod.ad.data.AdData2;
import com.soldaren.mod.ad.data.gdt.GdtNativeAd;
import com.soldaren.util.NumberParser;
import com.soldaren.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class VideoHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String TAG = "VideoHomeAdapter";
    private final int VIEW_TYPE_VIDEO = 1;     // 视频item
    private final int VIEW_TYPE_AD = 0;        // 广告item
    public static final int PAYLOAD_REFRESH_AD = 1;

    private Context context;
    private DDList dataList;
    private VideoHomeListener listener;

    /**
     * Fixed at construction: true only if the caller enables ads and isSuperUser is false at that
     * moment.
     */
    private final boolean adEnabled;     // 是否启用广告
    private final int adStartPos;        // 从第几个 position 开始显示广告
    /**
     * Stride between ad rows, the configured gap plus one: the default gap 4 gives 5, so with
     * start 6 the ads sit at 6, 11, 16, each followed by four videos.
     */
    private final int adGap;
    /**
     * Grown by getAdAt as ad rows bind; entry i serves the i-th ad row, and pauseAds and resumeAds
     * walk every entry.
     */
    private List<AdData2> adDataList;    // 广告数据列表

    /**
     * Computed on the first call and kept for the adapter's lifetime; both the ad decision and the
     * delete buttons use this cached value.
     */
    private Boolean superUserCache = null;
    private boolean isSuperUser() {
        if (superUserCache == null) {
            UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
            superUserCache = userInfo != null && userInfo.isLogin() && userInfo.isSuperUser();
        }
        return superUserCache;
    }

    /**
     * @param context 上下文
     * @param dataList 全部的数据
     * @param enableAd 是否允许显示广告，如果配置了，还需要根据SVIP 状态来确定是否显示广告，SVIP 不显示广告。
     */
    public VideoHomeAdapter(Context context, DDList dataList, boolean enableAd) {
        this.context = context;
        this.dataList = dataList;
        this.adEnabled = enableAd && !isSuperUser();    // 如果不是超级用户，则使用传进来的参数
        adStartPos = AppConfig.getInstance().getInt("native_ad_vlist_start_pos", 6);
        adGap = AppConfig.getInstance().getInt("native_ad_vlist_gap", 4) + 1;
    }

    public void setListener(VideoHomeListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_AD) {
            // 显示广告 UI
            View view = LayoutInflater.from(context).inflate(R.layout.item_video_home_ad, parent, false);
            return new AdViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_video_home, parent, false);
            return new VideoViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on holder class, which onCreateViewHolder chose from getItemViewType.
        if (holder instanceof VideoViewHolder) {
            ((VideoViewHolder)holder).bindData();
        } else if (holder instanceof AdViewHolder) {
            ((AdViewHolder) holder).bindAd();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Only a first payload equal to PAYLOAD_REFRESH_AD takes the partial path; anything else
        // falls back to super, which runs the full two-argument bind.
        if (payloads.isEmpty() || (int)payloads.get(0) != PAYLOAD_REFRESH_AD) {
            // don't have payload, not support payload
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        // The partial bind rewrites only the score text on video rows, leaving the cover and other
        // views as they are; ad rows are left alone.
        if (holder instanceof VideoViewHolder) {
            ((VideoViewHolder)holder).refreshFavCount();
        }
    }

    @Override
    public int getItemCount() {
        if (dataList == null || dataList.size() == 0) {
            return 0;
        } else {
            if (adEnabled && dataList.size() > adStartPos) {
                // With start 6 and stride 5: 7 items give 7 + 0/4 + 1 = 8 rows, with the ad at 6.
                // 11 items give 11 + 4/4 + 1 = 13 rows, with ads at 6 and 11. Exactly 6 items add
                // no ad row.
                return dataList.size() + (dataList.size() - adStartPos - 1) / (adGap - 1) + 1;
            } else {
                return dataList.size();
            }
        }
    }

    /**
     * 根据列表长度计算广告数量
     * @param size 列表长度
     * @return 列表长度对应的广告数量
     */
    public int getAdCount(int size) {
        if (adEnabled && size >= adStartPos) {
            // Counts ad rows from 0 to size inclusive. With the defaults, 6 gives 1, 10 gives 1
            // and 11 gives 2. For a video row's adapter position, this is the number of ads above
            // it.
            return (size - adStartPos) / adGap + 1;
        }

        return 0;
    }

    private int toDataPosition(int position) {
        // With the defaults, adapter position 7 has one ad above and maps to data 6. Position 12
        // has two and maps to 10. Positions below 6 map unchanged.
        return adEnabled ? position - getAdCount(position) : position;
    }

    @Override
    public int getItemViewType(int position) {
        // Ad rows get type 0, which onCreateViewHolder inflates as AdViewHolder.
        if (adEnabled && position >= adStartPos && (position- adStartPos) % (adGap) == 0) {
            return VIEW_TYPE_AD;
        } else {
            return VIEW_TYPE_VIDEO;
        }
    }

    public void setData(DDList dataList) {
        this.dataList = dataList;
        this.notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // A missing layout manager casts to null, and then no scroll listener is added.
        final StaggeredGridLayoutManager layoutManager = ((StaggeredGridLayoutManager)recyclerView.getLayoutManager());
        if (layoutManager != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // Both checks run only when scrolling stops, not on every scroll step.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (isLastItemShown(layoutManager)) {
                            onReachBottom();
                        }

                        if (adEnabled) {
                            playVisibleAdVideos(layoutManager);
                        }
                    }
                }

                private void playVisibleAdVideos(StaggeredGridLayoutManager layoutManager) {
                    int[] lastVisibleItemPositions = layoutManager.findLastVisibleItemPositions(null);
                    int[] firstVisibleItemPositions = layoutManager.findFirstVisibleItemPositions(null);
                    // Scans from span 0's first visible position to span 1's last visible
                    // position, so the layout needs at least two spans. Positions with no laid-out
                    // holder give null and fail the instanceof test.
                    for (int i = firstVisibleItemPositions[0]; i <= lastVisibleItemPositions[1]; ++i) {
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(i);
                        if (viewHolder instanceof AdViewHolder) {
                            ((AdViewHolder) viewHolder).playAdVideo();
                        }
                    }
                }

                private boolean isLastItemShown(StaggeredGridLayoutManager layoutManager) {
                    int[] lastVisibleItemPositions = layoutManager.findLastVisibleItemPositions(null);
                    int mNumColumns = layoutManager.getItemCount();
                    Logger.d(TAG, "isLastItemShow: " + mNumColumns + ", last pos:" + lastVisibleItemPositions[0] + ", " + lastVisibleItemPositions[1]);
                    // True when either the last span's or the first span's last visible position
                    // equals the item count minus one.
                    return lastVisibleItemPositions[lastVisibleItemPositions.length-1] == mNumColumns - 1 || lastVisibleItemPositions[0] == mNumColumns - 1;
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                }
            });
        }
    }

    private void onReachBottom() {
        // No-op until setListener has been called.
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    public void pauseAds() {
        // Reaches only ads already fetched by getAdAt; null entries are skipped, and resumeAds
        // below does the same.
        if (adDataList != null) {
            for (AdData2 adData2: adDataList) {
                if (adData2 != null) {
                    adData2.pause();
                }
            }
        }
    }

    public void resumeAds() {
        if (adDataList != null) {
            for (AdData2 adData2: adDataList) {
                if (adData2 != null) {
                    adData2.resume();
                }
            }
        }
    }

    /**
     * 视频类型 ViewHolder
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        private TextView favCountText;
        private TextView commentCountText;
        private FixedImageView coverImage;
        private TextView titleText;
        private ImageView deleteButton;
        private TextView infoText;

        public VideoViewHolder(View itemView) {
            super(itemView);
            favCountText = itemView.findViewById(R.id.item_video_home_fav_count);
            commentCountText = itemView.findViewById(R.id.item_video_home_comment_num);
            coverImage = itemView.findViewById(R.id.item_video_home_cover_image);
            titleText = itemView.findViewById(R.id.item_video_home_title);
            deleteButton = itemView.findViewById(R.id.item_video_home_del);
            infoText = itemView.findViewById(R.id.item_video_home_info);
        }

        public void bindData() {
            // Maps past the ads above this row; a pending position of -1 maps to -1 and returns
            // here.
            int position = toDataPosition(getAdapterPosition());
            if (position < 0 || position >= dataList.size()) {
                return;
            }

            RingData ringData = (RingData) dataList.get(position);
            if (ringData != null) {    // 正常情况下不为 null
                favCountText.setText(NumberParser.format(ringData.score));
                commentCountText.setText(NumberParser.format(ringData.commentNum));
                titleText.setText(ringData.name);
                // The aspect is set before loading so the cover view sizes itself to the video's
                // ratio.
                coverImage.setAspect(ringData.getAspect());
                ImageLoader.loadImage(context, ringData.getVideoCoverUrl(), coverImage, R.color.duoshow_colorPrimaryLight);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            // Recomputed at click time, so the data position follows any shift
                            // since binding.
                            listener.onItemClick(toDataPosition(getAdapterPosition()));
                        }
                    }
                });
                // Super users see the delete button and the info text, with each "|" turned into a
                // line break. Others get both hidden, which resets a recycled row.
                if (isSuperUser()) {
                    deleteButton.setVisibility(View.VISIBLE);
                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onItemDelete(toDataPosition(getAdapterPosition()));
                            }
                        }
                    });
                    infoText.setVisibility(View.VISIBLE);
                    infoText.setText(ringData.info.replace("|", "\n"));
                } else {
                    deleteButton.setVisibility(View.GONE);
                    infoText.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Rewrites only the score text, for the PAYLOAD_REFRESH_AD partial bind.
         */
        public void refreshFavCount() {
            if (favCountText == null) {
                return;
            }
            int position = toDataPosition(getAdapterPosition());
            if (position >= 0 && position < dataList.size()) {
                RingData ringData = (RingData) dataList.get(position);
                if (ringData != null) {    // 正常情况下不为 null
                    favCountText.setText(NumberParser.format(ringData.score));
                }
            }
        }
    }

    /**
     * Starts with only the outer container; bindAd inflates the GDT layout into it and fills
     * adImage, adTitle and adDesc, which stay null until then.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {
        private ImageView adImage;
        private TextView adTitle;
        private TextView adDesc;
        private FrameLayout adContainer;

        AdViewHolder(View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.video_home_ad_contain);
        }

        /**
         * 获取当前位置前面有几个广告，-1为当前广告所在的下标
         * @return 当前广告所在索引
         */
        int getAdIndex() {
            // With the defaults, adapter position 6 gives 1 - 1 = 0 and 11 gives 2 - 1 = 1. A
            // pending position of -1 gives 0 - 1 = -1.
            int index = getAdCount(getAdapterPosition())-1;
            Logger.d(TAG, "ad index :" + index);
            return index;
        }

        void bindAd() {
            int position = getAdIndex();
            AdData2 ad = getAdAt(position);
            Logger.d(TAG, "ad object : " + ad);

            // Rows with no ad, or whose ad type is not 0, are hidden but keep their position; only
            // type 0 ads reach the GdtNativeAd cast below.
            if (ad == null || ad.getType() != 0) {
                itemView.setVisibility(View.GONE);
                return ;
            }

            itemView.setVisibility(View.VISIBLE);
            // The GDT layout is inflated once per holder; a recycled holder reuses its existing
            // child and fields.
            if (!(adContainer.getChildAt(0) instanceof NativeAdContainer)) {
                // 加载广点通广告布局
                adContainer.removeAllViews();
                LayoutInflater.from(context).inflate(R.layout.item_video_home_ad_gdt, adContainer, true);
                adImage = adContainer.findViewById(R.id.video_home_ad_img);
                adTitle = adContainer.findViewById(R.id.video_home_ad_title);
                adDesc = adContainer.findViewById(R.id.video_home_ad_des);
            }

            adDesc.setText(ad.getDesc());
            adTitle.setText(ad.getTitle());
            // Shown again because playAdVideo may have hidden it for a video ad on this recycled
            // holder.
            adImage.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(context, ad.getImageUrl(), adImage, R.color.duoshow_colorPrimaryLight);

            NativeAdContainer container = adContainer.findViewById(R.id.gdt_ad_contain);
            ArrayList<View> clickableViews = new ArrayList<>();
            clickableViews.add(adImage);
            clickableViews.add(adTitle);
            // These three views go to bindViews as the ad's clickable views inside the
            // NativeAdContainer.
            clickableViews.add(adDesc);

            ((GdtNativeAd)ad).bindViews(context, container, null, clickableViews);
        }

        /**
         * 播放广告视频
         */
        private void playAdVideo() {
            AdData2 ad = getAdAt(getAdIndex());
            Logger.d(TAG, "ad object : " + ad);

            if (ad == null || ad.getType() != 0) {
                return ;
            }

            MediaView adVideoView = adContainer.findViewById(R.id.video_home_ad_media);
            // adImage is null until bindAd has inflated the layout, so a holder that was never
            // bound returns here.
            if (adImage == null || adVideoView == null) {
                return ;
            }

            GdtNativeAd gdtNativeAd = (GdtNativeAd) ad;
            // When getPatternType() returns 2, the image is hidden with INVISIBLE, keeping its
            // space, and the MediaView plays muted. Otherwise the image shows and the MediaView is
            // hidden.
            if (gdtNativeAd.getPatternType() == 2) {
                adImage.setVisibility(View.INVISIBLE);
                adVideoView.setVisibility(View.VISIBLE);
                GdtVideoOption videoOption = new GdtVideoOption.Builder()
                        .setAutoPlayMuted(true) // 设置自动播放静音
                        .setAutoPlayPolicy(0) // 设置不同网络下的自动播放策略
                        .build();
                gdtNativeAd.playVideo(adVideoView, videoOption, null);
            } else {
                adImage.setVisibility(View.VISIBLE);
                adVideoView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * 获取可显示的广告数据
         * @param index 要显示的是第几个广告
         * @return 实际显示的广告对象
         */
        private AdData2 getAdAt(int index) {
            AdData2 adObj;
            // Any index outside the list, including -1, fetches a fresh ad and appends it. With an
            // empty list and index 1, the new ad lands at 0 and the size becomes 1. The index
            // still exceeds the list, so get(0) returns that new ad. With one ad and index 1, the
            // new ad lands at 1 and is returned directly. Index -1 also returns the fresh ad.
            if (adDataList == null || adDataList.isEmpty() || index < 0 || adDataList.size() <= index) {
                // 如果广告列表为空或者要显示的 index 不在广告列表范围内，新创建一个广告
                adObj = ModMgr.getAdMgr().getAdData2();
                if (adDataList == null) {
                    adDataList = new ArrayList<>();
                }
                adDataList.add(adObj);

                if (index >= adDataList.size()) {
                    // index 仍超过广告数时，从现有的广告中取第一条
                    adObj = adDataList.get(0);
                }
            } else {
                adObj = adDataList.get(index);

            }

            return adObj;
        }
    }

    /**
     * onItemClick and onItemDelete receive data positions with ads already subtracted; onLoadMore
     * fires when scrolling stops at the final row.
     */
    public interface VideoHomeListener {
        void onLoadMore();
        void onItemShow(int position);
        void onItemDelete(int position);
        void onItemClick(int position);
    }
}
