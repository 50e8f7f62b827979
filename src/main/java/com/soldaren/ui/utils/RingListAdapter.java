/*
 * Drives a ListView of rings for one DDList. Each row is a ring, a feed-ad row placed by the
 * feed_ad_v2_* config values, or a single loading or failed placeholder chosen by listState.
 * Player events from EventCenter set selectedPosition and isPlaying, and only the playing ring's
 * row expands into an action bar with favourite or delete, set-ring, cailing, video and user
 * buttons. The cailing button starts a per-Carrier chain of asynchronous service calls and dialogs
 * that share pendingRing, selectedPosition and one loading dialog. registerObservers must run
 * before ad rows are bound, and unregisterObservers undoes it.
 */
package com.soldaren.ui.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.HttpJsonRes;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.base.log.Logger;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.core.ModMgr;
import com.soldaren.listener.DownloadListener;
import com.soldaren.listener.IndexListener;
import com.soldaren.listener.ItemListener;
import com.soldaren.listener.PlayerEventListener;
import com.soldaren.listener.ResumeListener;
import com.soldaren.listener.SelectListener;
import com.soldaren.incallhh.R;
import com.soldaren.mod.ad.data.AdItem;
import com.soldaren.mod.ad.feed.FeedAdData;
import com.soldaren.mod.list.RingList;
import com.soldaren.permission.PermissionDialog;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.activity.CommonWebActivity;
import com.soldaren.ui.cailing.CailingMenuWindow;
import com.soldaren.ui.cailing.CailingOpenDialog;
import com.soldaren.ui.cailing.InputPhoneNumDialog;
import com.soldaren.ui.cailing.InputPhoneNumDialog2;
import com.soldaren.ui.cailing.PhoneNumberCallback;
import com.soldaren.ui.cailing.VipDialog;
import com.soldaren.ui.mine.UserMainPageActivity;
import com.soldaren.ui.settings.SetRingDialog;
import com.soldaren.ui.user.CommentActivity;
import com.soldaren.ui.user.RingListActivity;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.video.VideoPlayActivity;
import com.soldaren.util.CenteredImageSpan;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.FileUtils;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.MarketInstaller;
import com.soldaren.util.PermissionUtil;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.PhoneUtil.Carrier;
import com.soldaren.util.PlayerServiceHolder;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.RingActionLogger;
import com.soldaren.util.ScreenUtils;
import com.soldaren.util.AppConfig;
import com.soldaren.util.SocialShareUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.UpdateDownloadTask;
import com.soldaren.util.cailing.AsyncResultHandler;
import com.soldaren.util.cailing.RequestResults;
import com.soldaren.util.cmcc.ChinaMobileWebManager;
import com.soldaren.util.crypto.CailingManager;
import com.soldaren.util.cucc.CucRingService;
import com.soldaren.util.widget.CircleProgressBar;
import com.soldaren.util.widget.CustomDialog;
import com.soldaren.util.widget.MyButton;
import com.soldaren.util.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class RingListAdapter extends BaseListAdapter {
    /**
     * Used to inflate rows, build every dialog and start activities. shareClickListener casts it
     * to Activity, and the storage request path needs an Activity to ask for permissions directly.
     */
    Context context;

    /**
     * Caches the ad shown at each adapter row position, keyed by the raw row index and not the
     * ring index, so a row keeps the same ad across rebinds until FeedAdData.isExpired reports
     * true.
     */
    private Map<Integer, FeedAdData> feedAdMap;
    /**
     * Set by every matching player event and read once by bindFeedAdView, which skips fetching ad
     * content while it is true and then clears it. setRingList also clears it.
     */
    private boolean needRefresh;
    /**
     * Holds a ring index, not a row index. bindRingView overwrites it with the service's play
     * index on every ring bind whenever a PlayerService exists. The action-bar listeners read the
     * ring at this index.
     */
    private int selectedPosition = -1; // 当前选中项的position
    /**
     * Captured by deleteListener when the dialog opens and consumed by deleteConfirmListener, so
     * the ring that is deleted is the one that was selected when the dialog appeared.
     */
    private RingData pendingDeleteRing;
    /**
     * Only while this is true can a row be drawn expanded. Player events for this list set it, and
     * setRingList resets it to false.
     */
    private boolean isPlaying; // 是否正在播放
    /**
     * Built by startRefreshTimer and cancelled and nulled by stopRefreshTimer, so one
     * register/unregister cycle owns one Timer.
     */
    private Timer refreshTimer;
    /**
     * Scheduled on refreshTimer. The play observers pass the playing state to it through
     * setPlaying.
     */
    private ProgressUpdateTask refreshTask;
    private DDList ringList;
    /**
     * Copied from the list in setRingList. setRingData and bindRingView compare it against list
     * types to choose per-list views, so it must be set before any ring row binds.
     */
    private ListType.LIST_TYPE listType;
    private LayoutInflater inflater;
    private String sourceTag;
    /**
     * Created on the thread that constructs the adapter and bound to that thread's Looper. getView
     * uses it to start the loading animation after getView has returned.
     */
    private Handler handler;
    /**
     * Set through setFeedAdEnabled. It changes the view-type count, the row count, row-to-ring
     * mapping and which observers are registered.
     */
    private boolean feedAdEnabled;
    /**
     * One-based row number of the first ad. registerObservers loads it with a default of 6. Until
     * then it keeps the Java default of 0.
     */
    private int feedAdStartPos;
    /**
     * Rows from one ad to the next. It defaults to 9 when loaded, so 8 rings sit between ads.
     * getItemViewType and toRealPosition take it modulo or as a divisor, so it must be loaded
     * before ad rows are bound.
     */
    private int feedAdGap;
    /**
     * Makes a second registerObservers call a no-op until unregisterObservers clears it. Without
     * the guard the timer task would be scheduled twice.
     */
    private boolean observersRegistered;
    /**
     * The ring whose cailing button was tapped, captured in cailingClickListener. The asynchronous
     * carrier callbacks build their dialogs and orders from it, so the result still refers to that
     * ring if the list changes meanwhile.
     */
    private RingData pendingRing;
    private static final String TAG = "RingListAdapter";

    /**
     * Builds only the inflater, the ad cache and the Handler. No list is set and nothing is
     * registered, so getCount returns 0 until setRingList is called.
     */
    public RingListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        feedAdMap = new HashMap<>();
        this.handler = new Handler();
    }

    @Override
    public void registerObservers() {
        // Repeated calls return here, so the timer task is scheduled at most once per
        // registration.
        if (observersRegistered) {
            return;
        }

        // The ad placement is read from AppConfig on each registration, so a config change applies
        // the next time observers are registered.
        this.feedAdGap = AppConfig.getInstance().getInt("feed_ad_v2_gap", 9);
        this.feedAdStartPos = AppConfig.getInstance().getInt("feed_ad_v2_start_pos", 6);

        // Play-status events drive row expansion. They are filtered by list id in
        // playStatusObserver, so one registration per adapter is enough even when several lists
        // exist.
        EventCenter.getInstance().register(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
        // The feed-ad observer only matters when ad rows exist. unregisterObservers checks the
        // same flag, so feedAdEnabled must not change while registered, or the matching unregister
        // call would be skipped or would target a listener never added.
        if (feedAdEnabled) {
            EventCenter.getInstance().register(ObserverType.OBSERVER_FEED_AD, feedAdObserver);
        }

        // Starts the 250 ms task together with the observers, so both follow the same lifecycle.
        startRefreshTimer();

        observersRegistered = true;
    }

    /**
     * Lazily creates a Timer and a ProgressUpdateTask, then schedules the task. A TimerTask can be
     * scheduled only once, so calling this twice without stopRefreshTimer in between makes
     * Timer.schedule throw IllegalStateException.
     */
    public void startRefreshTimer() {
        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }
        if (refreshTask == null) {
            refreshTask = new ProgressUpdateTask();
        }
        if (refreshTimer != null && refreshTask != null) {
            // No initial delay, then a fixed 250 ms period on the Timer's own background thread,
            // not the UI thread.
            refreshTimer.schedule(refreshTask, 0, 250);
        }
    }

    public void stopRefreshTimer() {
        // A cancelled Timer cannot take new tasks, so both references are nulled. The next
        // startRefreshTimer then builds a fresh Timer and task instead of failing.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    @Override
    public void unregisterObservers() {
        // Unlike registerObservers this has no guard, so calling it while unregistered still stops
        // the timer and clears the flag.
        EventCenter.getInstance().unregister(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
        if (feedAdEnabled) {
            EventCenter.getInstance().unregister(ObserverType.OBSERVER_FEED_AD, feedAdObserver);
        }

        stopRefreshTimer();

        // Cleared so that a later registerObservers re-reads the config and starts a new timer.
        observersRegistered = false;
    }

    @Override
    public void setFeedAdEnabled(boolean enabled) {
        // Changes getViewTypeCount, which a ListView reads when the adapter is attached. Set it
        // before setAdapter and before registerObservers so that the type count and the observer
        // registration both match.
        feedAdEnabled = enabled;
    }

    public void setSourceTag(String source) {
        this.sourceTag = source;
    }

    @Override
    public void setRingList(DDList list) {
        // Compares references only. Passing the same DDList again does nothing even if its
        // contents changed, so callers must call notifyDataSetChanged themselves in that case.
        if (ringList != list) {
            ringList = null;
            ringList = list;
            // A new list starts with no row expanded. A later onPlayStarted for this list's id
            // turns expansion back on.
            isPlaying = false;

            // The list type is fixed for the adapter's lifetime with this list, so setRingData and
            // bindRingView do not look it up on the list again.
            listType = list.getListType();

            // Cleared so the first ad bind for the new list fetches ad content instead of skipping
            // it.
            needRefresh = false;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Types are 0 for a ring, 1 for loading, 2 for failed and 3 for an ad. getViewTypeCount
        // must exceed the largest value returned, which holds because 3 is only returned when
        // feedAdEnabled is true.
        int type = 0;
        switch (listState) {
            case LIST_CONTENT:
                // Uses one-based row numbers. With start 6 and gap 9, row 5 gives 6 - 6 = 0 and
                // row 14 gives 15 - 6 = 9, both divisible by 9, so both are ads. Row 13 gives 8,
                // which is not, so it is a ring.
                if (feedAdEnabled && position+1 >= feedAdStartPos && (position + 1 - feedAdStartPos) % feedAdGap == 0) {
                    type = 3;
                } else {
                    type = 0;
                }
                break;
            // In failed and loading states getCount returns 1, so only position 0 is asked for and
            // it gets the placeholder type.
            case LIST_FAILED:
                type = 2;
                break;
            case LIST_LOADING:
            default:
                type = 1;
                break;
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        // One extra type for ads lets the ListView recycle ad rows separately from ring rows.
        if (feedAdEnabled) {
            return 4; // ringitem, loading, failed, feedad
        } else {
            return 3; // ringitem, loading, failed
        }
    }

    @Override
    public int getCount() {
        // With no list set the ListView shows nothing, and getView is never reached with a null
        // list through normal layout.
        if (null == ringList) {
            return 0;
        }

        if (listState == ListState.LIST_CONTENT) {
            if (feedAdEnabled) {
                // Adds one ad after the first feedAdStartPos rings, then one more for every
                // further feedAdGap - 1 rings. With 20 rings, start 6 and gap 9: 20 + 14 / 8 + 1 =
                // 22 rows, with ads at rows 5 and 14. A gap of 1 divides by zero here. A list of
                // fewer than feedAdStartPos rings gets no extra row.
                if (ringList.size() >= feedAdStartPos) {
                    // listSize 包括: 原始列表的元素的个数，以及广告的个数
                    int listSize = ringList.size()
                            + (ringList.size() - feedAdStartPos) / (feedAdGap - 1) + 1;
                    return listSize;
                } else {
                    return ringList.size();
                }
            } else {
                return ringList.size();
            }
        } else {
            // Loading and failed states show exactly one placeholder row whatever the list holds.
            return 1;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns null for any index outside 0 to size - 1. The position is used as a ring index
        // as it is, without toRealPosition.
        if (null == ringList || position < 0 || position >= ringList.size()) {
            return null;
        } else {
            return ringList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Row position is used as the id, so ids are not stable when rows shift, and hasStableIds
        // must stay false.
        return position;
    }

    /**
     * Decides whether the expanded row shows the cailing button. Carriers are tried in order cm,
     * ct, cu, and the first available one alone decides. With ct available, an empty ctcid and
     * ctVip 2, the result is true only when the user's status is missing, unavailable or blocked.
     */
    private boolean canSetCailing(RingData data) {
        boolean canSetCailing = false;
        // A non-empty cid is enough for cm. No user status is queried on that path.
        if (!data.cid.equals("") && PhoneUtil.isCmAvailable()) {
            canSetCailing = true;
        } else if (PhoneUtil.isCtccAvailable()) {
            // 查询用户的彩铃开通状态
            UserInfo userinfo = ModMgr.getUserInfoMgr().getUserInfo();
            // Looked up for the logged-in user's phone number, so the ctVip == 2 case depends on
            // the status cached for that number.
            CailingManager.CailingStatus cailingStatus = CailingManager.getInstance().getCailingStatus(userinfo.getPhoneNum());
            boolean cailingOpen = false;
            if (cailingStatus != null && cailingStatus.available && !cailingStatus.blocked) {
                cailingOpen = true;
            }

            // A non-empty ctcid alone enables the button, whatever the user's status.
            if (!data.ctcid.equals("")) {
                canSetCailing = true;
            } else if (data.ctVip == 2 && !cailingOpen) {
                canSetCailing = true;
            }
        } else if (PhoneUtil.isCuccAvailable() && CucRingService.getInstance().isCucActive()) {
            // Only cuvip 2 enables the button, and only when the carrier service reports itself
            // active.
            if (data.cuvip == 2) {
                canSetCailing = true;
            }
        }

        return canSetCailing;
    }

    private void setRingData(View view, int position) {
        // Receives the ring index already mapped by toRealPosition, not the row position. Binds
        // name, tags, duration, play count and per-list extras onto a recycled view, so every view
        // it touches is reset first to avoid leftovers from the previous ring.
        RingData data = (RingData) ringList.get(position);
        // A null entry is reported to the analytics error log together with the index and list
        // size, to help trace mismatches between rows and list contents.
        if (data == null) {
            MobclickAgent.reportError(RingDDApp.getContext(), "setRingData error, pos:" + position + "listsize:" + ringList.size());
        }
        TextView songNameView = (TextView) ViewFinder.findView(view, R.id.item_song_name);
        TextView artistView = (TextView) ViewFinder.findView(view, R.id.item_artist);
        TextView durationView = (TextView) ViewFinder.findView(view, R.id.tv_duradion);
        TextView playTimesView = (TextView) ViewFinder.findView(view, R.id.tv_play_times);
        TextView videoTag = (TextView) ViewFinder.findView(view, R.id.iv_video);
        TextView newTag = (TextView) ViewFinder.findView(view, R.id.iv_new);
        newTag.setVisibility(View.GONE);
        videoTag.setText("来电秀");
        videoTag.setVisibility(View.GONE);
        String name = data.name;
        // Concern lists show the parsed upload time in two views. On a ParseException both keep
        // whatever text the recycled view had.
        if (listType.equals(ListType.LIST_TYPE.list_ring_concern)) {
            TextView uploadTimeView = (TextView) ViewFinder.findView(view, R.id.tv_upload_time);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = format.parse(data.date);
                uploadTimeView.setText(PhoneUtil.formatTime(date));
                ((TextView) ViewFinder.findView(view, R.id.upload_time)).setText(PhoneUtil.formatTime(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        ImageView commentIcon = (ImageView) ViewFinder.findView(view, R.id.iv_comment);
        ImageView commentIconSmall = (ImageView) ViewFinder.findView(view, R.id.iv_comment_small);
        TextView commentNum = (TextView) ViewFinder.findView(view, R.id.tv_comment_num);
        TextView commentNumSmall = (TextView) ViewFinder.findView(view, R.id.tv_comment_num_small);
        ((TextView) ViewFinder.findView(view, R.id.lyric)).setVisibility(View.GONE);
        commentIcon.setOnClickListener(commentListener);
        commentNum.setOnClickListener(commentListener);
        // Both comment views carry the ring index under list_item_tag_key. commentListener reads
        // it back with an Integer cast, so the tag must stay an Integer here.
        commentIcon.setTag(R.id.list_item_tag_key, position);
        commentNum.setTag(R.id.list_item_tag_key, position);
        // The count and small icons start hidden. Only favourite and download lists change any of
        // them below.
        commentNum.setVisibility(View.GONE);
        commentIconSmall.setVisibility(View.GONE);
        commentNumSmall.setVisibility(View.GONE);
        if (data.isNew != 0) {
            newTag.setVisibility(View.VISIBLE);
        }
        // The video tag appears only when the ring has a video URL, matching the video button
        // shown in the expanded row.
        if (!StringUtils.isEmpty(data.vurl)) {
            videoTag.setVisibility(View.VISIBLE);
        }
        // The hot icon is sized from dimension resources, and its bounds must be set before the
        // span uses it.
        if (data.isHot != 0) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.icon_hot);
            drawable.setBounds(0, 0, (int) context.getResources().getDimension(R.dimen.hot_icon_width),
                    (int) context.getResources().getDimension(R.dimen.hot_icon_height));
            CenteredImageSpan span = new CenteredImageSpan(drawable);
            SpannableString text = new SpannableString(name + "  ");
            // The span covers only the last of the two appended spaces, so the icon follows the
            // name after a single blank.
            text.setSpan(span, text.length() - 1, text.length(), 17);
            songNameView.setText(text);
        } else {
            songNameView.setText(name);
        }
        artistView.setText(data.artist);
        // Strictly above 60 seconds switches to minutes and seconds. 125 gives 2分5秒, while exactly
        // 60 gives 60秒.
        durationView.setText(data.duration > 60 ? data.duration / 60 + "分" + data.duration % 60 + "秒"
                : data.duration + "秒");
        // INVISIBLE rather than GONE keeps the row layout from shifting when a ring has no
        // duration.
        durationView.setVisibility(data.duration == 0 ? View.INVISIBLE : View.VISIBLE);
        playTimesView.setText(formatPlayCount(data.playcnt));
        // Favourite and download lists show the downloaded mark and the comment icon with a fixed
        // label, and hide the new tag.
        if (listType.equals(ListType.LIST_TYPE.list_user_favorite) || listType.equals(ListType.LIST_TYPE.list_user_download)) {
            ImageView downFinishView = (ImageView) ViewFinder.findView(view, R.id.iv_down_finish);
            // Checks for an .aac file named by PhoneUtil.getRingFileName in the directory
            // StoragePaths.getDirPath(2) returns. The mark shows only when that file exists.
            if (FileUtils.isFileExist(StoragePaths.getDirPath(2) + PhoneUtil.getRingFileName(data) + ".aac")) {
                downFinishView.setVisibility(View.VISIBLE);
            } else {
                downFinishView.setVisibility(View.GONE);
            }
            commentIconSmall.setVisibility(View.GONE);
            commentNumSmall.setVisibility(View.GONE);
            commentNum.setText("评论");
            commentIcon.setVisibility(View.VISIBLE);
            newTag.setVisibility(View.GONE);
        }
    }

    /**
     * Uses strict thresholds. 150,000,000 gives 1.5亿, 25,999 gives 2万 because of integer division,
     * exactly 10,000 gives 10000, and anything under 100 gives a fixed text.
     */
    private String formatPlayCount(int count) {
        String text;
        if (count > 100000000) {
            // String.format uses the default locale, so the decimal separator follows the device
            // settings.
            text = String.format("%.1f", Double.valueOf(count / 1E08)) + "亿";
        } else if (count > 10000) {
            // Integer division truncates rather than rounds, so 19,999 shows as 1万.
            String tenThousands = "" + count / 10000;
            text = tenThousands + "万";
        } else {
            text = count < 100 ? "少于100" : "" + count;
        }
        return text;
    }

    /**
     * A newly loaded feed ad only needs a redraw. bindFeedAdView then fetches it for ad rows not
     * yet in feedAdMap.
     */
    private ResumeListener feedAdObserver = new ResumeListener() {

        @Override
        public void onFeedAdLoaded() {
            notifyDataSetChanged();
        }

    };

    /**
     * Each callback first drops events whose list id differs from this list's id. Other lists
     * playing do not touch this adapter's state.
     */
    private PlayerEventListener playStatusObserver = new PlayerEventListener() {
        @Override
        public void onPlayStarted(String listid, int position) {
            // A null list is checked first, so events that arrive before setRingList are ignored.
            if (ringList == null || !ringList.getListId().equals(listid)) {
                return;
            }
            Logger.i(TAG, "onSetPlay, listid:" + listid);
            isPlaying = true;
            selectedPosition = position;
            if (refreshTask != null) {
                refreshTask.setPlaying(true);
            }

            // Set before notifying, so the ad rows rebound by this redraw keep their current
            // content instead of fetching new ads.
            needRefresh = true;
            notifyDataSetChanged();
        }

        @Override
        public void onPlayError(String listid, int position) {
            if (ringList == null || !ringList.getListId().equals(listid)) {
                return;
            }

            Logger.i(TAG, "onCanclePlay, listId:" + listid);
            // Keeps the row selected but stops it from expanding, since bindRingView requires
            // isPlaying.
            isPlaying = false;
            if (refreshTask != null) {
                refreshTask.setPlaying(false);
            }
            selectedPosition = position;

            needRefresh = true;
            notifyDataSetChanged();
        }

        @Override
        public void onProgressUpdate(String listid, int position, int duration) {
            if (ringList == null || !ringList.getListId().equals(listid)) {
                return;
            }

            // Progress events only trigger a redraw. The row reads the live status from
            // PlayerService in bindRingView.
            needRefresh = true;
            notifyDataSetChanged();
        }

        // Player mode changes need no row update here.
        @Override
        public void onPlayerEvent(PlayerService.PlayMode mode) {

        }
    };

    /**
     * Attached to the play button of the expanded row. Does nothing when no PlayerService is held.
     */
    private View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerService service = PlayerServiceHolder.getInstance().getPlayerService();
            if (null == service) {
                return;
            }
            int playStatus = service.getPlayStatus();
            // Status 3 goes to resume(). Any other status goes to play().
            if (playStatus == 3) {
                service.resume();
            } else {
                service.play();
            }
        }
    };

    private View.OnClickListener stopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerService service = PlayerServiceHolder.getInstance().getPlayerService();
            if (null == service) {
                return;
            }
            // Pauses rather than stops. bindRingView then shows the play button for the resulting
            // status.
            service.pause();
        }
    };

    private View.OnClickListener playRingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerService service = PlayerServiceHolder.getInstance().getPlayerService();
            if (null == service) {
                return;
            }
            // Restarts this list at selectedPosition, which bindRingView last set from the
            // service's play index.
            service.playFromList(ringList, selectedPosition);
        }
    };

    /**
     * Maps an adapter row to a ring index by subtracting the ad rows above it. With start 6 and
     * gap 9, row 6 gives 6 - 1 - 1/9 = 5, row 13 gives 12, and row 15 gives 15 - 1 - 10/9 = 13.
     * Rows before the first ad map to themselves.
     */
    private int toRealPosition(int position) {
        int realPos = 0;
        if (feedAdEnabled) {
            if (position + 1 >= feedAdStartPos) {
                // Only meaningful for ring rows. For an ad row it yields the ring just above,
                // which callers must not bind.
                realPos = position - 1 - (position + 1 - feedAdStartPos) / feedAdGap;
            } else {
                realPos = position;
            }
        } else {
            realPos = position;
        }

        return realPos;
    }

    /**
     * Runs from the expanded row, so selectedPosition refers to the playing ring. That ring is
     * captured in pendingRing before any asynchronous step can change selectedPosition.
     */
    private View.OnClickListener cailingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Logger.i(TAG, "RingtoneMelnodex: click Cailing button!");

            // Unlike getSelectedRingData this indexes without a bounds check, relying on the row
            // having been drawn expanded.
            RingData ringData = (RingData)ringList.get(selectedPosition);
            pendingRing = ringData;
            Carrier carrier = PhoneUtil.getCarrier();

            switch (carrier) {
                case ct:
                    // ctVip 1 and 2 go through the direct ordering flow. Other ct rings open the
                    // popup menu anchored at the button.
                    if (ringData.ctVip == 1 || ringData.ctVip == 2) {
                        handleCtCailing();
                    } else {
                        // The menu receives the ring and the list's id and type and handles the
                        // rest itself.
                        CailingMenuWindow.create(context).toggle(
                                v, ringData, ringList.getListId(), ringList.getListType());
                    }
                    break;
                case cm:
                    handleCmCailing();
                    break;
                case cu:
                    handleCuCailing();
                    break;
                default:
                    ToastUtil.show("不支持的运营商类型!");
                    break;
            }
        }
    };

    /**
     * Requires a logged-in user with a phone number, otherwise the phone dialog starts the flow
     * over. Whether the user status is re-checked before ordering depends on whether web mode is
     * enabled and on cached cailing and VIP flags.
     */
    private void handleCmCailing() {
        UserInfo userinfo = ModMgr.getUserInfoMgr().getUserInfo();
        // The empty string opens the phone dialog without a prefilled number.
        if (!ModMgr.getUserInfoMgr().isLogin() || TextUtils.isEmpty(userinfo.getPhoneNum())) {
            showPhoneInput("");
            return;
        }

        // 移动用户，查询是否开通彩铃，登录
        if (!ChinaMobileWebManager.getInstance().isCmccWebEnabled()) {
            // Outside web mode a manager that is not ready always leads to a check first. The
            // order goes straight ahead only for a user already known as both cailing user and
            // VIP.
            if (!ChinaMobileWebManager.getInstance().isReady()) {
                checkUserForCailing("");
            } else if (ModMgr.getUserInfoMgr().isCailingUser() && ModMgr.getUserInfoMgr().isVip()) {
                setCmCailing();
            } else {
                checkUserForCailing("");
            }

        } else {
            // In web mode readiness alone decides between checking first and ordering directly.
            if (!ChinaMobileWebManager.getInstance().isReady()) {
                checkUserForCailing("");
            } else {
                setCmCailing();
            }
        }
    }

    /**
     * Bounds-checks and type-checks the entry at selectedPosition. Returns null for -1, for an
     * out-of-range index or for a non-RingData entry.
     */
    private RingData getSelectedRingData() {
        if (selectedPosition >= 0 && selectedPosition < ringList.size()) {
            Object object = ringList.get(selectedPosition);
            if (object instanceof RingData) {
                RingData ringData = (RingData) object;
                return ringData;
            }
        }
        return null;
    }

    /**
     * Resolves the ring through getSelectedRingData rather than pendingRing, so it orders whatever
     * ring is selected when this runs.
     */
    private void setCmCailing() {
        RingData ringData = getSelectedRingData();
        if (ringData != null) {
            Logger.d(TAG, "toSetCailing: " + ModMgr.getUserInfoMgr().getUserInfo().isVip());
            // The ordering itself, including any dialogs, is handled by ChinaMobileWebManager with
            // this list's id as the source.
            ChinaMobileWebManager.getInstance().orderRing(context, ringData, ringList.getListId());
        } else {
            Logger.d(TAG, "toSetCailing: data is null");
        }
    }

    /**
     * Shows the checking dialog, then loads the manager's page for the stored phone number. Both
     * callbacks dismiss the dialog before doing anything else.
     */
    private void checkUserForCailing(String phone) {
        showCheckingDialog();
        // 移动用户，查询是否开通彩铃，登录
        final UserInfo userinfo = ModMgr.getUserInfoMgr().getUserInfo();
        AsyncResultHandler resultHandler = new AsyncResultHandler() {
            @Override
            public void onResult(RequestResults.BaseResult result) {
                // After any result, including one that is not a DualResult, setCmCailing runs at
                // the end, so the order is still attempted when the status cannot be read.
                dismissCheckingDialog();
                if (result instanceof RequestResults.DualResult) {
                    RequestResults.DualResult dualResult = (RequestResults.DualResult) result;
                    // The second result of the pair decides VIP state and the first decides the
                    // cailing type. setVipState persists its own change before the type and login
                    // type are written below.
                    if (dualResult.second.isSuccess()) {
                        setVipState(true, Carrier.cm);
                    } else {
                        setVipState(false, Carrier.cm);
                    }
                    if (dualResult.first.isSuccess()) {
                        userinfo.setCailingType(1);
                    } else {
                        userinfo.setCailingType(0);
                    }
                    // The login type and cailing type go onto the same UserInfo object, which is
                    // then saved and announced to user-center observers.
                    userinfo.setLoginType(1);

                    ModMgr.getUserInfoMgr().setUserInfo(userinfo);
                    EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new EventCenter.ObserverCallback<SelectListener>() {
                        @Override
                        public void call() {
                            listener.onSelectDetailed(1, true, "", "");
                        }
                    });
                }

                // 设置彩铃
                setCmCailing();
            }

            @Override
            public void onError(RequestResults.BaseResult error) {
                ToastUtil.show("检查用户信息失败");
                dismissCheckingDialog();
                // On failure VIP type is reset to 0 and VIP observers get index 0. No order is
                // attempted.
                userinfo.setVipType(0);

                ModMgr.getUserInfoMgr().setUserInfo(userinfo);
                EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new EventCenter.ObserverCallback<IndexListener>() {
                    @Override
                    public void call() {
                        listener.onIndexChanged(0);
                    }
                });
            }
        };

        // The phone number comes from the stored user info, not from the parameter.
        ChinaMobileWebManager.getInstance().loadPage(resultHandler, userinfo.getPhoneNum(), true);
    }

    /**
     * Needs a stored phone number. A number the service does not support reopens the phone dialog
     * prefilled with it, so the user can correct it.
     */
    private void handleCuCailing() {
        UserInfo userinfo = ModMgr.getUserInfoMgr().getUserInfo();
        if (TextUtils.isEmpty(userinfo.getPhoneNum())) {
            showPhoneInput("");
            return;
        }

        String cuPhoneNum = userinfo.getPhoneNum();
        // Support is decided locally by CucRingService before any network call.
        boolean supported = CucRingService.getInstance().isPhoneSupported(cuPhoneNum);
        if (supported) {
            dispatchCailingSet(cuPhoneNum, Carrier.cu);
        } else {
            showPhoneInput(cuPhoneNum);
        }
    }

    /**
     * A logged-in user with a stored number goes straight to the ct flow. Otherwise the number is
     * looked up from the SIM's IMSI, and the phone dialog is the fallback when there is no IMSI or
     * the lookup fails.
     */
    private void handleCtCailing() {
        // 检查是否已经登录
        UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
        if (TextUtils.isEmpty(userInfo.getPhoneNum()) ||
                !userInfo.isLogin()) {
            // An empty IMSI means no lookup is possible, so the user must type the number.
            String imsi = PhoneUtil.getImsi();
            if (TextUtils.isEmpty(imsi)) {
                showPhoneInput("");
                return;
            } else {
                showLoadingDialog("请稍候...");
                Logger.i("fuck", "RingListAdapter 调用 findMdnByImsi");
                // The loading dialog stays up until the callback either dispatches or falls back.
                CailingManager.getInstance().findMdnByImsi(imsi,
                        new AsyncResultHandler() {
                            @Override
                            public void onResult(RequestResults.BaseResult result) {
                                super.onResult(result);
                                if (result != null && result instanceof RequestResults.PhoneResult) {
                                    dismissLoadingDialog();
                                    RequestResults.PhoneResult phoneResult =
                                            (RequestResults.PhoneResult) result;
                                    String phoneNumber = phoneResult.getPhone();

                                    // 获取手机号成功后，刷新用户
                                    if (!userInfo.isLogin()) {
                                        userInfo.setUserName(phoneNumber);
                                        userInfo.setUid("phone_" + phoneNumber);
                                    }
                                    // A user who was not logged in gets the number as name and a
                                    // phone_ prefixed uid. In every case the number and login
                                    // status 1 are saved before dispatching.
                                    userInfo.setPhoneNum(phoneNumber);
                                    userInfo.setLoginStatus(1);
                                    ModMgr.getUserInfoMgr().setUserInfo(userInfo);
                                    EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new EventCenter.ObserverCallback<SelectListener>() {
                                        @Override
                                        public void call() {
                                            listener.onSelectDetailed(1, true, "", "");
                                        }
                                    });

                                    // Continues with the number just resolved and stored, as if it
                                    // had been stored all along.
                                    dispatchCailingSet(userInfo.getPhoneNum(), Carrier.ct);
                                } else {
                                    dismissLoadingDialog();
                                    // Any result other than a PhoneResult, including null, falls
                                    // back to manual input.
                                    showPhoneInput("");
                                }
                            }

                            @Override
                            public void onError(RequestResults.BaseResult error) {
                                super.onError(error);
                                dismissLoadingDialog();
                                showPhoneInput("");
                            }
                        });
            }
        } else {
            dispatchCailingSet(userInfo.getPhoneNum(), Carrier.ct);
        }
    }

    /**
     * Routes a phone number to the flow of its carrier. Carriers other than cu, ct and cm are
     * ignored silently.
     */
    private void dispatchCailingSet(String phone, Carrier type) {
        if (type.equals(Carrier.cu)) {
            setCuCailing(phone);
        } else if (type.equals(Carrier.ct)) {
            setCtCailing(phone);
        } else if (type.equals(Carrier.cm)) {
            checkUserForCailing(phone);
        }
    }

    /**
     * First resolves the number's province, then checks service status with the province support
     * result. The loading dialog opened here is dismissed further down the chain.
     */
    private void setCuCailing(final String phone) {
        showLoadingDialog("请稍候...");
        CucRingService.getInstance().queryLocation(phone, new AsyncResultHandler() {
            @Override
            public void onResult(RequestResults.BaseResult result) {
                super.onResult(result);
                // Province support is decided locally from the returned province id and carried
                // into checkCuVipState.
                if (result != null && result instanceof RequestResults.ProvinceInfo) {
                    RequestResults.ProvinceInfo info = (RequestResults.ProvinceInfo) result;
                    Logger.i(TAG, "user location, provinceid:" + info.provinceId + ", province name:" + info.provinceName);
                    boolean supported = CucRingService.getInstance().isProvinceSupported(info.provinceId);
                    checkCuVipState(phone, supported);
                }
            }

            @Override
            public void onError(RequestResults.BaseResult error) {
                super.onError(error);
                dismissLoadingDialog();
                // A failed location lookup ends the flow with a message dialog.
                new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃").
                        setMessage("获取当前手机号信息失败，请稍候再试试。").
                        setPositiveButton("确定", null).
                        create().show();
            }
        });
    }

    /**
     * 检查联通vip的开通状态
     */
    private void checkCuVipState(final String phone, final boolean provinceSupported) {
        // Branches on the two flags of the service status. Both on means a confirm dialog and a
        // direct order. Cailing only means the VIP dialog where the region allows. VIP only means
        // a free open or the open dialog. Neither means a free open and the VIP dialog where the
        // region allows.
        CucRingService.getInstance().queryServiceStatus(new AsyncResultHandler() {
            @Override
            public void onResult(RequestResults.BaseResult result) {
                super.onResult(result);
                if (result != null && result instanceof RequestResults.ServiceStatus) {
                    RequestResults.ServiceStatus status = (RequestResults.ServiceStatus) result;
                    // Both already active: the VIP state is stored and the confirm dialog orders
                    // pendingRing without going through VIP purchase, so byVip is false.
                    if (status.isPermitted() && status.isSwitchOn()) {
                        dismissLoadingDialog();
                        Logger.i(TAG, "彩铃与会员均开通，直接订购");
                        setVipState(true, Carrier.cu);
                        new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃(免费)").
                                setView(buildCailingInfoView(pendingRing, Carrier.cu)).
                                setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showLoadingDialog("请稍候...");
                                        // The loading dialog is reopened because orderCucRing
                                        // continues asynchronously after the confirm dialog
                                        // closes.
                                        orderCucRing(pendingRing, phone, false);
                                        dialog.dismiss();
                                    }
                                }).
                                setNegativeButton("取消", null).
                                create().show();
                    } else if (status.isPermitted() && !status.isSwitchOn()) {
                        // The VIP offer is made only when the province is supported or the status
                        // reports all-4G open. Otherwise an unsupported-region message ends the
                        // flow.
                        Logger.i(TAG, "彩铃开通，会员关闭，提示开通会员");
                        dismissLoadingDialog();
                        if (provinceSupported || status.isAll4gOpen()) {
                            showCailingInfoDialog(pendingRing, phone, Carrier.cu, false);
                        } else {
                            new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃").
                                    setMessage("抱歉，您所在的当前区域不支持铃声多多的彩铃功能！").
                                    setPositiveButton("确定", null).
                                    create().show();
                        }
                    } else if (!status.isPermitted() && status.isSwitchOn()) {
                        // 彩铃关闭， 先开通彩铃基础功能
                        Logger.i(TAG, "彩铃关闭，会员开通");
                        // The VIP flag is stored before the cailing function is opened, since the
                        // status already reports the VIP switch on.
                        setVipState(true, Carrier.cu);
                        // Qualified users get the function opened for free and then the order
                        // dialog. Others see the open dialog, with openVip true so that opening
                        // leads straight to the ring confirm.
                        if (status.isFreeCailingQualified()) {
                            Logger.i(TAG, "属于免彩铃功能费范围，先 帮用户自动开通彩铃功能， net type:" +
                                    status.getNetworkType() + ", location:" + status.getProvinceId());
                            // 免费帮用户自动开通彩铃
                            CucRingService.getInstance().openFreeCailing("&phone=" + phone,
                                    new AsyncResultHandler() {
                                        @Override
                                        public void onResult(
                                                RequestResults.BaseResult result) {
                                            super.onResult(result);
                                            dismissLoadingDialog();
                                            Logger.i(TAG, "成功开通彩铃基础功能");
                                            new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃(免费)").
                                                    setView(buildCailingInfoView(pendingRing, Carrier.cu)).
                                                    setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            showLoadingDialog("请稍候...");
                                                            orderCucRing(pendingRing, phone, true);
                                                            dialog.dismiss();
                                                        }
                                                    }).
                                                    setNegativeButton("取消", null).
                                                    create().show();
                                        }

                                        @Override
                                        public void onError(
                                                RequestResults.BaseResult error) {
                                            super.onError(error);
                                            dismissLoadingDialog();
                                            // These two error codes lead to the same order dialog
                                            // as success, so the flow continues as if the free
                                            // open had worked. Any other code ends it with the
                                            // error message.
                                            if (error.getCode().equals("000001") || error.getCode().equals("301000")) {
                                                new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃(免费)").
                                                        setView(buildCailingInfoView(pendingRing, Carrier.cu)).
                                                        setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                showLoadingDialog("请稍候...");
                                                                orderCucRing(pendingRing, phone, true);
                                                                dialog.dismiss();
                                                            }
                                                        }).
                                                        setNegativeButton("取消", null).
                                                        create().show();
                                            } else {
                                                new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃").
                                                        setMessage("为您免费开通彩铃功能失败，" + " 原因：" + error.getMessage()).
                                                        setPositiveButton("确定", null).
                                                        create().show();
                                            }
                                        }
                                    });
                        } else {
                            Logger.i(TAG, "不属于免彩铃功能费范围， 提示开通彩铃");
                            dismissLoadingDialog();
                            showOpenDialog(pendingRing, Carrier.cu, phone, true);
                        }
                    } else if (!status.isPermitted() && !status.isSwitchOn()) {
                        // 都未开通的话，根据范围是否免费开通彩铃业务
                        Logger.i(TAG, "彩铃会员均关闭");
                        // With nothing active, the region check gates both the free open and the
                        // paid open dialog.
                        if (provinceSupported || status.isAll4gOpen()) {
                            if (status.isFreeCailingQualified()) {
                                Logger.i(TAG, "属于免彩铃功能费范围，" +
                                        " 帮用户自动开通彩铃，" + "net type:" +
                                        status.getNetworkType() + ", location:" + status.getProvinceId());
                                // 免费帮用户自动开通彩铃
                                CucRingService.getInstance().openFreeCailing(
                                        "&phone=" + phone, new AsyncResultHandler() {
                                            @Override
                                            public void onResult(RequestResults.BaseResult result) {
                                                super.onResult(result);
                                                dismissLoadingDialog();
                                                Logger.i(TAG, "成功开通彩铃基础功能, 提示开通会员");
                                                // Reads the ring at selectedPosition, not
                                                // pendingRing, so the dialog shows whatever ring is
                                                // selected when the callback fires.
                                                showCailingInfoDialog((RingData) ringList.get(selectedPosition), phone, Carrier.cu, false);
                                            }

                                            @Override
                                            public void onError(RequestResults.BaseResult error) {
                                                super.onError(error);
                                                dismissLoadingDialog();
                                                // Same two error codes as above lead on to the VIP
                                                // dialog as if opening had succeeded.
                                                if (error.getCode().equals("000001") || error.getCode().equals("301000")) {
                                                    showCailingInfoDialog((RingData) ringList.get(selectedPosition), phone, Carrier.cu, false);
                                                } else {
                                                    new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃").
                                                            setMessage("为您免费开通彩铃功能失败，" + " 原因：" + error.getMessage()).
                                                            setPositiveButton("确定", null).
                                                            create().show();
                                                }
                                            }
                                        });
                            } else {
                                Logger.i(TAG, "不属于免彩铃功能费范围， " + "提示开通会员");
                                dismissLoadingDialog();
                                // openVip false here means that after opening, showOpenDialog goes
                                // on to the VIP dialog instead of ordering directly.
                                showOpenDialog(pendingRing, Carrier.cu, phone, false);
                            }
                        } else {
                            // Both unsupported province and no all-4G access end the flow with the
                            // region message.
                            dismissLoadingDialog();
                            new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃").
                                    setMessage("抱歉，您所在的当前区域不支持铃声多多的彩铃功能！").
                                    setPositiveButton("确定", null).
                                    create().show();
                        }
                    }

                    // 可能需要重新登录的情况
                    if (status.openStatus.getCode().equals("40307") ||
                            status.openStatus.getCode().equals("40308")) {
                        // These status codes are checked after the flag branches, so this reset
                        // and phone prompt can appear on top of a dialog one of those branches
                        // opened. The cached session for the number is cleared before asking for
                        // it again.
                        CucRingService.getInstance().resetCucSession(phone, "");
                        dismissLoadingDialog();
                        showPhoneInput(phone);
                    }
                } else {
                    // A result that is not a ServiceStatus shows its message, or a default text
                    // when it is null.
                    dismissLoadingDialog();
                    String msg = "设置失败";
                    if (result != null) {
                        msg = result.getMessage();
                    }
                    new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃").
                            setMessage(msg).
                            setPositiveButton("确定", null).
                            create().show();
                    Logger.w(TAG, "checkCailingAndVip failed");
                }
            }

            // An error from the status query only reaches the base handler here.
            @Override
            public void onError(RequestResults.BaseResult error) {
                super.onError(error);
            }
        });
    }

    /**
     * Queries the number's state, then chooses among the four combinations of the success code and
     * the two flags. Either flag set counts as VIP active.
     */
    private void setCtCailing(String phone) {
        showLoadingDialog("请稍候...");
        CailingManager.getInstance().checkCtccState(phone, new AsyncResultHandler() {
            @Override
            public void onResult(RequestResults.BaseResult result) {
                super.onResult(result);
                // Anything other than a CheckResult, including null, falls to the generic failure
                // dialog at the end.
                if (result != null && result instanceof RequestResults.CheckResult) {
                    RequestResults.CheckResult checkResult = (RequestResults.CheckResult)result;
                    // Success code with either flag: VIP is stored and the confirm dialog orders
                    // pendingRing with byVip false.
                    if (checkResult.isSuccessCode() && (checkResult.isFirstFlag() || checkResult.isSecondFlag())) {
                        dismissLoadingDialog();
                        Logger.i(TAG, "均开通，直接订购");
                        setVipState(true, Carrier.ct);
                        new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃(免费)").
                                setView(buildCailingInfoView(pendingRing, Carrier.ct)).
                                setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showLoadingDialog("请稍候...");
                                        orderCtRing(pendingRing, phone, false);
                                        dialog.dismiss();
                                    }
                                }).
                                setNegativeButton("取消", null).
                                create().show();
                    } else if (checkResult.isSuccessCode() && !checkResult.isFirstFlag() && !checkResult.isSecondFlag()) {
                        // Success code with no flags: the VIP dialog opens without a close button.
                        Logger.i(TAG, "彩铃开，vip关，提示开通vip");
                        dismissLoadingDialog();
                        showCailingInfoDialog(pendingRing, phone, Carrier.ct, false);
                    } else if (!checkResult.isSuccessCode() && (checkResult.isFirstFlag() || checkResult.isSecondFlag())) {
                        // Flags without the success code: VIP is stored, and the open dialog is
                        // offered unless CailingManager reports an opening already in progress for
                        // this number.
                        setVipState(true, Carrier.ct);
                        Logger.i(TAG, "彩铃关，vip开，提示开通彩铃");
                        dismissLoadingDialog();
                        // A wait_open state suppresses the dialog so that an opening already under
                        // way is not requested twice.
                        if (!CailingManager.getInstance().getOrderState(phone).equals(CailingManager.OrderState.wait_open)) {
                            showOpenDialog(pendingRing, Carrier.ct, phone, true);
                        } else {
                            ToastUtil.show("正在为您开通彩铃业务，请耐心等待一会儿...");
                        }
                    } else if (!checkResult.isSuccessCode() && !checkResult.isFirstFlag() && !checkResult.isSecondFlag()) {
                        // Neither success code nor flags: a pending opening only produces a toast,
                        // otherwise online config chooses between one-key opening and the plain
                        // open dialog.
                        dismissLoadingDialog();
                        if (CailingManager.getInstance().getOrderState(phone).equals(CailingManager.OrderState.wait_open)) {
                            ToastUtil.show("正在为您开通彩铃业务，请耐心等待一会儿...");
                        } else {
                            // The online parameter ctcc_one_key_open is read at click time, so
                            // changing it on the server takes effect without an update.
                            String oneKeyOpen = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "ctcc_one_key_open");
                            // Only the exact string false turns one-key opening off. An empty or
                            // null value leaves it on.
                            if (!"false".equals(oneKeyOpen)) {
                                Logger.i(TAG, "均关闭，调用一键开通");
                                showCailingInfoDialog(pendingRing, phone, Carrier.ct, true);
                            } else {
                                Logger.i(TAG, "均关闭，先开通彩铃基础功能");
                                showOpenDialog(pendingRing, Carrier.ct, phone, false);
                            }
                        }
                    }
                } else {
                    dismissLoadingDialog();
                    String msg = "设置失败";
                    if (result != null) {
                        msg = result.getMessage();
                    }
                    new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃").
                            setMessage(msg).
                            setPositiveButton("确定", null).
                            create().show();
                    Logger.w(TAG, "checkCailingAndVip failed");
                }
            }

            @Override
            public void onError(RequestResults.BaseResult error) {
                super.onError(error);
                dismissLoadingDialog();
                new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃").
                        setMessage(error.getMessage()).
                        setPositiveButton("确定", null).
                        create().show();
            }
        });

    }

    /**
     * Called when a ct order fails because the basic function is missing. On error it offers the
     * open dialog unless an opening is already pending for the number.
     */
    private void orderCtCailingBasic(final RingData data, final String phone) {
        CailingManager.getInstance().queryCtccBasic(phone, new AsyncResultHandler() {
            @Override
            public void onResult(RequestResults.BaseResult result) {
                super.onResult(result);
                // A successful query only closes the loading dialog and logs. No order is retried
                // here.
                dismissLoadingDialog();
                Logger.i(TAG, "基础业务开通状态");
            }

            @Override
            public void onError(RequestResults.BaseResult error) {
                super.onError(error);
                Logger.i(TAG, "彩铃基础业务尚未开通");
                dismissLoadingDialog();
                // A pending opening gets a toast rather than a second open dialog.
                if (CailingManager.getInstance().getOrderState(phone).equals(CailingManager.OrderState.wait_open)) {
                    ToastUtil.show("正在为您开通业务，请耐心等待一会儿.");
                } else {
                    showOpenDialog(data, Carrier.ct, phone, false);
                }
            }
        });
    }

    /**
     * Persists a carrier-specific VIP type and announces it. cu maps to 3, ct to 2, cm to 1 and
     * any other carrier to 0, and isVip false stores 0.
     */
    private void setVipState(boolean isVip, Carrier type) {
        Logger.i(TAG, "setVipState, isVip:" + isVip + ", type:" + type.toString());
        UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
        final int vipType;
        if (type.equals(Carrier.cu)) {
            vipType = 3;
        } else if (type.equals(Carrier.ct)) {
            vipType = 2;
        } else if (type.equals(Carrier.cm)) {
            vipType = 1;
        } else {
            vipType = 0;
        }
        // The stored type is 0 whenever isVip is false, whatever the carrier.
        userInfo.setVipType(isVip ? vipType : 0);
        // A user who is not logged in is logged in locally under a phone-based identity. The
        // display name is the number, or a fixed VIP label for cm with no stored number.
        if (!userInfo.isLogin()) {
            Logger.i(TAG, "user is not login, phoneNum:" + userInfo.getPhoneNum());
            if (type == Carrier.cm && StringUtils.isEmpty(userInfo.getPhoneNum())) {
                userInfo.setUserName("多多VIP");
                userInfo.setUid("phone_" + userInfo.getPhoneNum());
            } else {
                userInfo.setUserName(userInfo.getPhoneNum());
                userInfo.setUid("phone_" + userInfo.getPhoneNum());
            }
            // Login status 1 is stored together with the new identity before user-center observers
            // are told to refresh.
            userInfo.setLoginStatus(1);
            ModMgr.getUserInfoMgr().setUserInfo(userInfo);
            EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new EventCenter.ObserverCallback<SelectListener>() {
                @Override
                public void call() {
                    listener.onSelectDetailed(1, true, "", "");
                }
            });
        } else {
            Logger.i(TAG, "user is login, update userinfo");
            // Logged-in users only get the VIP type saved. Their identity stays as it is.
            ModMgr.getUserInfoMgr().setUserInfo(userInfo);
        }
        // VIP observers receive the index computed from the carrier in every call.
        EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new EventCenter.ObserverCallback<IndexListener>() {
            @Override
            public void call() {
                listener.onIndexChanged(vipType);
            }
        });
    }

    /**
     * Read from AppConfig on each call, so a config change affects the next VIP result without
     * restarting.
     */
    private boolean isCucSecondConfirm() {
        // 联通会员订购是否需要二次确认
        return AppConfig.getInstance().getBoolean("cucc_second_confirm");
    }

    /**
     * Decides in orderCucRing between the confirmation page and the direct free order. It is read
     * on every order.
     */
    private boolean isCucSecondConfirmBuyRing() {
        // 联通购买铃音时是否需要二次确认
        return AppConfig.getInstance().getBoolean("cucc_second_confirm_buy_ring");
    }

    /**
     * Asks for a phone number and restarts the flow for the carrier that number belongs to.
     * Outside web mode the plain dialog is used; in web mode the dialog also carries the selected
     * ring.
     */
    private void showPhoneInput(String phone) {
        // The two dialogs take different callbacks. Both save the number and log the user in
        // locally before continuing.
        if (!ChinaMobileWebManager.getInstance().isCmccWebEnabled()) {
            new InputPhoneNumDialog(context, phone, new InputPhoneNumDialog.OnPhoneResultListener() {
                @Override
                public void onPhoneResult(final String phoneNumber) {
                    // The carrier comes from the typed number, not from the SIM, so a number of
                    // another carrier follows that carrier's flow.
                    final Carrier carrier = PhoneUtil.getCarrierByPhone(phoneNumber);
                    UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
                    if (!userInfo.isLogin()) {
                        userInfo.setUserName(phoneNumber);
                        userInfo.setUid("phone_" + phoneNumber);
                    }
                    userInfo.setPhoneNum(phoneNumber);
                    userInfo.setLoginStatus(1);
                    ModMgr.getUserInfoMgr().setUserInfo(userInfo);
                    EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new EventCenter.ObserverCallback<SelectListener>() {
                        @Override
                        public void call() {
                            listener.onSelectDetailed(1, true, "", "");
                        }
                    });

                    Logger.i(TAG, "phoneNumInputted: " + carrier);
                    dispatchCailingSet(phoneNumber, carrier);
                }
            }).show();
        } else {
            // Web mode needs a selected ring. With none the prompt is skipped entirely.
            final RingData ringData = getSelectedRingData();
            if (ringData == null) {
                return;
            }
            new InputPhoneNumDialog2(context, ringData, phone, PhoneUtil.getCarrierByPhone(phone), new PhoneNumberCallback() {
                @Override
                public void onInput(final String phoneNum) {
                    final Carrier carrier = PhoneUtil.getCarrierByPhone(phoneNum);
                    UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
                    if (!userInfo.isLogin()) {
                        userInfo.setUserName(phoneNum);
                        userInfo.setUid("phone_" + phoneNum);
                    }
                    userInfo.setPhoneNum(phoneNum);
                    userInfo.setLoginStatus(1);
                    ModMgr.getUserInfoMgr().setUserInfo(userInfo);
                    EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new EventCenter.ObserverCallback<SelectListener>() {
                        @Override
                        public void call() {
                            listener.onSelectDetailed(1, true, "", "");
                        }
                    });

                    Logger.i(TAG, "phoneNumInputted: " + carrier);

                    // In web mode a cm number orders directly with the entered number. Other
                    // carriers go through the usual dispatch.
                    if (carrier.equals(Carrier.cm)) {
                        ChinaMobileWebManager.getInstance().orderRingWithPhone(context, phoneNum, ringData, ringList.getListId());
                    } else {
                        dispatchCailingSet(phoneNum, carrier);
                    }
                }
            }).show();
        }
    }

    /**
     * Shows the VIP purchase dialog for one ring. After a successful purchase it asks whether to
     * set that ring and orders it through the carrier's path with byVip true.
     */
    private void showCailingInfoDialog(final RingData data, final String phone, final Carrier carrierType, final boolean showClose) {
        // Captured so the follow-up dialog uses the context that was current when the VIP dialog
        // opened.
        final Context currentContext = context;
        VipDialog vipDialog = new VipDialog(context, carrierType, data, "ringlist", false, showClose,
                new VipDialog.PayResultListener() {
                    @Override
                    public void onResult(boolean buyVip) {
                        if (buyVip) {
                            boolean cucSecondConfirm = isCucSecondConfirm();
                            // When cu second confirmation is configured, the flow stops after
                            // closing the loading dialog, with no ring confirm here.
                            if (carrierType == Carrier.cu && cucSecondConfirm) {
                                dismissLoadingDialog();
                                return;
                            }
                            new CustomDialog.AlertDialogBuilder(currentContext).
                                    setMessage("多多VIP会员业务已成功受理，正在为您开通。 是否设置 《" + data.name + "》 为您的当前彩铃？").
                                    setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Only cu and ct are ordered here. A cm purchase ends
                                            // after the confirm dialog closes.
                                            if (carrierType.equals(Carrier.cu)) {
                                                orderCucRing(data, phone, true);
                                            } else if (carrierType.equals(Carrier.ct)) {
                                                orderCtRing(data, phone, true);
                                            } else if (carrierType.equals(Carrier.cm)) {
                                                // 移动不在此处订购
                                            }
                                        }
                                    }).
                                    setNegativeButton("取消", null).
                                    create().show();
                        }
                    }
                });
        vipDialog.show();
    }

    /**
     * Shows the open dialog for a carrier. After a successful opening it either asks to set the
     * ring directly when openVip is true or continues with the VIP dialog.
     */
    private void showOpenDialog(final RingData data, final Carrier carrierType, final String phone, final boolean openVip) {
        CailingOpenDialog openDialog = new CailingOpenDialog(context, R.style.MelnoDexDialog,
                carrierType, new CailingOpenDialog.OpenResultListener() {
            @Override
            public void onResult(CailingOpenDialog.OpenResultListener.OpenStatus result) {
                // Any other status closes the flow without a follow-up dialog.
                if (result.equals(CailingOpenDialog.OpenResultListener.OpenStatus.open)) {
                    // openVip true is used when VIP is already active, so only cailing needed
                    // opening and the ring can be ordered at once.
                    if (openVip) {
                        new CustomDialog.AlertDialogBuilder(context).
                                setMessage("多多会员业务已成功受理，正在为您开通。 是否设置 《" + data.name + "》 为您的当前彩铃？").
                                setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (carrierType.equals(Carrier.cu)) {
                                            orderCucRing(data, phone, true);
                                        } else if (carrierType.equals(Carrier.ct)) {
                                            orderCtRing(data, phone, true);
                                        } else if (carrierType.equals(Carrier.cm)) {
                                            // 移动不在此处订购
                                        }
                                    }
                                }).
                                setNegativeButton("取消", null).
                                create().show();
                    } else {
                        // 开通彩铃，继续开通会员流程
                        showCailingInfoDialog((RingData) ringList.get(selectedPosition), phone, carrierType, false);
                    }
                }
            }
        });
        openDialog.show();
    }

    /**
     * Three asynchronous steps run in order: resolve a ring name, upload the ring's ctWavUrl clip
     * under that name, then submit the returned order id. The loading dialog is closed by the last
     * step or by any upload error.
     */
    private void confirmSetCailing(final RingData data, final String phone, final boolean byVip) {
        CailingManager.getInstance().queryRingName(data.name,
                new AsyncResultHandler() {
                    @Override
                    public void onResult(RequestResults.BaseResult result) {
                        super.onResult(result);
                        // The name to upload is the result's message, which may differ from
                        // data.name. Both are logged for comparison.
                        final String newName = result.getMessage();
                        Logger.i(TAG, "oldname:" + data.name + " , newName:" + newName);
                        final StringBuilder params = new StringBuilder();
                        // The shared part of the log parameters. Each step appends its own info
                        // after it.
                        params.append("&rid=").append(data.rid).append("&from=").append(ringList.getListId()).append("&phone=").append(phone);
                        String info = "&info=" + StringUtils.urlEncode("ringname:" + newName);
                        // The first info entry, carrying the new name, is only concatenated for
                        // this call and is not written into params.
                        CailingManager.getInstance().uploadRingClip(newName, phone, data.ctWavUrl, params.toString() + info, new AsyncResultHandler() {
                            @Override
                            public void onResult(RequestResults.BaseResult result) {
                                super.onResult(result);
                                if (result != null && result instanceof RequestResults.PayResult) {
                                    RequestResults.PayResult payResult = (RequestResults.PayResult) result;
                                    // The submit call gets one info entry with the returned order
                                    // id and the ring's original name.
                                    params.append("&info=").append(StringUtils.urlEncode("audioId:" + payResult.orderId + ", ringname:" + data.name));
                                    CailingManager.getInstance().submitRingCailing(payResult.orderId, phone, params.toString(), new AsyncResultHandler() {
                                        @Override
                                        public void onResult(RequestResults.BaseResult result) {
                                            super.onResult(result);
                                            dismissLoadingDialog();
                                            new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃").
                                                    setMessage("已成功设置彩铃，预计十分钟生效，稍候请留意短信提醒").
                                                    setPositiveButton("确定", null).
                                                    create().show();
                                        }

                                        @Override
                                        public void onError(RequestResults.BaseResult error) {
                                            super.onError(error);
                                            dismissLoadingDialog();
                                            String msg;
                                            // Code 3023 shows the online hint
                                            // ctcc_audio_check_hint, or a built-in review message
                                            // when that hint is missing or empty.
                                            if (error.getCode().equals("3023")) {
                                                msg = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "ctcc_audio_check_hint");
                                                if (StringUtils.isNullOrEmptyString(msg)) {
                                                    msg = "您设置的彩铃已提交电信审核，审核通过后即可生效。可能需要1-2个小时，部分省份需24小时，请耐心等待一下。";
                                                }
                                            } else {
                                                msg = error.toString();
                                            }
                                            new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃").
                                                    setMessage(msg).
                                                    setPositiveButton("确定", null).
                                                    create().show();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onError(RequestResults.BaseResult error) {
                                super.onError(error);
                                dismissLoadingDialog();
                                Logger.i(TAG, "diy_clip_upload onFailure:" + error.toString());

                                new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃").
                                        setMessage(error.getMessage()).
                                        setPositiveButton("确定", null).
                                        create().show();
                            }
                        });
                    }

                    @Override
                    public void onError(RequestResults.BaseResult error) {
                        super.onError(error);
                    }
                });
    }

    /**
     * Builds the logging query string with rid, list id, cucid, phone number and a URL-encoded
     * info entry, then picks the order path by configuration.
     */
    private void orderCucRing(RingData data, String phone, boolean byVip) {
        // The list id is sent as from, so orders can be traced back to the list they came from.
        String pageInfo = "&rid=" + data.rid + "&from=" + ringList.getListId() + "&cucid=" + data.cucid + "&phone=" + phone;
        String info = "ringname:" + data.name + ", cusid:" + data.cusid;
        pageInfo += ("&info=" + StringUtils.urlEncode(info));
        // With second confirmation on, the order goes through the web confirmation page. Otherwise
        // it is placed at once.
        if (isCucSecondConfirmBuyRing()) {
            submitCucOrder(data, pageInfo);
        } else {
            orderFreeCucRing(data, pageInfo);
        }
    }

    /**
     * Places the order and opens the confirmation page from the returned province result. The page
     * opens only when both its fields are non-empty.
     */
    private void submitCucOrder(final RingData data, String info){
        CucRingService.getInstance().orderCucRing(data.cucid, info, new AsyncResultHandler(){
            @Override
            public void onResult(RequestResults.BaseResult result) {
                super.onResult(result);
                dismissLoadingDialog();
                // Any other result type closes the loading dialog and nothing else happens.
                if (result instanceof RequestResults.ProvinceResult) {
                    RequestResults.ProvinceResult provinceResult = (RequestResults.ProvinceResult)result;
                    if (!StringUtils.isEmpty(provinceResult.provinceName)
                            && !StringUtils.isEmpty(provinceResult.provinceId)) {
                        // 打开第二步确认界面
                        openSecondConfirmPage(data, provinceResult);
                    }
                }
            }

            @Override
            public void onError(RequestResults.BaseResult error) {
                super.onError(error);
                dismissLoadingDialog();
                new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃").
                        setMessage(error.getMessage()).
                        setPositiveButton("确定", null).
                        create().show();
            }
        });
    }

    /**
     * Starts CommonWebActivity with the provinceName field of the result as url and provinceId as
     * order_id, plus list source data for logging.
     */
    private void openSecondConfirmPage(RingData data, RequestResults.ProvinceResult provinceResult){
        Intent intent = new Intent(context, CommonWebActivity.class);
        Logger.i(TAG, "openSecondConfirmPage: " + provinceResult.provinceName);
        // Names aside, these extras pass the web page address and order id the order call
        // returned.
        intent.putExtra("url", provinceResult.provinceName);
        intent.putExtra("order_id", provinceResult.provinceId);
        String cucStr = "";
        // The cucid log value is filled only when the ring has a non-empty rid. Otherwise it stays
        // empty.
        if (data != null && !StringUtils.isEmpty(data.rid)) {
            intent.putExtra("ring_id", provinceResult.provinceId);
            cucStr = data.cucid;
        }
        String info = "&from=" + ringList.getListId() +"&listType=" + ringList.getListType() + "&cucid=" + cucStr;
        intent.putExtra("log_params", info);
        // order_type 2 tells CommonWebActivity which kind of order this page finishes.
        intent.putExtra("order_type", 2);

        context.startActivity(intent);
    }

    /**
     * Places the free order, then makes the ring the default through setDefaultCailing and logs
     * action 6. The loading dialog stays up until that chain ends.
     */
    private void orderFreeCucRing(final RingData data, String info){
        CucRingService.getInstance().orderFreeCucRing(data.cucid, data.cusid, info, new AsyncResultHandler(){
            @Override
            public void onResult(RequestResults.BaseResult result) {
                super.onResult(result);
                Logger.i(TAG, "0元会员订购彩铃成功");
                // The new ring is set as default before logging, so the log records the order even
                // while setting the default is still in progress.
                setDefaultCailing(data.cucid, data);

                String params = "&from=" + ringList.getListId() + "&listType=" + ringList.getListType().toString() +
                        "&cucid=" + data.cucid;
                RingActionLogger.logRingAction(data.rid, 6, params);
            }

            @Override
            public void onError(RequestResults.BaseResult error) {
                super.onError(error);
                Logger.i(TAG, "0元会员订购彩铃失败， msg:" + error.toString());
                // Error 400033 follows the same path as success: set default and log. Any other
                // error ends with its message.
                if (error.getCode().equals("400033")) {
                    Logger.i(TAG, "set default");
                    setDefaultCailing(data.cucid, data);
                    String params = "&from=" + ringList.getListId() + "&listType=" + ringList.getListType() + "&cucid=" + data.cucid;
                    RingActionLogger.logRingAction(data.rid, 6, params);
                } else {
                    dismissLoadingDialog();

                    new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃").
                            setMessage(error.getMessage()).
                            setPositiveButton("确定", null).
                            create().show();
                }
            }
        });
    }

    /**
     * Looks up the user's rings to find an existing entry to reuse, then hands the choice to
     * applyDefaultCailing.
     */
    private void setDefaultCailing(final String cucid, final RingData ringData){
        Logger.i(TAG, "设置默认铃音");
        CucRingService.getInstance().queryUserRings(new AsyncResultHandler(){
            @Override
            public void onResult(RequestResults.BaseResult result) {
                super.onResult(result);
                if (result != null && result instanceof RequestResults.OrderListResult){
                    RequestResults.OrderListResult haspRes = (RequestResults.OrderListResult)result;
                    RequestResults.OrderItem[] items = haspRes.items;
                    String orderId = "";
                    boolean isUseDefault = false;
                    if (items != null) {
                        // Takes the first item whose amount is 0. When none matches or items is
                        // null, useDefault is false and orderId stays empty.
                        for (int i = 0; i < haspRes.items.length; i++) {
                            // timeType=0的是默认设置项
                            if (haspRes.items[i].amount.equals("0")) {
                                orderId = haspRes.items[i].orderId;
                                isUseDefault = true;
                                break;
                            }
                        }
                    }

                    Logger.i(TAG, "是否有timetype=0的默认铃声：" + isUseDefault);
                    // A result that is not an OrderListResult never reaches this call, and the
                    // flow stops there.
                    applyDefaultCailing(isUseDefault, orderId, cucid, ringData);
                }
            }

            @Override
            public void onError(RequestResults.BaseResult error) {
                super.onError(error);
                dismissLoadingDialog();
                Logger.w(TAG, "查询用户铃音设置失败");
                new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃").
                        setMessage("设置未成功, " + "原因:" + error.getMessage()).
                        setPositiveButton("确定", null).
                        create().show();
            }
        });
    }

    /**
     * Sets the default ring with or without the found order id. On success it records the cucid,
     * flags the cailing library for update and notifies two observer groups.
     */
    private void applyDefaultCailing(boolean useDefault, String orderId, final String cucid, final RingData ringData){
        CucRingService.getInstance().setCucDefaultRing(cucid, useDefault, orderId, new AsyncResultHandler(){
            @Override
            public void onResult(RequestResults.BaseResult result) {
                super.onResult(result);
                dismissLoadingDialog();
                new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃").
                        setMessage("已成功设置为您的当前彩铃." + "赶快试试吧！").
                        setPositiveButton("确定", null).
                        create().show();
                // Saved under DEFAULT_CAILING_ID with apply, so the write goes to disk
                // asynchronously.
                PrefsUtils.putStringApply(context, "DEFAULT_CAILING_ID", cucid);
                // 通知我的铃音界面刷新
                EventCenter.getInstance().notifyObserversDeferred(ObserverType.OBSERVER_RING_CHANGE, new EventCenter.ObserverCallback<ItemListener>() {
                    @Override
                    public void call() {
                        listener.onItemUpdated(16, ringData);
                    }
                });
                // NeedUpdateCaiLingLib set to 1 tells other screens to refresh their cailing data.
                // The deferred notification below is sent after it is set.
                PrefsUtils.putInt(context, "NeedUpdateCaiLingLib", 1);
                EventCenter.getInstance().notifyObserversDeferred(ObserverType.OBSERVER_CAILING, new EventCenter.ObserverCallback<DownloadListener>() {
                    @Override
                    public void call() {
                        listener.onDownloaded(Carrier.cu);
                    }
                });
            }

            @Override
            public void onError(RequestResults.BaseResult error) {
                super.onError(error);
                dismissLoadingDialog();
                Logger.i(TAG, "setDefaultCtccCailing, onFailure, " + error.toString());
                new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃").
                        setMessage("设置未成功, " + "原因:" + error.getMessage()).
                        setPositiveButton("确定", null).
                        create().show();
            }
        });
    }

    /**
     * ctVip 2 rings go through the upload-and-submit path. Others need a ctcid and are ordered
     * directly, then set as default.
     */
    private void orderCtRing(final RingData data, final String phone, final boolean byVip) {
        // The upload path sends the ring's audio rather than ordering an existing catalogue id.
        if (data.ctVip == 2) {
            confirmSetCailing(data, phone, byVip);
        } else {
            // Without ctcid there is nothing to order, so the method returns and the loading
            // dialog opened by the caller stays up.
            if (StringUtils.isEmpty(data.ctcid)) {
                Logger.i(TAG, "ctcc 5元包月订购, but ctcid is null, quit order");
                return;
            }

            StringBuilder params = new StringBuilder();
            params.append("&ctcid=").append(data.ctcid).append("&from=").append(ringList.getListId()).
                    append("&phone=").append(phone);

            CailingManager.getInstance().orderCtcc(phone, data.ctcid, params.toString(), new AsyncResultHandler() {
                @Override
                public void onResult(RequestResults.BaseResult result) {
                    super.onResult(result);
                    // The loading dialog stays up until setDefaultCtccCailing finishes. Then the
                    // library flag is set and cailing observers are notified.
                    setDefaultCtccCailing(data, phone);
                    Logger.i(TAG, "vipOrder onSuccess:" + result.toString());
                    PrefsUtils.putInt(context, "NeedUpdateCaiLingLib", 1);
                    EventCenter.getInstance().notifyObserversDeferred(ObserverType.OBSERVER_CAILING, new EventCenter.ObserverCallback<DownloadListener>() {
                        @Override
                        public void call() {
                            listener.onDownloaded(Carrier.ct);
                        }
                    });
                }

                @Override
                public void onError(RequestResults.BaseResult error) {
                    dismissLoadingDialog();
                    Logger.i(TAG, "vipOrder onFailure:" + error.toString());
                    // These three codes are treated as ordered, so the ring is still set as
                    // default.
                    if (error.getCode().equals("0536") || error.getCode().equals("0538") || error.getCode().equals("0531")) {
                        setDefaultCtccCailing(data, phone);
                    } else if (error.getCode().equals("0703")) {
                        // 0703 leads to a check of the basic function, which may offer to open it.
                        orderCtCailingBasic(data, phone);
                    } else if ((error.getCode().equals("0574") || error.getCode().equals("0015") || error.getCode().equals("9001")) && byVip) {
                        // 为用户开通VIP
                        ToastUtil.show("正在为您开通会员业务，请稍等一会儿... ", Toast.LENGTH_LONG);
                    } else if (error.getCode().equals("0556")) {
                        new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃").
                                setMessage("铃音数量已经达到最大限制, 请到我的彩铃里删除部分彩铃后再购买").
                                setPositiveButton("确定", null).
                                create().show();
                    } else {
                        new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃").
                                setMessage(error.getMessage()).
                                setPositiveButton("确定", null).
                                create().show();
                    }
                    // Here the base handler runs after the code-specific handling, unlike the
                    // other callbacks, which call it first.
                    super.onError(error);
                }
            });
        }
    }

    /**
     * Makes the ordered ctcid the default for the number, then notifies ring-change observers with
     * event 16 so that ring screens refresh.
     */
    private void setDefaultCtccCailing(final RingData data, final String phone) {
        Logger.i(TAG, "setDefaultCtccCailing, id:" + data.ctcid);
        CailingManager.getInstance().setCtccDefault(phone, data.ctcid, new AsyncResultHandler() {
            @Override
            public void onResult(RequestResults.BaseResult result) {
                super.onResult(result);
                dismissLoadingDialog();
                new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃").
                        setMessage("已成功设置为您的当前彩铃." + "赶快试试吧！").
                        setPositiveButton("确定", null).
                        create().show();
                // 通知我的铃音界面刷新
                EventCenter.getInstance().notifyObserversDeferred(ObserverType.OBSERVER_RING_CHANGE, new EventCenter.ObserverCallback<ItemListener>() {
                    @Override
                    public void call() {
                        listener.onItemUpdated(16, data);
                    }
                });
            }

            @Override
            public void onError(RequestResults.BaseResult error) {
                super.onError(error);
                dismissLoadingDialog();
                Logger.i(TAG, "setDefaultCtccCailing, onFailure, " + error.toString());
                new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃").
                        setMessage("设置未成功, " + "原因:" + error.getMessage()).
                        setPositiveButton("确定", null).
                        create().show();
            }
        });
    }

    /**
     * Inflates the info layout and fills its list with name, artist and validity. Keys and view
     * ids are matched by array position in SimpleAdapter.
     */
    private View buildCailingInfoView(RingData data, Carrier type) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_cailing_info, null, false);
        ((ListView) view.findViewById(R.id.cailing_info_list))
                .setAdapter(new SimpleAdapter(context, buildCailingInfoList(data, type), R.layout.listitem_cailing_info,
                        new String[]{"cailing_info_des", "divider", "cailing_info_content"},
                        new int[]{R.id.cailing_info_des, R.id.devider, R.id.cailing_info_content}));
        return view;
    }

    /**
     * Builds exactly three rows in fixed order. Only the validity depends on the carrier, and an
     * unknown carrier gives an empty value.
     */
    private ArrayList<Map<String, Object>> buildCailingInfoList(RingData data, Carrier type) {
        ArrayList<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> nameItem = new HashMap<>();
        nameItem.put("cailing_info_des", "歌名");
        nameItem.put("divider", ":");
        nameItem.put("cailing_info_content", data.name);
        list.add(nameItem);
        Map<String, Object> artistItem = new HashMap<>();
        artistItem.put("cailing_info_des", "歌手");
        artistItem.put("divider", ":");
        artistItem.put("cailing_info_content", data.artist);
        list.add(artistItem);
        Map<String, Object> validItem = new HashMap<>();
        validItem.put("cailing_info_des", "有效期");
        validItem.put("divider", ":");
        String valid;
        switch (type) {
            case cm:
                valid = data.valid;
                break;
            case cu:
                // cuvip 1 and ctVip 2 rings show a date one year ahead. Others show the validity
                // string carried by the ring.
                valid = data.cuvip == 1 ? getValidDate() : data.cuvalid;
                break;
            case ct:
                valid = data.ctVip == 2 ? getValidDate() : data.ctvalid;
                break;
            default:
                valid = "";
                break;
        }
        validItem.put("cailing_info_content", valid);
        list.add(validItem);
        return list;
    }

    // 一年后的今天
    private String getValidDate() {
        // Formats as yyyyMMdd, so the result is eight digits.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date();
        // The deprecated Date fields count years from 1900, so adding 1 to getYear gives the next
        // year. The constructor is lenient, so a leap day rolls over to the first day of the
        // following month.
        return format.format(new Date(date.getYear() + 1, date.getMonth(), date.getDate()));
    }

    private ProgressDialog checkingDialog = null;
    /**
     * Created once and reused until dismissCheckingDialog nulls it. The OK button only dismisses,
     * so showing again re-shows the same dialog.
     */
    void showCheckingDialog() {
        if (checkingDialog == null) {
            checkingDialog = new ProgressDialog(context);
            checkingDialog.setMessage("正在检查用户信息，请稍后...");
            checkingDialog.setIndeterminate(false);
            // Back can cancel it, but touching outside cannot, so a stray tap does not hide the
            // check.
            checkingDialog.setCancelable(true);
            checkingDialog.setCanceledOnTouchOutside(false);
            checkingDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        checkingDialog.show();
    }

    /**
     * Nulling the field makes the next show build a fresh dialog.
     */
    void dismissCheckingDialog() {
        if (checkingDialog != null) {
            checkingDialog.dismiss();
            checkingDialog = null;
        }
    }

    private ProgressDialog loadingDialog = null;

    void showLoadingDialogDefault() {
        showLoadingDialog("请稍候...");
    }

    /**
     * Only creates and shows a dialog when none is held. While one is held, further calls neither
     * re-show it nor change its message.
     */
    void showLoadingDialog(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(context);
            loadingDialog.setMessage(msg);
            loadingDialog.setIndeterminate(false);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }
    }

    /**
     * Safe to call repeatedly. Many callbacks in the carrier chains call it on both success and
     * error paths.
     */
    void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Setting a ring needs storage access and then write-settings access. Each missing one opens
     * its own prompt, and applyRingDirectly runs only once both are granted.
     */
    private View.OnClickListener storagePermissionListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Versions below the check skip every permission step and apply the ring at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//安卓5.0及以上版本
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {//已经允许
                    // 已允许存储权限，再检查修改系统设置权限
                    if (PhoneUtil.canWriteSettings(context)) {
                        applyRingDirectly();
                    } else {
                        showPermissionDialog("修改系统设置");
                    }
                } else {//拒绝
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            // When the system says a rationale should be shown, the platform
                            // request runs directly with request code 2. Its result goes to the
                            // Activity, not to this adapter.
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        } else {//首次请求或已勾选不再提示
                            // On a first request, or after the user chose not to be asked again,
                            // PermissionUtil handles the request. On grant it continues with the
                            // write-settings check.
                            PermissionUtil.requestStoragePermission(context, new PermissionUtil.PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    if (PhoneUtil.canWriteSettings(context)) {
                                        applyRingDirectly();
                                    } else {
                                        showPermissionDialog("修改系统设置");
                                    }
                                }

                                @Override
                                public String getMessage() {
                                    return "开启应用[存储]权限才能成功设置手机铃声哦";
                                }

                                @Override
                                public String getDeniedMessage() {
                                    return "设置失败，设置铃声需要 [存储] 权限";
                                }

                                @Override
                                public void onRefused() {

                                }
                            });
                        }
                    } else {
                        // A non-Activity context cannot request permissions, so only the hint
                        // dialog is shown.
                        showPermissionDialog("存储");
                    }
                }
            } else {
                // No runtime checks apply on this branch.
                applyRingDirectly();
            }
        }

    };

    /**
     * Adds the selected ring to favourites and then opens the set-ring dialog. A ring set this way
     * also appears in the favourite list.
     */
    private void applyRingDirectly() {
        Logger.i(TAG, "RingtoneMelnodex: CategoryScene: click apply button!");
        RingData ringData = (RingData) ringList.get(selectedPosition);
        if (ringData == null) {
            return;
        }

        // The favourite entry is added before the dialog opens, whatever the user chooses in it.
        ModMgr.getUserListMgr().addRing(ringData, "favorite_ring_list");
        new SetRingDialog(context, ringData, ringList.getListId()).show();
    }

    /**
     * Hint dialog naming the missing permission. Its button opens the write-settings screen for
     * this package, whichever permission is named.
     */
    private void showPermissionDialog(String permission) {
        new PermissionDialog.Builder(context)
                .setTitle("铃声设置提示")
                .setMessage("开启应用[" + permission + "]权限才能成功设置手机铃声哦")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_MANAGE_WRITE_SETTINGS exists only from API 23. Below that the
                        // button only closes the dialog, and any failure to start the screen is
                        // logged and ignored.
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            try {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                        Uri.parse("package:" + context.getPackageName()));
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .createAndShow();
    }

    /**
     * Reads feed_ad_layout_type on each call. The value 1 picks the first ad layout and any other
     * value picks the second one.
     */
    private int getFeedAdLayout() {
        String layoutType = OnlineConfigAgent.getInstance()
                .getConfigParams(RingDDApp.getContext(), "feed_ad_layout_type");
        // Value 3 uses the second layout too. bindFeedAdView hides its picture for that value.
        if (layoutType.equals("1")) {
            return R.layout.listitem_feed_ad;
        }
        if (!layoutType.equals("2") && layoutType.equals("3")) {
        }
        return R.layout.listitem_feed_ad2;
    }

    /**
     * Builds the row for each type. Ring and ad rows are recycled and checked by their root tag.
     * Loading and failed placeholders are inflated fresh each time.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns null when no list is set. getCount is 0 then, so the ListView does not ask
        // during normal layout.
        if (ringList == null) {
            return null;
        }
        View view = convertView;
        int itemViewType = getItemViewType(position);
        if (itemViewType == 0) {
            // Concern lists use their own ring layout. A recycled view from the other layout still
            // carries ring_tag, so the list type must not change while views are being recycled.
            boolean isConcern = ringList.getListType().equals(ListType.LIST_TYPE.list_ring_concern);
            int layout = isConcern ? R.layout.listitem_concern_ring : R.layout.listitem_ring;
            if (view == null) {
                view = inflater.inflate(layout, parent, false);
                view.setTag(R.id.list_item_tag_key, "ring_tag");
            } else {
                Object tag = view.getTag(R.id.list_item_tag_key);
                // Recycled views tagged for another type are re-inflated. A null tag is kept as it
                // is.
                if (tag != null && !tag.toString().equals("ring_tag")) {
                    Logger.i(TAG, "View type is ring , but tag is not ring tag");
                    view = inflater.inflate(layout, parent, false);
                    view.setTag(R.id.list_item_tag_key, "ring_tag");
                }
            }
            int realPos = toRealPosition(position);
            // Guards against rows that map past the end, for example when the list shrank before
            // the ListView asked again. The unbound view is returned unchanged.
            if (realPos >= ringList.size() || realPos < 0) {
                Logger.i(TAG, "fuck, 越界了");
                return view;
            }
            bindRingView(position, view);
        } else if (itemViewType == 1) {
            // The placeholder is sized to a square of the screen width, so it fills the list area
            // on its own.
            view = inflater.inflate(R.layout.list_loading, parent, false);
            view.setTag(R.id.list_item_tag_key, "loading_tag");
            // Skipped when the screen width is not yet known, leaving the layout's own size.
            if (ScreenUtils.getScreenWidth() > 0) {
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
                layoutParams.width = ScreenUtils.getScreenWidth();
                layoutParams.height = ScreenUtils.getScreenWidth();
                view.setLayoutParams(layoutParams);
            }
            final AnimationDrawable animation = (AnimationDrawable) ((ImageView) view.findViewById(R.id.loading)).getBackground();
            // Starting the AnimationDrawable is posted to the handler so it runs after getView has
            // returned, once the view is in the list.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    animation.start();
                }
            });
        } else if (itemViewType == 2) {
            view = inflater.inflate(R.layout.list_failed, parent, false);
            view.setTag(R.id.list_item_tag_key, "failed_tag");
            if (ScreenUtils.getScreenWidth() > 0) {
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
                layoutParams.width = ScreenUtils.getScreenWidth();
                layoutParams.height = ScreenUtils.getScreenWidth();
                view.setLayoutParams(layoutParams);
            }
            // Tapping the failed placeholder switches to the loading row and asks the list to
            // fetch again. The list's own callbacks move the state on from there.
            view.findViewById(R.id.network_fail_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state changes before the request, so the loading row shows even if the
                    // request answers at once.
                    setListState(ListState.LIST_LOADING);
                    ringList.retrieveData();
                }
            });
        } else if (itemViewType == 3) {
            boolean isConcern = ringList.getListType().equals(ListType.LIST_TYPE.list_ring_concern);
            if (view == null) {
                // The ad layout is chosen by online config each time an ad view is inflated.
                // Recycled ad views keep the layout they were created with.
                view = inflater.inflate(getFeedAdLayout(), parent, false);
                view.setTag(R.id.list_item_tag_key, "ad_tag");
            } else {
                Object tag = view.getTag(R.id.list_item_tag_key);
                if (tag != null && !tag.toString().equals("ad_tag")) {
                    Logger.i(TAG, "View type is ad , but tag is not ad tag");
                    view = inflater.inflate(getFeedAdLayout(), parent, false);
                    view.setTag(R.id.list_item_tag_key, "ad_tag");
                }
            }
            bindFeedAdView(position, view, isConcern);
        }
        return view;
    }

    /**
     * Fills an ad row, preferring a cached or fresh feed ad, then an app ad, then a built-in
     * promotion. The whole fill is skipped while needRefresh is set, which leaves the recycled
     * view's earlier content.
     */
    private void bindFeedAdView(int position, View view, boolean isConcern) {
        TextView snView = (TextView) view.findViewById(R.id.sn);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        TextView contentView = (TextView) view.findViewById(com.melnodex.dynamicdex.R.id.content);
        ImageView picView = (ImageView) view.findViewById(R.id.pic);
        ImageView adIconView = (ImageView) view.findViewById(R.id.ad_icon);
        RelativeLayout adContainer = (RelativeLayout) view.findViewById(R.id.ad_container);
        // Layout type 3 hides the picture. Images are still requested for it below.
        if (OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "feed_ad_layout_type").equals("3")) {
            picView.setVisibility(View.GONE);
        }
        // The serial number counts ad rows too. With start 6 the first ad shows 6, matching the
        // ring rows around it.
        int displayPos = position + 1;
        snView.setText("" + displayPos);
        if (isConcern) {
            snView.setVisibility(View.INVISIBLE);
        } else {
            snView.setVisibility(View.VISIBLE);
        }
        // needRefresh is cleared at the end of this method, so after one player event only the
        // first ad row bound skips its fill.
        if (!needRefresh) {
            FeedAdData adData;
            // A cached ad is shown again and exposed again. Once it reports expired it is dropped
            // from the cache, but it is still shown this time.
            if (feedAdMap.containsKey(position)) {
                adData = feedAdMap.get(position);
                adData.onExposed();
                // Removing expired ads lets the next bind of this row fetch a fresh one.
                if (adData.isExpired()) {
                    feedAdMap.remove(position);
                }
            } else {
                // Both list types ask the ad manager the same way, and each call may return a
                // different ad or null.
                if (listType.equals(ListType.LIST_TYPE.list_user_favorite)) {
                    adData = ModMgr.getAdMgr().getFeedAd();
                } else {
                    adData = ModMgr.getAdMgr().getFeedAd();
                }
                if (adData != null) {
                    adData.onExposed();
                    // Only ads not yet expired after exposure are cached for the row.
                    if (!adData.isExpired()) {
                        feedAdMap.put(position, adData);
                    }
                }
            }
            // Ad source type 4 shows the ad icon. Any other type or no ad hides it, keeping its
            // space.
            if (adData != null && adData.getAdSourceType() == 4) {
                adIconView.setVisibility(View.VISIBLE);
            } else {
                adIconView.setVisibility(View.INVISIBLE);
            }
            if (adData != null) {
                titleView.setText(adData.getTitle());
                contentView.setText(adData.getDescription());
                ImageLoader.getInstance().displayImage(adData.getImageUrl(), picView, ImageOptions.getInstance().getFeedAdOptions());
                adData.bindAdView((ViewGroup) view, adContainer);
                // Every source type except 5 handles clicks through the container listener. Type 5
                // gets no listener here, so its view keeps whatever bindAdView set up.
                if (adData.getAdSourceType() != 5) {
                    final FeedAdData clickedAd = adData;
                    adContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickedAd.handleClick(v);
                        }
                    });
                }
            } else {
                // Without a feed ad, the container's click listener is removed, and the fallback
                // content below sets its listener on the whole row.
                Logger.e(TAG, "can not get valid feed ad, pos:" + displayPos);
                adContainer.setOnClickListener(null);
                adContainer.setClickable(false);
                // An app ad is used once the ad manager reports loaded. If it has no item, the row
                // keeps its old text with no new listener.
                if (ModMgr.getAdMgr().isLoaded()) {
                    final AdItem appAd = ModMgr.getAdMgr().getAdItem();
                    if (appAd != null) {
                        titleView.setText(appAd.appName);
                        contentView.setText(appAd.description);
                        ImageLoader.getInstance().displayImage(appAd.iconUrl, picView, ImageOptions.getInstance().getAppAdOptions());
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("package", appAd.packageName);
                                map.put("app", appAd.appName);
                                MarketInstaller.prepareAdCacheDir(appAd.packageName, MarketInstaller.AdLocation.feedad);
                                // app_install_mode market routes through the market installer. Any
                                // other value downloads the package directly. Each click is
                                // reported to analytics with package and app name.
                                if (AppConfig.getInstance().getString("app_install_mode").equals("market")) {
                                    MarketInstaller.installOrDownloadDefault(appAd.packageName, appAd.downloadUrl, appAd.appName);
                                } else {
                                    MarketInstaller.downloadAd(appAd.downloadUrl, appAd.appName);
                                }
                                MobclickAgent.onEvent(RingDDApp.getContext(), "melnodex_app_ad_click", map);
                            }
                        });
                    }
                } else {
                    // Before any ad data has arrived, the row shows a built-in promotion with a
                    // local logo.
                    Logger.i(TAG, "检索广告数据尚未获取");
                    titleView.setText("儿歌多多");
                    contentView.setText("多多团队出品，最好的儿歌故事类应用");
                    picView.setImageResource(R.drawable.child_story_logo);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String downloadUrl = OnlineConfigAgent.getInstance()
                                    .getConfigParams(RingDDApp.getContext(), "erge_down_url");
                            // Downloads only when a URL is configured and the checked package is
                            // not installed already. Otherwise the tap does nothing.
                            if (!StringUtils.isEmpty(downloadUrl) && !PhoneUtil.isAppInstalled("com.melnodex.child.story")) {
                                ToastUtil.show("开始下载儿歌多多...");
                                new UpdateDownloadTask(context, downloadUrl).execute(new Void[0]);
                            }
                        }
                    });
                }
            }
        }
        // Cleared on every path, including the skipped fill, so the next bind fetches normally.
        needRefresh = false;
    }

    /**
     * Binds a ring row and chooses between the collapsed look and the expanded action bar. The
     * action bar shows only when the service plays this list, the row maps to selectedPosition and
     * isPlaying is true.
     */
    private void bindRingView(int position, View view) {
        int realPos = toRealPosition(position);
        // Rows that map outside the list are left unbound.
        if (realPos >= 0 && realPos < ringList.size()) {
            setRingData(view, realPos);
            ProgressBar downloadProgress = (ProgressBar) ViewFinder.findView(view, R.id.ringitem_download_progress);
            CircleProgressBar playProgress = (CircleProgressBar) ViewFinder.findView(view, R.id.play_progress_bar);
            playProgress.setVisibility(View.INVISIBLE);
            TextView serialNumber = (TextView) ViewFinder.findView(view, R.id.ringitem_serial_number);
            // Concern lists hide the serial number and show the uploader's head. Tapping it opens
            // that user's page and logs action 14.
            if (listType.equals(ListType.LIST_TYPE.list_ring_concern)) {
                serialNumber.setVisibility(View.INVISIBLE);
                ImageView userHead = (ImageView) ViewFinder.findView(view, R.id.iv_userhead);
                final RingData ring = (RingData) ringList.get(toRealPosition(position));
                if (!StringUtils.isEmpty(ring.userHead)) {
                    ImageLoader.getInstance().displayImage(ring.userHead, userHead, ImageOptions.getInstance().getUserHeadOptions());
                } else {
                    userHead.setImageResource(R.drawable.icon_fans_def_head);
                }
                // Each bind makes a new listener that captures the ring, so a recycled view opens
                // the page of the ring it now shows.
                userHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(RingDDApp.getContext(), UserMainPageActivity.class);
                        intent.putExtra("tuid", ring.uid);
                        context.startActivity(intent);
                        String params = "&from=" + ringList.getListId() + "&listType=" + ringList.getListType()
                                + "&tuid=" + ring.uid;
                        RingActionLogger.logRingAction(ring.rid, 14, params);
                    }
                });
            }
            ImageButton playButton = (ImageButton) ViewFinder.findView(view, R.id.ringitem_play);
            ImageButton pauseButton = (ImageButton) ViewFinder.findView(view, R.id.ringitem_pause);
            ImageButton failedButton = (ImageButton) ViewFinder.findView(view, R.id.ringitem_failed);
            // Listeners are shared instances. They act on selectedPosition or the service state,
            // not on the view they are attached to.
            playButton.setOnClickListener(playPauseListener);
            pauseButton.setOnClickListener(stopListener);
            failedButton.setOnClickListener(playRingListener);
            PlayerService service = PlayerServiceHolder.getInstance().getPlayerService();
            String currentListId;
            if (service != null) {
                currentListId = service.getCurrentListId();
                // Each ring bind overwrites selectedPosition with the service's play index.
                // Listeners later read the ring at the index the service last reported.
                selectedPosition = service.getPlayIndex();
            } else {
                currentListId = "";
            }
            // All three conditions must hold. With ads, the comparison uses the mapped ring index,
            // so the expanded row is the ring row and never an ad row.
            if (currentListId.equals(ringList.getListId()) && toRealPosition(position) == selectedPosition && isPlaying) {
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.duoshow_ring_list_selected));
                RingData data = (RingData) ringList.get(toRealPosition(position));
                MyButton shareButton = (MyButton) ViewFinder.findView(view, R.id.ring_item_button0);
                MyButton favButton = (MyButton) ViewFinder.findView(view, R.id.ring_item_button1);
                MyButton setRingButton = (MyButton) ViewFinder.findView(view, R.id.ring_item_button2);
                MyButton videoButton = (MyButton) ViewFinder.findView(view, R.id.ring_item_button4);
                MyButton userButton = (MyButton) ViewFinder.findView(view, R.id.ring_item_button5);
                TextView artistView = (TextView) ViewFinder.findView(view, R.id.item_artist);
                shareButton.setVisibility(View.GONE);
                AppConfig.getInstance().getBoolean("toutiao_ring_vkey");
                videoButton.setVisibility(!StringUtils.isEmpty(data.vurl) ? View.VISIBLE : View.GONE);
                videoButton.setText("来电秀");
                favButton.setVisibility(View.VISIBLE);
                setRingButton.setVisibility(View.VISIBLE);
                MyButton cailingButton = (MyButton) ViewFinder.findView(view, R.id.ring_item_button3);
                // The cailing button appears only when canSetCailing passes for this ring on the
                // current carrier.
                cailingButton.setVisibility(canSetCailing(data) ? View.VISIBLE : View.GONE);
                cailingButton.setOnClickListener(cailingClickListener);
                ImageView headShadow = (ImageView) ViewFinder.findView(view, R.id.iv_userhead_shadow);
                if (listType.equals(ListType.LIST_TYPE.list_ring_concern)) {
                    artistView.setVisibility(View.GONE);
                    headShadow.setVisibility(View.VISIBLE);
                } else {
                    artistView.setVisibility(View.VISIBLE);
                }
                ((RelativeLayout) ViewFinder.findView(view, R.id.user_head_layout)).setVisibility(View.GONE);
                artistView.setVisibility(View.VISIBLE);
                shareButton.setOnClickListener(shareClickListener);
                // Favourite and download lists turn the favourite button into delete. Other lists
                // keep the like action.
                if (!listType.equals(ListType.LIST_TYPE.list_user_favorite) && !listType.equals(ListType.LIST_TYPE.list_user_download)) {
                    favButton.setText(R.string.like);
                    favButton.setOnClickListener(collectListener);
                    favButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_ringitem_fav, 0, 0, 0);
                } else {
                    favButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_ringitem_del, 0, 0, 0);
                    favButton.setText("删除");
                    favButton.setOnClickListener(deleteListener);
                }
                setRingButton.setOnClickListener(storagePermissionListener);
                videoButton.setOnClickListener(relatedVideoListener);
                userButton.setOnClickListener(userPageListener);
                serialNumber.setVisibility(View.INVISIBLE);
                downloadProgress.setVisibility(View.INVISIBLE);
                playButton.setVisibility(View.INVISIBLE);
                pauseButton.setVisibility(View.INVISIBLE);
                failedButton.setVisibility(View.INVISIBLE);
                playProgress.setVisibility(View.INVISIBLE);
                // With no service the status is taken as 5, which shows the play button. Status 1
                // shows download progress, 2 the pause button, 3 to 5 the play button, 6 the
                // failed button, and any other value leaves all hidden.
                switch (service != null ? service.getPlayStatus() : 5) {
                    case 1:
                        downloadProgress.setVisibility(View.VISIBLE);
                        playProgress.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        pauseButton.setVisibility(View.VISIBLE);
                        playProgress.setVisibility(View.INVISIBLE);
                        break;
                    case 3:
                    case 4:
                    case 5:
                        playButton.setVisibility(View.VISIBLE);
                        playProgress.setVisibility(View.INVISIBLE);
                        break;
                    case 6:
                        failedButton.setVisibility(View.VISIBLE);
                        playProgress.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
            } else {
                // Collapsed rows reset every view the expanded state could have changed, since the
                // view may have been the expanded row before recycling.
                view.setBackgroundColor(0);
                MyButton shareButton = (MyButton) ViewFinder.findView(view, R.id.ring_item_button0);
                MyButton favButton = (MyButton) ViewFinder.findView(view, R.id.ring_item_button1);
                MyButton setRingButton = (MyButton) ViewFinder.findView(view, R.id.ring_item_button2);
                MyButton videoButton = (MyButton) ViewFinder.findView(view, R.id.ring_item_button4);
                MyButton userButton = (MyButton) ViewFinder.findView(view, R.id.ring_item_button5);
                ((TextView) ViewFinder.findView(view, R.id.item_artist)).setVisibility(View.VISIBLE);
                ImageView headShadow = (ImageView) ViewFinder.findView(view, R.id.iv_userhead_shadow);
                if (listType.equals(ListType.LIST_TYPE.list_ring_concern)) {
                    headShadow.setVisibility(View.INVISIBLE);
                }
                shareButton.setVisibility(View.GONE);
                favButton.setVisibility(View.GONE);
                setRingButton.setVisibility(View.GONE);
                ViewFinder.findView(view, R.id.ring_item_button3).setVisibility(View.GONE);
                videoButton.setVisibility(View.GONE);
                userButton.setVisibility(View.GONE);
                // Shows the row position plus one, counting ad rows. With start 6 the ring just
                // after the first ad shows 7.
                serialNumber.setText(Integer.toString(position + 1));
                serialNumber.setVisibility(View.VISIBLE);
                downloadProgress.setVisibility(View.INVISIBLE);
                playProgress.setVisibility(View.INVISIBLE);
                playButton.setVisibility(View.INVISIBLE);
                pauseButton.setVisibility(View.INVISIBLE);
                failedButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shares the ring at selectedPosition. The context must be an Activity, or the cast throws.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.i(TAG, "RingtoneMelnodex: click share button!");
            final RingData data = (RingData) ringList.get(selectedPosition);
            // The list id is passed so the share board can tag where the share came from.
            SocialShareUtils.getInstance().showRingShareBoard((Activity)context, data, ringList.getListId());
        }
    };

    /**
     * Rings without a video open the related-video list for that ring. Rings with one open the
     * player with a one-item list, and action 23 is logged either way.
     */
    private View.OnClickListener relatedVideoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.i(TAG, "RingtoneMelnodex: click weixiu button!");
            if (selectedPosition >= 0) {
                final RingData data = (RingData) ringList.get(selectedPosition);
                // The list screen gets the ring id as rid, so it can load videos related to that
                // ring.
                if (data == null || StringUtils.isEmpty(data.vurl)) {
                    Intent intent = new Intent(RingDDApp.getContext(), RingListActivity.class);
                    intent.putExtra("list_id", "ring_related_video");
                    intent.putExtra("rid", data.rid);
                    intent.putExtra("title", "相关视频");
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(RingDDApp.getContext(), VideoPlayActivity.class);
                    intent.putExtra("from", "ring_related");
                    intent.putExtra("from_userpage", false);
                    boolean filter = AppConfig.getInstance().getBoolean("video_watch_filter");
                    // The video list is built with only this ring and handed to the player through
                    // the app-wide extra video_list. The player reads it from there, not from the
                    // intent.
                    RingList videoList = new RingList(ListType.LIST_TYPE.list_ring_related_video, data.rid, false, false, filter);
                    videoList.addRing(data);
                    RingDDApp.getInstance().putExtra("video_list", videoList);
                    context.startActivity(intent);
                }
                String params = "&from=" + ringList.getListId() + "&listType=" + ringList.getListType();
                RingActionLogger.logRingAction(data.rid, 23, params);
            }
        }
    };

    /**
     * Opens the uploader's page and logs action 14. It does nothing when selectedPosition is
     * negative or the ring has no uid.
     */
    private View.OnClickListener userPageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedPosition >= 0) {
                final RingData data = (RingData) ringList.get(selectedPosition);
                if (data != null && !StringUtils.isEmpty(data.uid)) {
                    Intent intent = new Intent(RingDDApp.getContext(), UserMainPageActivity.class);
                    intent.putExtra("tuid", data.uid);
                    context.startActivity(intent);

                    String params = "&from=" + ringList.getListId() + "&listType=" + ringList.getListType() + "&tuid=" + data.uid;
                    RingActionLogger.logRingAction(data.rid, 14, params);
                }
            }
        }
    };

    private View.OnClickListener commentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acts on the ring of the tapped row and hands the whole list over as the app extra
            // "current_list".
            final RingData data = (RingData) ringList.get((Integer) v.getTag(R.id.list_item_tag_key));
            // The ring index comes from the tag that setRingData stored as a ring index, so no
            // toRealPosition mapping is applied here.
            Intent intent = new Intent(RingDDApp.getContext(), CommentActivity.class);
            intent.putExtra("tuid", data.uid);
            intent.putExtra("name", data.name);
            intent.putExtra("rid", data.rid);
            intent.putExtra("ringurl", data.getPlayHighAACUrl());
            RingDDApp.getInstance().putExtra("current_list", ringList);
            context.startActivity(intent);

            String params = "&from=" + ringList.getListId() + "&listType=" + ringList.getListType() + "&tuid=" + data.uid;
            RingActionLogger.logRingAction(data.rid, 15, params);
        }
    };

    /**
     * Same as commentListener but uses selectedPosition, adds fromlyric true and logs action 22.
     */
    private View.OnClickListener lyricCommentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final RingData data = (RingData) ringList.get(selectedPosition);
            if (null == data) {
                return;
            }
            Intent intent = new Intent(RingDDApp.getContext(), CommentActivity.class);
            intent.putExtra("tuid", data.uid);
            intent.putExtra("name", data.name);
            intent.putExtra("rid", data.rid);
            intent.putExtra("ringurl", data.getPlayHighAACUrl());
            intent.putExtra("fromlyric", true);
            RingDDApp.getInstance().putExtra("current_list", ringList);
            context.startActivity(intent);

            String params = "&from=" + ringList.getListId() + "&listType=" + ringList.getListType() + "&tuid=" + data.uid;
            RingActionLogger.logRingAction(data.rid, 22, params);
        }
    };

    /**
     * Opens a confirm dialog for the selected ring. An out-of-range selection is ignored, so no
     * dialog appears.
     */
    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedPosition < 0 || selectedPosition >= ringList.size()) {
                return;
            }
            // Captured now because selectedPosition may change before the dialog is answered.
            pendingDeleteRing = (RingData) ringList.get(selectedPosition);

            new AlertDialog.Builder(context)
                    .setTitle(R.string.hint)
                    .setMessage(R.string.delete_ring_confirm)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.ok, deleteConfirmListener)
                    .setNegativeButton(R.string.cancel, deleteConfirmListener)
                    .show();
        }
    };

    /**
     * Only the positive button acts. Cancel, like any other button, leaves pendingDeleteRing set
     * until the next delete replaces it.
     */
    private DialogInterface.OnClickListener deleteConfirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:

                    PlayerService service = PlayerServiceHolder.getInstance().getPlayerService();
                    // Without a player service the deletion does not happen and the pending ring
                    // stays set.
                    if (null == service) {
                        return;
                    }
                    if (pendingDeleteRing == null) {
                        return;
                    }

                    RingData toDeleteRing = pendingDeleteRing;
                    // Cleared before deleting, so a second confirmation does nothing.
                    pendingDeleteRing = null;
                    // If the ring being deleted is playing, the player is reset first, so playback
                    // does not continue for a ring no longer listed.
                    if (service.getCurrentRid() == toDeleteRing.getRid()) {
                        service.resetPlayer();
                    }

                    // No row stays selected, so no expanded row remains after the list shifts.
                    selectedPosition = -1;
                    // Only download and favourite lists delete anything. For other list types only
                    // the selection reset and redraw happen.
                    if (listType.equals(ListType.LIST_TYPE.list_user_download)) {
                        ModMgr.getUserListMgr().deleteRing
                                ("download_ring_list", toDeleteRing);
                    } else if (listType.equals(ListType.LIST_TYPE.list_user_favorite)) {
                        ModMgr.getUserListMgr().deleteRing
                                ("favorite_ring_list", toDeleteRing);
                    }
                    notifyDataSetChanged();
                    break;
                default:
                    //do nothing
                    break;
            }
        }
    };

    /**
     * Adds the selected ring to favourites once storage permission is granted, then shows a toast
     * and logs action 0 with list and ring ids.
     */
    private View.OnClickListener collectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.i(TAG, "RingtoneMelnodex: click collect button!");
            final RingData ringData = (RingData) ringList.get(selectedPosition);
            if (ringData == null) {
                return;
            }

            // The add runs in the grant callback. A refusal does nothing.
            PermissionUtil.requestStoragePermission(context, new PermissionUtil.PermissionCallback() {
                @Override
                public void onGranted() {
                    ModMgr.getUserListMgr().addRing
                            (ringData, "favorite_ring_list");
                    ToastUtil.show(R.string.add_favorite_suc, Toast.LENGTH_SHORT);
                    String params = "&from=" + ringList.getListId() + "&listType=" +
                            ringList.getListType() + "&cucid=" + ringData.cucid + "&tuid=" + ringData.uid;
                    RingActionLogger.logRingAction(ringData.rid, 0, params);
                }

                @Override
                public String getMessage() {
                    return "收藏铃声需要[存储]权限";
                }

                @Override
                public String getDeniedMessage() {
                    return "收藏失败，收藏铃声需要 [存储] 权限";
                }

                @Override
                public void onRefused() {

                }
            });
        }
    };

    /**
     * Follows the uploader of one ring, then hides the clicked view and shows the given followed
     * label. One instance belongs to one row's button and keeps its own in-flight flag.
     */
    private class FollowClickListener implements View.OnClickListener {
        private boolean isFollowing;
        private RingData ringData;
        private TextView followedLabel;
        FollowClickListener(RingData data, TextView followed) {
            ringData = data;
            followedLabel = followed;
        }
        @Override
        public void onClick(final View view) {
            // While a request is in flight, further taps return here, so only one follow request
            // runs at a time.
            if (isFollowing) {
                // 防止点击过快，使得关注的点击事件重入
                return;
            }

            // 检查当前用户是否已经登录
            if (!ModMgr.getUserInfoMgr().isLogin()) {
                Intent intent = new Intent(RingDDApp.getContext(), UserLoginActivity.class);
                context.startActivity(intent);
                ToastUtil.show("请先登录");
                return;
            }

            // Set only after the login check, so a tap that redirects to login does not block
            // later taps.
            isFollowing = true;
            String str = "&tuid="+ringData.uid;
            HttpRequestUtil.requestAsync("follow", str, new HttpRequestUtil.ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        HttpJsonRes res = new Gson().fromJson(result, HttpJsonRes.class);
                        // Only a result of success changes the views and records the follow
                        // locally. Any other result shows the server's message.
                        if (res.getResult().equals("success")) {
                            ToastUtil.show("关注成功");
                            view.setVisibility(View.GONE);
                            followedLabel.setVisibility(View.VISIBLE);
                            ModMgr.getUserInfoMgr().addFollowing(ringData.uid); // 客户端主动更新
                        } else {
                            ToastUtil.show(res.getMsg());
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    // Reset after both success and parse failure, so the button works again either
                    // way.
                    isFollowing = false;
                }

                @Override
                public void onError(String result, String err) {
                    isFollowing = false;
                    ToastUtil.show("关注失败");
                }
            });

            // Action 19 is logged on every tap that sends a request, before and whatever the
            // server answers.
            String params2 = "&from=" + ringList.getListId() + "&listType=" +
                    ringList.getListType() + "&tuid=" + ringData.uid;
            RingActionLogger.logRingAction(ringData.rid, 19, params2);
        }
    }
}
