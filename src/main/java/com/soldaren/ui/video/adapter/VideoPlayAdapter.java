/*
 * Binds a full-screen vertical feed of RingData videos into a RecyclerView and, when ads are
 * enabled for a user who is not a super user, inserts native feed-ad pages at a fixed rhythm. Once
 * ads are in, adapter positions and data indices differ. getItemViewType, getItemCount,
 * toAdapterPosition and VideoViewHolder.getDataIndex all apply the same start offset and gap, so
 * they must change together. Item taps go to the single OnVideoActionListener, mostly with a data
 * index. Partial rebinds use integer payloads to refresh only the score, tags, follow icon or
 * preview layout. A scroll listener added on attach reports the settled page and asks for more
 * data near the end.
 */
package com.soldaren.ui.video.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.dalvevik.accessibility.utils.AndroidUtils;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.base.log.Logger;
import com.soldaren.core.ModMgr;
import com.soldaren.incallhh.R;
import com.soldaren.mod.ad.AdClickListener;
import com.soldaren.mod.ad.AdCallback;
import com.soldaren.mod.ad.AdLifecycle;
import com.soldaren.mod.ad.feed.NativeAd;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.ui.video.callshow.CallShowManager;
import com.soldaren.util.NumberParser;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.RomUtil;
import com.soldaren.util.AppConfig;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.CustomImageView;
import com.soldaren.util.widget.PraiseFrameLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Public view-type constants; 1 and 2 equal mViewTypeAd and mViewTypeVideo, while 3 and 4 are
     * also reused as payload codes by the payload onBindViewHolder (3 hides the follow icon, 4
     * refreshes preview visibility).
     */
    public static final int TYPE_AD = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_HEADER = 3;
    public static final int TYPE_FOOTER = 4;

    /**
     * Payload codes read from the first payload entry; PAYLOAD_NONE matches no branch there, so it
     * falls through to a full rebind.
     */
    public static final int PAYLOAD_NONE = 0;
    public static final int PAYLOAD_SCORE = 1;
    public static final int PAYLOAD_TAGS = 2;

    /**
     * Backing video list, indexed by data index rather than adapter position; every element read
     * by the holders is cast to RingData.
     */
    private DDList mDataList;
    private Context mContext;
    private String mTag = "VideoPlayAdapter";
    /**
     * Boxed so that null can mean not yet checked; isSuperUser() fills it on the first call and
     * never re-reads the user afterwards.
     */
    private Boolean mIsSuperUser;
    /**
     * Single receiver for item actions, scroll reports and load-more requests; every call site
     * checks it for null, so with no listener set those events are dropped.
     */
    private OnVideoActionListener mListener;
    /**
     * Despite its name, this holds the navigation bar height from RomUtil; it is added to each
     * page's bottom margin so the lower controls sit above the navigation bar.
     */
    private int mStatusBarHeight = 0;
    /**
     * View-type values actually returned by getItemViewType and tested in onCreateViewHolder.
     */
    private final int mViewTypeAd = 1;
    private final int mViewTypeVideo = 2;
    /**
     * Shared by every video holder: true hides the button container and shows the preview layout
     * instead.
     */
    private boolean mPreviewMode = false;
    private boolean mShowShare; //是否显示分享按钮

    /**
     * Instead of fully rebinding, notifies every position with the TYPE_FOOTER payload so bound
     * video holders only rerun updatePreviewVisibility, then tells the listener; the holders'
     * preview and close-preview buttons call this.
     */
    public void setPreviewMode(boolean previewMode) {
        mPreviewMode = previewMode;
        notifyItemRangeChanged(0, getItemCount(), TYPE_FOOTER);
        if (mListener != null) {
            mListener.onPreviewModeChanged(previewMode);
        }
    }

    public boolean isPreviewMode() {
        return mPreviewMode;
    }

    public void setListener(OnVideoActionListener listener) {
        mListener = listener;
    }

    /**
     * Fixed at construction: ads need canShowAd and a user who is not a super user.
     */
    private boolean mAdEnabled;
    /**
     * Distance in adapter positions between consecutive ads, read from AppConfig key
     * draw_ad_video_gap (default 6).
     */
    private final int mAdGap;
    /**
     * One-based position of the first ad, so adapter position mAdStartPos - 1 holds it; this
     * initial 5 is replaced in the constructor.
     */
    private int mAdStartPos = 5;
    /**
     * Page type 2 switches the show button to the set-ringtone icon in bind(); any other value
     * uses the call-show icon.
     */
    private int mPageType = 0;

    /**
     * 创建视频列表adapter
     * @param context context
     * @param dataList 数据
     * @param canShowAd 是否可以显示广告
     * @param startPos 广告起始位置的偏移量
     */
    public VideoPlayAdapter(Context context, DDList dataList, boolean canShowAd, int pageType, int startPos) {
        mPageType = pageType;

        // The super-user check is cached by isSuperUser(), and the ad manager is refreshed only
        // when ads will actually be shown.
        mAdEnabled = canShowAd && !isSuperUser();
        if (mAdEnabled) {
            ModMgr.getAdMgr().refresh();
        }

        mAdGap = AppConfig.getInstance().getInt("draw_ad_video_gap", 6);
        // The caller's startPos shifts the configured start; with defaults and startPos 2,
        // mAdStartPos becomes 7 and ads fill adapter positions 6, 12, 18 and so on.
        mAdStartPos = AppConfig.getInstance().getInt("draw_ad_video_start_pos", 5) + startPos;

        mContext = context;
        mDataList = dataList;
        mStatusBarHeight = RomUtil.getNavigationBarHeight(context);
    }

    /**
     * Reads the current user's super flag once and caches it; a missing or logged-out user counts
     * as not super.
     */
    private boolean isSuperUser() {
        if (mIsSuperUser == null) {
            UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
            if (userInfo != null && userInfo.isLogin() && userInfo.isSuperUser()) {
                mIsSuperUser = true;
            } else {
                mIsSuperUser = false;
            }
        }

        return mIsSuperUser;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than the ad type gets a video holder.
        if (viewType == mViewTypeAd) {
            View viewAd = LayoutInflater.from(mContext).inflate(R.layout.item_video_play_ad, parent, false);
            return new AdViewHolder(viewAd);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_video_play, parent, false);
            return new VideoViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Full bind: video holders read their RingData through getDataIndex(), and ad holders
        // request a fresh feed ad on every bind.
        if (holder instanceof VideoViewHolder) {
            ((VideoViewHolder) holder).bind();
        } else if (holder instanceof AdViewHolder) {
            ((AdViewHolder) holder).bindAd();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position,
                                 List<Object> payloads) {
        // Only video holders take partial updates, and only the first payload is inspected; it
        // must be an Integer because it is cast to int. Unknown codes, empty payloads and ad
        // holders go to super, which performs a full bind.
        if (holder instanceof VideoViewHolder && !payloads.isEmpty()) {
            if ((int)payloads.get(0) == PAYLOAD_SCORE) {
                ((VideoViewHolder) holder).updateScore(position);
                return;
            } else if ((int)payloads.get(0) == PAYLOAD_TAGS) {
                ((VideoViewHolder) holder).bindTags();
                return;
            } else if ((int)payloads.get(0) == TYPE_HEADER) {
                ((VideoViewHolder) holder).hideFollowIcon();
                return;
            } else if ((int)payloads.get(0) == TYPE_FOOTER) {
                ((VideoViewHolder) holder).updatePreviewVisibility();
                return;
            }
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        // Missing or empty data yields no items at all, so no ad appears without videos.
        if (mDataList == null || mDataList.size() == 0) {
            return 0;
        }
        if (!mAdEnabled) {
            return mDataList.size();
        }
        // 如果广告显示后，本身有的元素数目加上新插入的广告元素的数目
        if (mDataList.size() > mAdStartPos) {
            // Counts one ad for the start slot plus one per further block of mAdGap - 1 videos.
            // With start 5, gap 6 and 10 videos: 10 + (10 - 5) / 5 + 1 = 12 items, ads at
            // positions 4 and 10, videos in the other ten.
            return mDataList.size() + (mDataList.size() - mAdStartPos) / (mAdGap - 1) + 1;
        }
        else {
            // When the list is no longer than mAdStartPos, no extra item is counted for ads.
            return mDataList.size();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        if (recyclerView == null) {
            return;
        }

        // A new scroll listener is added on each attach; totalDy keeps its running vertical
        // offset.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int totalDy = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Logger.log(mTag, "onScrollStateChanged: " + newState);
                // Only a settled scroll reports a page: the first completely visible adapter
                // position, which counts ad slots and can be RecyclerView.NO_POSITION when no item
                // is fully visible. The layout manager must be a LinearLayoutManager for this
                // cast.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager == null) {
                        return;
                    }
                    int startPosition = layoutManager.findFirstCompletelyVisibleItemPosition();

                    if (mListener != null) {
                        mListener.onPageSelected(startPosition);
                        // Load-more is requested only while a listener is set.
                        if (isNearEnd(startPosition)) {
                            loadMore();
                        }
                    }

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Logger.log(mTag, "onScrolled: " + dx);
                // totalDy is back to 0 when the list returns to its starting offset, or on a
                // zero-distance onScrolled call, and page 0 is then reported without waiting for
                // the idle state.
                totalDy += dy;
                if (totalDy == 0 && mListener != null ) {
                    mListener.onPageSelected(0);
                }
                if (mListener != null) {
                    mListener.onScrolled(recyclerView, dx, dy);
                }
            }

            // True within the last three entries by data count: with 10 videos, any start position
            // of 7 or more. The value compared is the adapter position passed in, not a data
            // index.
            private boolean isNearEnd(int startPosition) {
                return !(mDataList == null || mDataList.size() == 0) && startPosition >= mDataList.size() - 3;
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Ads occupy adapter position mAdStartPos - 1 and every mAdGap positions after it. With
        // start 5 and gap 6, positions 4, 10 and 16 are ads, since (4 + 1 - 5) % 6 == 0 and (10 +
        // 1 - 5) % 6 == 0.
        if (mAdEnabled && (position + 1 >= mAdStartPos) && ((position + 1- mAdStartPos) % mAdGap == 0)) {
            return mViewTypeAd;
        }
        Logger.log(mTag, "getItemViewType : normal");
        return mViewTypeVideo;
    }

    /**
     * 将视频列表的position转为RecyclerView的position。主要用于插入广告后
     *
     * @param position 视频列表的position
     * @return recyclerview的position
     */
    public int toAdapterPosition(int position) {
        // Inverse of getDataIndex: index mAdStartPos - 1 is pushed past the first ad, and later
        // indices add the first ad plus one per completed block of mAdGap - 1 videos. With start 5
        // and gap 6: index 4 gives 5, index 8 gives 8 + 4 / 5 + 1 = 9, and index 9 gives 9 + 5 / 5
        // + 1 = 11, skipping the ad at 10.
        if (!mAdEnabled) {
            return position;
        }
        // 如果是广告位，位置向后带一个
        if (position == mAdStartPos - 1) {
            return position + 1;
        } else if (position > mAdStartPos - 1) { // 添加广告后
            return position + ((position - (mAdStartPos - 1)) / (mAdGap - 1)) + 1;
        }
        return position;
    }

    private void loadMore() {
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    /**
     * Read only in bind(), so it affects holders bound after the call.
     */
    public void setShowShare(boolean showShare) {
        mShowShare = showShare;
    }

    /**
     * One full-screen video page. bind() sets everything, while updateScore, bindTags,
     * hideFollowIcon and updatePreviewVisibility are the partial refreshes reached through
     * payloads.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public CustomImageView mCoverImage;
        private ImageView mPlayButton;
        private ImageView mUserIcon;
        private ImageView mCommButton;
        private ImageView mShareButton;
        private ImageView mMoreButton;
        private View mDownloadButton;
        private ImageView mShowButton;
        private LikeButton mLikeButton;
        private TextView mPlayNumText;
        private TextView mFavText;
        private TextView mCommText;
        private TextView mShareText;
        private TextView mUserNameText;
        private TextView mDescText;
        private RadioGroup mTagGroup;
        private ImageView mFollowIcon;
        private ImageView mWallpaperButton;
        public PraiseFrameLayout mPraiseLayout;
        private LinearLayout mBottomView;
        private View mButtonContainer;
        private View mPreviewLayout;
        private View mClosePreviewButton;
        private View mPreviewView;
        private ImageView mBackButton;
        private RadioGroup mHotNewGroup;
        private TextView mMsgText;

        /**
         * Converts the holder's current adapter position to a data index by subtracting the ads
         * before it. With start 5 and gap 6, position 11 gives 11 - ((12 - 5) / 6 + 1) = 9, and
         * position 5 gives 5 - (1 / 6 + 1) = 4. Positions before the first ad are unchanged, so
         * NO_POSITION stays -1 and the callers' range checks reject it.
         */
        public int getDataIndex() {
            int position = getAdapterPosition();
            if (!mAdEnabled) {
                return position;
            }

            if (position + 1 >= mAdStartPos) { // 有广告，减去之前插入的广告数目
                return position - (((position + 1) - mAdStartPos) / mAdGap + 1);
            }

            return position;
        }

        /**
         * Looks up every child view once; bind and the partial refreshes reuse these references.
         */
        public VideoViewHolder(View itemView) {
            super(itemView);
            mPraiseLayout = itemView.findViewById(R.id.video_texture_container);
            mBottomView = itemView.findViewById(R.id.temp_bottom_view);
            mCoverImage = itemView.findViewById(R.id.video_cover_img);
            mPlayButton = itemView.findViewById(R.id.item_video_play_btn);
            mUserIcon = itemView.findViewById(R.id.item_video_user_icon);
            mCommButton = itemView.findViewById(R.id.item_video_comm_btn);
            mShareButton = itemView.findViewById(R.id.item_video_share_btn);
            mMoreButton = itemView.findViewById(R.id.item_video_more);
            mDownloadButton = itemView.findViewById(R.id.item_video_download_btn);
            mPlayNumText = itemView.findViewById(R.id.item_video_play_num);
            mFavText = itemView.findViewById(R.id.item_video_fav_text);
            mCommText = itemView.findViewById(R.id.item_video_comm_text);
            mShareText = itemView.findViewById(R.id.item_video_share_text);
            mShowButton = itemView.findViewById(R.id.item_video_show_btn);
            mUserNameText = itemView.findViewById(R.id.item_video_user_name);
            mDescText = itemView.findViewById(R.id.item_video_desc);
            mLikeButton = itemView.findViewById(R.id.item_video_fav_btn);
            mTagGroup = itemView.findViewById(R.id.item_video_tag);
            mFollowIcon = itemView.findViewById(R.id.item_video_follow_icon);
            mButtonContainer = itemView.findViewById(R.id.button_contain);
            mPreviewLayout = itemView.findViewById(R.id.item_layout_preview);
            mClosePreviewButton = itemView.findViewById(R.id.close_preview_btn);
            mPreviewView = itemView.findViewById(R.id.item_video_preview);
            mBackButton = itemView.findViewById(R.id.item_video_back);
            mHotNewGroup = itemView.findViewById(R.id.hot_or_new);
            mMsgText = itemView.findViewById(R.id.video_msg);
            // 壁纸按钮
            mWallpaperButton = itemView.findViewById(R.id.item_video_wallpaper_btn);
        }

        /**
         * 绑定方法，更新数值
         */
        public void bind() {
            // An out-of-range index or a null entry returns early and leaves the holder showing
            // what an earlier bind set.
            int dataIndex = getDataIndex();

            if (dataIndex < 0 || dataIndex >= mDataList.size()) {
                return;
            }

            RingData ringData = (RingData) mDataList.get(dataIndex);
            if (ringData == null) {
                return;
            }

            // 设置数据
            mCoverImage.setVisibility(View.VISIBLE);
            mCoverImage.setAspect(ringData.getAspect());
            ImageLoader.getInstance().displayImage(ringData.getVideoCoverUrl(), mCoverImage, ImageOptions.getInstance().getCoverOptions());
            ImageLoader.getInstance().displayImage(ringData.userHead, mUserIcon, ImageOptions.getInstance().getAvatarOptions());
            mPlayNumText.setText(NumberParser.format(ringData.playcnt));
            mFavText.setText(NumberParser.format(ringData.score));
            mCommText.setText(NumberParser.format(ringData.commentNum));
            mUserNameText.setText("@" + ringData.artist);
            mDescText.setText(ringData.name);

            // 底部布局增加指定高度
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mBottomView.getLayoutParams();
            // 解决导航栏存在时遮挡控件问题
            layoutParams.bottomMargin = mStatusBarHeight + PhoneUtil.dpToPx(20f);

            // Page type 2 shows the set-ringtone icon on the show button, any other type the
            // call-show icon.
            if (mPageType == 2) {
                mShowButton.setImageResource(R.drawable.video_play_set_ringtone);
            } else {
                mShowButton.setImageResource(R.drawable.set_call_show);
            }

            // The show button is hidden on devices where CallShowManager reports no support.
            if (!CallShowManager.getInstance().isSupported()) {
                mShowButton.setVisibility(View.GONE);
            }

            if (!mShowShare) {
                mShareButton.setVisibility(View.GONE);
                mShareText.setVisibility(View.GONE);
            }

            // 设置控件
            mPlayButton.setVisibility(View.GONE);
            // Play count, more, like, comment, favourite text and user icon are hidden on every
            // bind, though their click listeners below are still installed.
            mPlayNumText.setVisibility(View.GONE);
            mMoreButton.setVisibility(View.GONE);
            mLikeButton.setVisibility(View.GONE);
            mCommButton.setVisibility(View.GONE);
            mCommText.setVisibility(View.GONE);
            mFavText.setVisibility(View.GONE);
            mUserIcon.setVisibility(View.GONE);

            // Click listeners are created anew on each bind and call getDataIndex() when tapped,
            // so they report the holder's position at click time, not at bind time.
            mUserIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onUserIconClick(getDataIndex());
                    }
                }
            });


            // 设置点赞按钮的状态
            mLikeButton.setLiked(isFavorited(ringData.rid));

            // liked and unLiked forward the current data index to onLike and onUnlike; the shown
            // state was taken from the user's favourites just above.
            mLikeButton.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    if (mListener != null) {
                        mListener.onLike(getDataIndex());
                    }
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    if (mListener != null) {
                        mListener.onUnlike(getDataIndex());
                    }
                }
            });

            mCommButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onCommentClick(getDataIndex());
                    }
                }
            });
            mShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onShareClick(getDataIndex());
                    }
                }
            });

            mMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onMoreClick(getDataIndex());
                    }
                }
            });

            mDownloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onDownloadClick(getDataIndex());
                    }
                }
            });

            // The show button passes its own view to the listener instead of an index.
            mShowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onShowClick(mShowButton);
                    }
                }
            });

            // 手势监听
            mPraiseLayout.setQuicklyClickListener(new PraiseFrameLayout.QuickClickListener() {
                // A quick tap only ever likes: when already liked nothing happens, otherwise
                // performClick runs the like button's own click handling, as a real tap would.
                @Override
                public void onLikeToggle() {
                    if (!mLikeButton.isLiked()) {
                        mLikeButton.performClick();
                    }
                }

                @Override
                public void onPraiseGesture() {
                    // A double-tap praise gesture is forwarded with the current data index.
                    if (mListener != null) {
                        mListener.onDoubleTapPraise(getDataIndex());
                    }
                }
            });

            // Both preview buttons change the adapter-wide mPreviewMode, which refreshes every
            // bound item, not only this one.
            mClosePreviewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPreviewMode(false);
                }
            });
            mPreviewView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPreviewMode(true);
                }
            });
            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onBackClick();
                    }
                }
            });
            mWallpaperButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onWallpaperClick();
                    }
                }
            });

            // Pushes the back and download buttons below the status bar through their top margins.
            applyStatusBarMargin(mBackButton);
            applyStatusBarMargin(mDownloadButton);

            // Resets the parts that payload updates also touch, so a full bind and a partial
            // refresh end in the same state.
            mPreviewView.setVisibility(View.GONE);
            hideFollowIcon();
            bindTags();
            updatePreviewVisibility();

            //只有特权用户才能看到info信息
            if(isSuperUser()){
                mMsgText.setVisibility(View.VISIBLE);
                mMsgText.setText(ringData.info.replace("|","\n"));
            }else{
                mMsgText.setVisibility(View.GONE);

            }
        }

        /**
         * Rerun on the TYPE_FOOTER payload: preview mode swaps the button container for the
         * preview layout.
         */
        private void updatePreviewVisibility() {
            mButtonContainer.setVisibility(mPreviewMode ? View.GONE : View.VISIBLE);
            mPreviewLayout.setVisibility(mPreviewMode ? View.VISIBLE : View.GONE);
        }

        private void hideFollowIcon() {
            mFollowIcon.setVisibility(View.GONE);
        }

        /**
         * The category and hot/new pickers are editing controls for super users only; both are
         * hidden first so a recycled holder does not keep them visible.
         */
        private void bindTags() {
            if (mTagGroup.getVisibility() == View.VISIBLE) {
                mTagGroup.setVisibility(View.GONE);
            }
            if (mHotNewGroup.getVisibility() == View.VISIBLE) {
                mHotNewGroup.setVisibility(View.GONE);
            }

            if (!isSuperUser()) {
                return;
            }

            mTagGroup.setVisibility(View.VISIBLE);
            // clearCheck fires any listener left from an earlier bind with checkedId -1;
            // findViewById then returns null, so no change is reported.
            mTagGroup.clearCheck();

            mHotNewGroup.setVisibility(View.VISIBLE);
            mHotNewGroup.clearCheck();

            // The data index is stamped on mTagGroup; both listeners compare it with
            // getDataIndex() at change time and ignore the change if the holder now sits at
            // another index. The hot/new listener reads this same stamp.
            int dataIndex = getDataIndex();
            // 通过tag记录position
            mTagGroup.setTag(dataIndex);

            if (dataIndex < 0 || dataIndex >= mDataList.size()) {
                return;
            }

            RingData ringData = (RingData) mDataList.get(dataIndex);
            // Pre-checks the radio button whose view tag equals the item's category; an earlier
            // listener that fires here sees a tag equal to the stored value and reports nothing.
            if (!StringUtils.isEmpty(ringData.cate)) {
                RadioButton radioButton = mTagGroup.findViewWithTag(ringData.cate);
                if (radioButton != null) {
                    radioButton.setChecked(true);
                }
            }

            mTagGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                    if (radioButton != null && mListener != null) {
                        String tag = (String) radioButton.getTag();
                        int lastPosition = (int) mTagGroup.getTag();
                        // Reports only a real change: same index as when bound and a category
                        // different from the stored one. The stored RingData is not updated here;
                        // the listener is expected to change it.
                        if (lastPosition == getDataIndex() && !tag.equals(((RingData) mDataList.get(getDataIndex())).cate)) {
                            // value的重新设置，应该交给数据管理类
                            mListener.onCategoryChanged(getDataIndex(), tag);
                        }
                    }
                }
            });

            // Pre-checks the hot/new button whose tag matches newOrHot, under the same no-report
            // guard as the category picker.
            if (!StringUtils.isEmpty(ringData.newOrHot)) {
                RadioButton radioButton = mHotNewGroup.findViewWithTag(ringData.newOrHot);
                if (radioButton != null) {
                    radioButton.setChecked(true);
                }
            }

            mHotNewGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                    if (radioButton != null && mListener != null) {
                        String tag = (String) radioButton.getTag();
                        int lastPosition = (int) mTagGroup.getTag();
                        // Same guards as the category listener: the index is unchanged and the new
                        // value differs from the stored newOrHot.
                        RingData ringData = (RingData) mDataList.get(getDataIndex());
                        // 1. 和上一项的位置一样，2. 内容和当前tag不一样
                        if (lastPosition == getDataIndex() && !tag.equals(ringData.newOrHot)) {
                            // value的重新设置，应该交给数据管理类
                            mListener.onHotOrNewChanged(getDataIndex(), tag);
                        }
                    }
                }
            });
        }

        /**
         * Asks the current user's record on every bind whether this rid is a favourite.
         */
        private boolean isFavorited(String rid) {
            UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
            return userInfo.isVideoFavorited(rid);
        }

        /**
         * Reached through PAYLOAD_SCORE; refreshes only the favourite count text, reading the item
         * through getDataIndex().
         */
        public void updateScore(int position) {
            if (mFavText == null) {
                return;
            }
            int dataIndex = getDataIndex();
            if (dataIndex < 0 || dataIndex >= mDataList.size()) {
                return;
            }
            RingData ringData = (RingData) mDataList.get(dataIndex);
            if (ringData == null) {
                return;
            }
            mFavText.setText(NumberParser.format(ringData.score));
        }



        /**
         * Clears the like button only when it currently shows liked.
         */
        public void resetLikeState() {
            if (mLikeButton.isLiked()) {
                mLikeButton.setLiked(false);
            }
        }
    }

    /**
     * One full-screen ad page. The video layout's icon and texts are reused as ad targets, and
     * bindAd fills them from a feed ad when the ad manager delivers one.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        private ImageView mAdBackView;
        private LinearLayout mBottomView;
        private FrameLayout mAdContainer;
        private ImageView mUserIcon;
        private TextView mUserNameText;
        private TextView mDescText;
        private List<View> mClickViews = new ArrayList<>();
        private List<View> mTextViews = new ArrayList<>();
        private TextView mDetailText;

        AdViewHolder(View itemView) {
            super(itemView);

            mAdBackView = itemView.findViewById(R.id.item_video_ad_back);
            mAdContainer = itemView.findViewById(R.id.item_video_ad_contain);
            mBottomView = itemView.findViewById(R.id.temp_bottom_view);
            mUserIcon = itemView.findViewById(R.id.item_video_user_icon);
            ImageView commButton = itemView.findViewById(R.id.item_video_comm_btn);
            ImageView shareButton = itemView.findViewById(R.id.item_video_share_btn);
            ImageView favButton = itemView.findViewById(R.id.item_video_fav_btn);
            mUserNameText = itemView.findViewById(R.id.item_video_user_name);
            mDescText = itemView.findViewById(R.id.item_video_desc);
            mDetailText = itemView.findViewById(R.id.item_video_detail);

            // 可点击控件列表
            mClickViews.add(mUserIcon);
            mClickViews.add(commButton);
            mClickViews.add(shareButton);
            mClickViews.add(favButton);

            // 文本可点击
            mTextViews.add(mDetailText);
            mTextViews.add(mUserNameText);
            mTextViews.add(mDescText);
        }

        /**
         * Requests a new feed ad on every bind; the result arrives through AdCallback, and onNoAd
         * only logs, leaving the texts from any earlier bind in place.
         */
        public void bindAd() {
            // 绑定广告
            mAdBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onBackClick();
                    }
                }
            });
            applyStatusBarMargin(mAdBackView);

            ModMgr.getAdMgr().requestFeedAd(new AdCallback<NativeAd>() {
                @Override
                public void onNoAd() {
                    Logger.log(mTag, "fetch ad error");
                }

                @Override
                public void onAd(NativeAd adLifecycle) {
                    if (adLifecycle == null) {
                        return;
                    }
                    mUserNameText.setText(adLifecycle.getTitle());
                    mDescText.setText(adLifecycle.getDesc());
                    // Interaction type 4 gets the download label, and any other type gets the
                    // view-details label.
                    if (adLifecycle.getInteractionType() == 4) {
                        mDetailText.setText("点击下载");
                    } else {
                        mDetailText.setText("点击查看详情 >>");
                    }
                    ImageLoader.getInstance().displayImage(adLifecycle.getImageUrl(), mUserIcon, ImageOptions.getInstance().getAvatarOptions());

                    // 为广告的可点击元素绑定事件
                    adLifecycle.setTrackingEnabled(true);
                    adLifecycle.bindAdView(mAdContainer, mClickViews, mTextViews,  new AdClickListener() {
                        @Override
                        public void onAdClicked(View view, AdLifecycle ad) {
                            Logger.log(mTag, "TT onAdClicked");
                            MobclickAgent.onEvent(mContext, "video_draw_ad_click");
                        }

                        @Override
                        public void onAdCreativeClick(View view, AdLifecycle ad) {
                            Logger.log(mTag, "TT onAdCreativeClick");
                            MobclickAgent.onEvent(mContext, "video_draw_ad_creative_click");
                        }

                        @Override
                        public void onAdShow(AdLifecycle ad) {
                            Logger.log(mTag, "TT onAdShow");
                            MobclickAgent.onEvent(mContext, "video_draw_ad_show");
                        }
                    });

                    // When the ad supplies its own view, it replaces the container's contents, so
                    // only that view remains inside after repeated binds.
                    View adView = adLifecycle.getAdView();
                    if (adView != null){
                        Logger.log(mTag, "adView is not null");
                        mAdContainer.removeAllViews();
                        mAdContainer.addView(adView);
                    }else{
                        Logger.log(mTag, "adView is null");
                    }
                }

                @Override
                public void onWait() {
                    Logger.log(mTag, "fetch remote ad");
                }
            });

            // 解决导航栏存在时遮挡控件问题
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mBottomView.getLayoutParams();
            layoutParams.bottomMargin = mStatusBarHeight + PhoneUtil.dpToPx(20f);
        }
    }

    // 状态栏高度，解决控件重叠问题
    private void applyStatusBarMargin(View view) {
        // The view's layout params must be MarginLayoutParams; the top margin is set to the status
        // bar height in place, without a new setLayoutParams call, so it applies when the view is
        // next laid out.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.topMargin = AndroidUtils.getStatusBarHeight(mContext);
    }

    /**
     * Receives item actions and scroll reports. Index arguments come from getDataIndex() and
     * address mDataList directly, while onPageSelected receives an adapter position that counts ad
     * slots, and onScrolled passes raw scroll deltas.
     */
    public interface OnVideoActionListener {
        void onPageSelected(int position);

        void onUserIconClick(int position);

        void onLike(int position);

        void onUnlike(int position);

        void onCommentClick(int position);

        void onShareClick(int position);

        void onMoreClick(int position);

        void onDownloadClick(int position);

        void onLoadMore();

        void onDoubleTapPraise(int position);

        void onScrolled(RecyclerView recyclerView, int dx, int dy);

        void onCategoryChanged(int position, String cate);

        void onDetailClick(int position);

        void onPreviewModeChanged(boolean isPreviewMode);

        void onBackClick();

        void onHotOrNewChanged(int position, String newValue);

        void onShowClick(View view);

        void onWallpaperClick();
    }
}
