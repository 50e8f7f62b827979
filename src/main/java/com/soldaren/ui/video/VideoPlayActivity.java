/*
 * Shows a vertically paged, full-screen list of videos and lets the user apply the video being
 * played as call-show video, ringtone or live wallpaper. The list comes either from the app-wide
 * extra "video_list" or, for the third-party sources, from a single ring built out of intent
 * extras. That is why onCreate must parse it before initViews builds the adapter, and must build
 * the adapter before initPlayPosition scrolls. A snapped page reaches setCurrentPlayItem, which
 * plays it through autoSwitchController and records currentHolder. Applying runs through the
 * permission checks, applyCurrentVideo, a cached file or downloadAndApply, and then setAsCallShow
 * or setLiveWallpaper, chosen by the shared setType.
 */
package com.soldaren.ui.video;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.dalvevik.accessibility.AppContext;
import com.dalvevik.accessibility.ui.FixFailActivity;
import com.dalvevik.accessibility.ui.OneKeyPermissionActivity;
import com.dalvevik.accessibility.utils.AndroidUtils;
import com.liulishuo.filedownloader.FileDownloader;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.Logger;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.core.ModMgr;
import com.soldaren.listener.DDListListener;
import com.soldaren.listener.RetryListener;
import com.soldaren.incallhh.R;
import com.soldaren.mod.list.RingList;
import com.soldaren.permission.PermissionDialog;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.mine.UserMainPageActivity;
import com.soldaren.ui.settings.SettingActivity;
import com.soldaren.ui.utils.CallShowDialog;
import com.soldaren.ui.utils.PermissionExplainDialog;
import com.soldaren.ui.utils.VideoPermissionDialog;
import com.soldaren.ui.video.adapter.VideoPlayAdapter;
import com.soldaren.ui.video.callshow.CallShowManager;
import com.soldaren.ui.video.permission.PermissionManager;
import com.soldaren.ui.video.permission.PermissionRequestActivity;
import com.soldaren.ui.video.permission.PermissionUtils;
import com.soldaren.ui.video.permission.VivoPermissionUtil;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.CallShowCounter;
import com.soldaren.util.FileUtils;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.PlayerServiceHolder;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.RingActionLogger;
import com.soldaren.util.RingtoneSetter;
import com.soldaren.util.RomUtil;
import com.soldaren.util.AppConfig;
import com.soldaren.util.SocialShareUtils;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.StringUtils;
import com.soldaren.util.SystemRingtoneUtils;
import com.soldaren.util.PermissionUtil;
import com.soldaren.util.WallpaperSuccessDialog;
import com.soldaren.util.widget.CustomDialog;
import com.soldaren.util.widget.ToastUtil;
import com.soldaren.wallpaper.LiveWallpaperService;
import com.soldaren.wallpaper.camera.WallpaperUtil;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.Permission;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SwipeBackActivity lets a swipe close the screen. The code turns this off while the progress
 * overlay is visible or preview mode is on.
 */
public class VideoPlayActivity extends SwipeBackActivity {
	private static final String LOG_TAG = "VideoPlayActivity" ;
	private final int DEFAULT_ITEM_TYPE = 1;
	private final int NO_ITEM_TYPE = 0;
	/**
	 * Stored as lastPlayedPosition when an ad page is selected. It differs from the initial -1 and
	 * from every in-range data index, so returning to the same video afterwards plays it again.
	 */
	private final int NO_ITEM_POSITION = -2;
	/**
	 * Read from the "from" extra and defaulted to "unknow" when that extra is absent. It picks the
	 * adapter mode, marks third-party launches and is sent with every logged action.
	 */
	private String fromSource = "unknow";
	/**
	 * 0 makes applyCurrentVideo set a call-show video and anything else sets a live wallpaper. It
	 * starts from the "set_type" extra for third-party launches and is then overwritten by
	 * checkWallpaperPermission (0) or setAsWallpaper (1).
	 */
	private int setType = 0;
	public static final int REQUEST_PERMISSION_PAGE = 1; // 权限申请页面
	public static final int REQUEST_ONE_KEY_PERMISSION = 2;	// 一键开启权限页面
	public static final int REQUEST_FIX_FAIL = 3;	// 修复失败页面
	public static final int REQUEST_CALL_PERMISSION = 4;	// 设为默认拨号
	/**
	 * finish returns this result code, with "select_pos", for ordinary lists, and also for
	 * favorites lists once at least one favorite was removed.
	 */
	public static final int RESULT_CHANGED = 6;

	/**
	 * Data index of the video last started. It goes back to the caller as "select_pos" and stays
	 * -1 if nothing played.
	 */
	private int playingPosition = -1;
	/**
	 * Guards setCurrentPlayItem against starting the same data index twice in a row.
	 */
	private int lastPlayedPosition = -1;
	private boolean fromUserPage = false;
	private boolean flagAwaitingResult = false;
	/**
	 * Time of the last accepted unfavorite tap, used for a 200 ms debounce.
	 */
	private long lastFavClickTime = 0;

	private DDList playList;
	/**
	 * Rings unfavorited while browsing the user's favorites list. finish removes them all from the
	 * list at once, so the open pages keep their positions until the screen closes.
	 */
	private List<RingData> favoriteRemovedList = new ArrayList<>();

	private RecyclerView recyclerView;
	private VideoPlayAdapter videoAdapter;
	/**
	 * Holder of the video last started. getCurrentVideoBean reads its data index, so applying
	 * always targets this video, even while an ad page is on screen.
	 */
	private VideoPlayAdapter.VideoViewHolder currentHolder;
	private FrameLayout progressView;
	private TextView progressText;
	private AnimationDrawable loadingAnimation;
	private CallShowMenu menuDialog;
	private CommentController playbackController;
	private VideoPlayAdapter.AdViewHolder adHolder;
	private PollingHandler autoSwitchHandler;
	private VideoPlayer autoSwitchController;
	private boolean autoSwitchTipShown;
	private CallShowDialog tipDialog;
	private VideoPermissionDialog callShowTipDialog;
	/**
	 * Counts started videos. Its isAdDue result is passed to the adapter, and onDestroy saves it
	 * and drops it.
	 */
	private PlayCounter callShowHelper;
	private VideoDownloader videoDownloader;
	private DownloadProgressListener downloadListener;
	/**
	 * The one download in flight for applying a video. A new download pauses the previous one
	 * first.
	 */
	private com.liulishuo.filedownloader.BaseDownloadTask downloadTask;
	private WallpaperSuccessDialog wallpaperTipDialog;
	private AlertDialog systemDialog;

	/**
	 * Receives list-data events for every list. It acts only when the event's list id matches
	 * playList.
	 */
	private DDListListener dataListener = new DDListListener() {
		@Override
		public void onDDListLoaded(DDList list, int code) {
			if(list == null || playList == null || !list.getListId().equals(playList.getListId())) {
				return;
			}
			Logger.d(LOG_TAG, "onDataUpdate in, id:" + playList.getListId());
			// Code 0 refreshes the whole adapter, and codes 1, 2 and 4 show a failure toast. Any
			// other code, such as 3, is ignored.
			switch (code) {
				case 0: {
					if (videoAdapter != null) {
						videoAdapter.notifyDataSetChanged();
					}
				}
				break;
				case 1:
				case 2:
				case 4:
					ToastUtil.show("获取失败");
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		AppContext.getInstance().init();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.duoshow_colorPrimary));
		}
		setContentView(R.layout.activity_video_play);
		// Created before parseIntentData so that initViews can ask it whether an ad is due.
		callShowHelper = new PlayCounter(this);
		// Registered before the early return. onDestroy unregisters without checking, so the pair
		// stays matched even when parsing fails and the screen finishes at once.
		EventCenter.getInstance().register(ObserverType.OBSERVER_LIST_DATA, dataListener);
		// On false, finish() has already been called and the views, player and controllers stay
		// null. finish and onDestroy null-check the fields that may still be unset.
		if (!parseIntentData()) {
			return;
		}
		autoSwitchController = new VideoPlayer(this);
		autoSwitchController.setFrom(fromSource);
		autoSwitchTipShown = PrefsUtils.getBoolean(this, "showed_auto_switch_tip", false);
		// The play-end and play-error callbacks are attached only if auto-switching is on at
		// creation time. Changing the setting later does not add or remove them.
		if (isAutoSwitchEnabled()) {
			autoSwitchController.setListener(new VideoPlayer.PlaybackListener() {
				@Override
				public void onPlayError(int position) {
					autoSwitchTo(true, position);
				}

				@Override
				public void onPlayEnd(int position) {
					autoSwitchTo(false, position);
				}
			});
		}
		playbackController = new CommentController(this);
		initViews();
		initPlayPosition();
	}

	/**
	 * Needs both the remote config flag "auto_switchenable" and the user's own setting.
	 */
	private boolean isAutoSwitchEnabled() {
		return AppConfig.getInstance().getBoolean("auto_switchenable") &&
				SettingActivity.isAutoSwitchEnabled(VideoPlayActivity.this);
	}

	/**
	 * Moves to the next page after a video ends or fails. While the comment panel or the progress
	 * overlay is showing, it stays put: an ended video replays and a failed one is left as is.
	 * Example: with 5 items, position 4 gives nextPos 5, which is not below 5, so nothing scrolls.
	 * The one-time tip is persisted under "showed_auto_switch_tip", so it appears once per
	 * install.
	 */
	private void autoSwitchTo(boolean isError, int position) {
		if ((playbackController != null && playbackController.isShowing()) ||
				progressView.getVisibility() == View.VISIBLE) {
			if (!isError) {
				autoSwitchController.replay();
			}
			return;
		}
		int nextPos = position + 1;
		if (videoAdapter != null && nextPos >= 0 && nextPos < videoAdapter.getItemCount()) {
			recyclerView.smoothScrollToPosition(nextPos);
			if (!autoSwitchTipShown) {
				autoSwitchTipShown = true;
				Toast.makeText(this, R.string.video_auto_switch_tip, Toast.LENGTH_LONG).show();
				PrefsUtils.putBoolean(this, "showed_auto_switch_tip", true);
			}
		}
	}

	/**
	 * "select_pos" is a data index. The adapter converts it to an adapter position, because the
	 * pages can also include ad items. setCurrentPlayItem is posted so that it runs after the
	 * scroll has laid out the holder; findViewHolderForAdapterPosition would otherwise return null
	 * and nothing would play.
	 */
	private void initPlayPosition() {
		Intent intent = getIntent();
		if (intent != null) {
			int pos = intent.getIntExtra("select_pos", 0);
			final int position = videoAdapter.toAdapterPosition(pos);
			Logger.d(LOG_TAG, "position : " + position + " , pos - " + pos);
			recyclerView.scrollToPosition(position);
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					setCurrentPlayItem(position);
				}
			});
		}
	}

	/**
	 * Returns false, after calling finish(), when there is no usable list. For third-party
	 * sources, "list_id" and "rid" must both be non-empty. Otherwise the shared "video_list" extra
	 * must be set.
	 */
	private boolean parseIntentData() {
		int position = 0;
		Intent intent = getIntent();
		if (intent != null) {
			fromUserPage = intent.getBooleanExtra("from_userpage", false);
			position = intent.getIntExtra("select_pos", 0);
			fromSource = intent.getStringExtra("from");
			if (fromSource == null) fromSource = "unknow";
		}
		if (intent != null && isFromThirdParty()) {
			String listId = intent.getStringExtra("list_id");
			String ringid = intent.getStringExtra("rid");
			if (StringUtils.isEmpty(listId) || StringUtils.isEmpty(ringid)) {
				finish();
				return false;
			}
			// These two config flags go into the RingList constructor as they are.
			boolean mute = AppConfig.getInstance().getBoolean("video_watch_filter");
			boolean duration = AppConfig.getInstance().getBoolean("video_duplicate_filter");
			playList = new RingList(ListType.LIST_TYPE.list_call_show_video,
					"call_show_list", true, duration, mute);
			((RingList) playList).setExpireMillis(10 * 60 * 1000L);
			String name = intent.getStringExtra("name");
			String hotsong = intent.getStringExtra("artist");
			int duration2 = intent.getIntExtra("duration", 0);
			String vurl = intent.getStringExtra("vurl");
			double aspect = intent.getDoubleExtra("aspect", 0);
			int score = intent.getIntExtra("score", 0);
			setType = intent.getIntExtra("set_type", 0);
			String uhead = intent.getStringExtra("user_head");
			String mp3Url = intent.getStringExtra("mp3_url");
			RingData data = new RingData();
			data.name = name;
			data.vurl = vurl;
			data.rid = ringid;
			data.duration = duration2;
			data.artist = hotsong;
			data.aspect = aspect;
			data.score = score;
			data.userHead = uhead;
			data.setMp3URL(mp3Url);
			((RingList) playList).addRing(data);
			// The list starts with only the one ring from the intent, so further items are
			// requested right away.
			loadMoreData();
			Map<String, String> map = new HashMap<>(2);
			map.put("from", fromSource);
			map.put("setType", String.valueOf(setType));
			MobclickAgent.onEvent(this, "third_open_video_play", map);
		} else {
			// The list is handed over through an app-wide extra. onDestroy clears that extra
			// again once the screen finishes.
			playList = (DDList) RingDDApp.getInstance().getExtra("video_list");
			if (playList == null) {
				Logger.w(LOG_TAG, "video list is null");
				finish();
				return false;
			}
			// Starting on the last loaded item fetches more at once. Example: with 20 items and
			// select_pos 19, loadMoreData runs before any scroll.
			if (position == playList.size() - 1) {
				loadMoreData();
			}
		}
		return true;
	}

	/**
	 * "ring_tone" and "wpplugin" launches get the single-item list, the CallShowDialog in onResume
	 * and the data-directory check in applyCurrentVideo.
	 */
	private boolean isFromThirdParty() {
		return "ring_tone".equals(fromSource) || "wpplugin".equals(fromSource);
	}

	/**
	 * Called from onResume so that audio from the player service does not play over the videos.
	 */
	private void pausePlayerService() {
		PlayerService playerService = PlayerServiceHolder.getInstance().getPlayerService();
		if (playerService != null && playerService.isPlaybackActive()) {
			playerService.stopPlayback();
		}
	}

	/**
	 * Starts playback for the page at an adapter position. Nothing happens if the position is out
	 * of range or its holder is not laid out yet. A video page stops the ad timer, skips a repeat
	 * of the same data index, plays and counts the video. An ad page starts the timer, clears the
	 * player's ring and resets lastPlayedPosition.
	 */
	private void setCurrentPlayItem(final int position) {
		if (position < 0 || playList == null || position >= videoAdapter.getItemCount()) {
			return;
		}
		RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(position);
		Logger.d(LOG_TAG,"setCurrentPlayItem: " + position + ", vh: " + vh);
		if (vh instanceof VideoPlayAdapter.VideoViewHolder) {
			stopAutoSwitchTimer();
			VideoPlayAdapter.VideoViewHolder videoHolder = (VideoPlayAdapter.VideoViewHolder) vh;
			int realPos = videoHolder.getDataIndex();
			// Both the posted call in initPlayPosition and a page-selected callback can arrive for
			// the same page. Comparing data indices drops the second one.
			if (realPos == lastPlayedPosition) {
				// 重复触发了按页面位置播放的逻辑，去除第二次触发。
				return;
			}
			playingPosition = realPos;
			lastPlayedPosition = realPos;
			// realPos is a data index into playList, not an adapter position, because ad pages
			// shift adapter positions.
			RingData data = (RingData) playList.get(realPos);
			currentHolder = videoHolder;
			if(data != null) {
				autoSwitchController.play(data, videoHolder);
				if (callShowHelper != null) {
					callShowHelper.increment();
				}
			}
		} else if (vh instanceof VideoPlayAdapter.AdViewHolder) {
			adHolder = (VideoPlayAdapter.AdViewHolder) vh;
			startAutoSwitchTimer();
			autoSwitchController.clearRing();
			lastPlayedPosition = NO_ITEM_POSITION;
		}
	}

	/**
	 * Only works when auto-switching is enabled. The handler is created once and restarted for
	 * each ad page. On timeout it advances from the ad holder's position through autoSwitchTo, so
	 * an open comment panel or a visible progress overlay still blocks the move.
	 */
	private void startAutoSwitchTimer() {
		if (!isAutoSwitchEnabled()) {
			return;
		}
		if (autoSwitchHandler == null) {
			autoSwitchHandler = new PollingHandler(new PollingHandler.TimeoutListener() {
				@Override
				public void onTimeout() {
					if (adHolder != null) {
						int currentPosition = adHolder.getPosition();
						autoSwitchTo(false, currentPosition);
					}
				}
			});
		}
		autoSwitchHandler.start();
	}

	private void stopAutoSwitchTimer() {
		if (autoSwitchHandler != null) {
			autoSwitchHandler.stop();
		}
	}

	/**
	 * Must run after parseIntentData, because the adapter is built from playList. The loading
	 * animation is kept only if the progress image's drawable is an AnimationDrawable. The adapter
	 * also receives the ad-due flag, the source mode and the starting data index.
	 */
	private void initViews() {
		progressView = (FrameLayout) findViewById(R.id.progress_view);
		progressView.setVisibility(View.GONE);
		ImageView progressImage = (ImageView)findViewById(R.id.download_progress_img);
		Drawable imageDrawable = progressImage.getDrawable();
		if (imageDrawable instanceof AnimationDrawable) {
			loadingAnimation = (AnimationDrawable) imageDrawable;
		}
		progressText = (TextView)findViewById(R.id.download_progress_text);
		int pos = 0;
		Intent intent = getIntent();
		if (intent != null) {
			pos = intent.getIntExtra("select_pos", 0);
		}
		videoAdapter = new VideoPlayAdapter(this, playList,
				callShowHelper != null && callShowHelper.isAdDue(), getAdapterMode(), pos);
		boolean enable = AppConfig.getInstance().getBoolean("video_share_enable");
		videoAdapter.setShowShare(enable);
		recyclerView = (RecyclerView) findViewById(R.id.video_play_rv);
		// With no item animator, the payload updates from notifyItemChanged redraw in place
		// without an animation.
		recyclerView.setItemAnimator(null);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(videoAdapter);
		recyclerView.requestLayout();
		// Snaps to one item at a time, so each video fills a whole page.
		PagerSnapHelper snapHelper = new PagerSnapHelper();
		snapHelper.attachToRecyclerView(recyclerView);
		setAdapterListener();
		TextView keywordView = (TextView)findViewById(R.id.search_key_word);
		keywordView.setVisibility(View.GONE);
		// Search launches show the search key below the status bar. This cast assumes a search
		// list is a RingList.
		if ("search".equals(fromSource)) {
			String key = ((RingList)playList).getKey();
			if (!StringUtils.isEmpty(key)) {
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)keywordView.getLayoutParams();
				int statusBarHeight = AndroidUtils.getStatusBarHeight(this);
				params.topMargin = statusBarHeight;
				keywordView.setText(key);
				keywordView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * "wallpaper" maps to 1, "video_ringtone" to 2 and every other source to 0.
	 */
	private int getAdapterMode() {
		int mode = 0;
		if (fromSource != null) {
			if (fromSource.equals("wallpaper")) {
				mode = 1;
			} else if (fromSource.equals("video_ringtone")) {
				mode = 2;
			}
		}
		return mode;
	}

	/**
	 * A favorites list applies the queued removals and reports RESULT_CHANGED only if there were
	 * any. Every other list, including a null one, reports RESULT_CHANGED with playingPosition as
	 * "select_pos". Playback is stopped before the activity finishes.
	 */
	@Override
	public void finish() {
		Intent res = new Intent();
		if (playList != null && playList.getListType() == ListType.LIST_TYPE.list_user_video_fav) {
			if (!favoriteRemovedList.isEmpty()) {
				((RingList) playList).removeRings(favoriteRemovedList);
				setResult(RESULT_CHANGED, res);
			}
		} else {
			res.putExtra("select_pos", playingPosition);
			setResult(RESULT_CHANGED, res);
		}
		if (autoSwitchController != null) {
			autoSwitchController.stopPlayback();
		}
		super.finish();
	}

	private void setAdapterListener() {
		videoAdapter.setListener(new VideoPlayAdapter.OnVideoActionListener() {
			@Override
			public void onPageSelected(int position) {
				Logger.d(LOG_TAG, "changePlayItem: " + position);
				setCurrentPlayItem(position);
			}

			@Override
			public void onLoadMore() {
				loadMoreData();
			}

			@Override
			public void onUserIconClick(int position) {
				openUserPage(position);
			}

			@Override
			public void onUnlike(final int position) {
				if (playList == null) {
					return;
				}
				// Ignores a tap that comes less than 200 ms after the last accepted one. Example:
				// taps at 1000 ms and 1150 ms are 150 ms apart, so the second is dropped.
				if (lastFavClickTime > 0 && System.currentTimeMillis() - lastFavClickTime < 200) {
					Logger.d(LOG_TAG, "点击收藏太频繁了， duration：" + (System.currentTimeMillis() - lastFavClickTime));
					return;
				}
				lastFavClickTime = System.currentTimeMillis();
				final RingData ring = (RingData) playList.get(position);
				// The removal request goes out only for a logged-in user. On success it decrements
				// the score, updates the stored favorites and refreshes the item with payload 1.
				if (ring != null && ModMgr.getUserInfoMgr().isLogin()) {
					String content = "&rid=" + ring.rid;
					HttpRequestUtil.requestAsync("delvideofavorite", content, new HttpRequestUtil.ResultCallback() {
						@Override
						public void onSuccess(String result) {
							// The response can arrive after the screen has started finishing.
							// Editing the list then would come after finish has already applied
							// favoriteRemovedList.
							if (isFinishing()) {
								return ;
							}
							RingActionLogger.logVideoAction(ring.rid, 1,
									"&from=" + fromSource);
							ring.score--;
							ModMgr.getUserInfoMgr().getUserInfo().delVideoFavorite(ring.rid);
							videoAdapter.notifyItemChanged(position, 1);
							// On the favorites list the ring is only queued here. finish removes
							// it, so the pages stay in place while the user is still browsing.
							if (playList.getListType() == ListType.LIST_TYPE.list_user_video_fav) {
								favoriteRemovedList.add(ring);
							}
						}

						@Override
						public void onError(String errCode, String errorStr) {
						}
					});
				}
			}

			@Override
			public void onLike(final int position) {
			}

			@Override
			public void onCommentClick(int position) {
				playPreview(position);
			}

			@Override
			public void onShareClick(int position) {
				if (playList == null) {
					return;
				}
				if (position < 0 || position >= playList.size()) {
					return;
				}
				RingData data = (RingData) playList.get(position);
				if (data != null) {
					RingActionLogger.logVideoAction(data.rid, 2,
							"&from=" + fromSource);
					SocialShareUtils.getInstance().showWeixinShareBoard(
							VideoPlayActivity.this, data, playList.getListId());
				}
			}

			@Override
			public void onDownloadClick(int position) {
				checkStoragePermissionAndSave(position);
			}

			@Override
			public void onShowClick(View anchor) {
				// The menu is built once and reused. Ringtone goes to setAsRingTone with the
				// system tip, and call show goes through the permission chain in
				// checkWallpaperPermission.
				if (menuDialog == null) {
					menuDialog = new CallShowMenu(VideoPlayActivity.this);
					menuDialog.setListener(new CallShowMenu.CallShowMenuListener() {
						@Override
						public void onRingtoneSelected() {
							setAsRingTone(true);
						}

						@Override
						public void onCallShowSelected() {
							checkWallpaperPermission();
						}
					});
				}
				if (!menuDialog.isShowing()) {
					menuDialog.showAnchoredTo(recyclerView, anchor);
				}
			}

			@Override
			public void onDoubleTapPraise(int position) {
				// A double tap toggles preview mode; it does not send a praise.
				videoAdapter.setPreviewMode(!videoAdapter.isPreviewMode());
			}

			@Override
			public void onBackClick() {
				finish();
			}

			@Override
			public void onWallpaperClick() {
				MobclickAgent.onEvent(VideoPlayActivity.this, "call_show_menu_click", "wallpaper");
				setAsWallpaper();
			}

			@Override
			public void onDetailClick(int position) {

			}

			@Override
			public void onPreviewModeChanged(boolean preview) {
				if (preview) {
					MobclickAgent.onEvent(VideoPlayActivity.this, "call_show_preview");
				}
				// Swipe-back is off during preview so that swipe gestures in preview cannot close
				// the screen.
				setSwipeBackEnable(!preview);
			}

			@Override
			public void onScrolled(RecyclerView rv, int dx, int dy) {
			}

			@Override
			public void onCategoryChanged(final int pos, final String cate) {
				if (pos < 0 || pos >= playList.size()) {
					return;
				}
				final RingData data = (RingData) playList.get(pos);
				if (data != null) {
					// An unchanged category sends no request. On failure the item is refreshed
					// with payload 2 while data.cate still holds the old value.
					if (cate.equals(data.cate)) {
						return;
					}
					// 设置新的标签
					String content = "&cate=" + cate + "&id=" + data.rid;
					HttpRequestUtil.requestAsync("setvideoinfo", content, new HttpRequestUtil.ResultCallback() {
						@Override
						public void onSuccess(String result) {
							ToastUtil.show("标签设置成功");
							data.cate = cate;
						}

						@Override
						public void onError(String errCode, String errorStr) {
							ToastUtil.show("error: " + errorStr);
							videoAdapter.notifyItemChanged(pos, 2);
						}
					});
				}
			}

			@Override
			public void onMoreClick(int position) {

			}

			@Override
			public void onHotOrNewChanged(final int position, final String newOrHot) {
				if (playList == null) {
					return;
				}
				if (position < 0 || position >= playList.size()) {
					return;
				}
				final RingData data = (RingData) playList.get(position);
				if (data != null) {
					// An unchanged value sends no request. "0" is shown as newest and any other
					// value as hottest. On failure the item is refreshed with payload 2.
					if (newOrHot.equals(data.newOrHot)) {
						return;
					}
					// 将视频设置为新鲜或热门
					String content = "&listid=" + newOrHot + "&id=" + data.rid;
					HttpRequestUtil.requestAsync("pickring", content, new HttpRequestUtil.ResultCallback() {
						@Override
						public void onSuccess(String result) {
							ToastUtil.show("设置为" + (newOrHot.equals("0") ? "最新" : "最热"));
							data.newOrHot = newOrHot;
						}

						@Override
						public void onError(String errCode, String errorStr) {
							ToastUtil.show("error: " + errorStr);
							videoAdapter.notifyItemChanged(position, 2);
						}
					});
				}
			}
		});
	}

	/**
	 * Saves right away if storage permission is held. Otherwise the save waits for the grant
	 * callback, and a refusal does nothing.
	 */
	private void checkStoragePermissionAndSave(final int position) {
		if (!com.yanzhenjie.permission.AndPermission.hasPermissions(this, Permission.Group.STORAGE)) {
			PermissionUtil.requestStoragePermission(this, new PermissionUtil.PermissionCallback() {
				@Override
				public void onGranted() {
					saveVideoToLocal(position);
				}

				@Override
				public String getMessage() {
					return "保存视频到相册需要[存储]权限";
				}

				@Override
				public String getDeniedMessage() {
					return "保存视频失败，保存视频需要 [存储] 权限";
				}

				@Override
				public void onRefused() {

				}
			});
			return;
		}
		saveVideoToLocal(position);
	}

	/**
	 * The downloader and its progress callbacks are created once and reused for later saves.
	 * Progress arrives as a fraction, so 0.374 shows as "保存到本地 37%".
	 */
	private void saveVideoToLocal(int position) {
		if (position >= playList.size() || position < 0) {
			return;
		}
		RingData data = (RingData) playList.get(position);
		if (data == null) {
			return;
		}
		if (videoDownloader == null) {
			videoDownloader = new VideoDownloader(this, new VideoDownloader.DownloadListener() {
				@Override
				public void onStart() {
					showDownloadProgress();
					progressText.setText("保存到本地 0%");
				}

				@Override
				public void onProgress(float percent) {
					progressText.setText("保存到本地 " + (int) (percent * 100) + "%");
				}

				@Override
				public void onFail() {
					hideDownloadProgress();
				}

				@Override
				public void onFinish() {
					hideDownloadProgress();
				}
			});
		}
		videoDownloader.saveVideo(data.getRid(), data.getVideoUrl());
	}

	/**
	 * The wallpaper path sets setType to 1 and applies directly, without the call permission
	 * checks that the call-show path runs.
	 */
	private void setAsWallpaper() {
		setType = 1;
		MobclickAgent.onEvent(this, "set_video_wallpaper");
		applyCurrentVideo();
	}

	/**
	 * Acts on the current video, not on a page position. With showTip true, SystemRingtoneUtils
	 * sets the ringtone. With false, RingtoneSetter does it, which is how setAsCallShow sets the
	 * ringtone alongside the video.
	 */
	private void setAsRingTone(boolean showTip) {
		Logger.d(LOG_TAG, "setRingTone, needTip:" + showTip);
		if (playList == null) {
			return;
		}
		RingData data = getCurrentVideoBean();
		if (data != null) {
			if (showTip) {
				SystemRingtoneUtils.setRingtone(this, data, playList.getListId());
			} else {
				RingtoneSetter.getInstance(RingDDApp.getContext()).setRingTone(this, 1, data,
						playList.getListId(),false);
			}
		}
	}

	/**
	 * Does nothing if the overlay is already visible, so the animation is not restarted. While the
	 * overlay is visible, the back key is swallowed, swipe-back is off and autoSwitchTo does not
	 * scroll.
	 */
	private void showDownloadProgress() {
		if (progressView.getVisibility() == View.GONE) {
			progressView.setVisibility(View.VISIBLE);
			setSwipeBackEnable(false);
			if (loadingAnimation != null && !loadingAnimation.isRunning()) {
				loadingAnimation.start();
			}
		}
	}

	private void hideDownloadProgress() {
		if (loadingAnimation != null && loadingAnimation.isRunning()) {
			loadingAnimation.stop();
		}
		progressView.setVisibility(View.GONE);
		setSwipeBackEnable(true);
	}

	/**
	 * Entry point of the call-show path, so setType becomes 0. On API levels above Lollipop, the
	 * permissions from getRequiredPermissions must all be held before checkCallPermissionAndSet
	 * runs. If they are not, playback pauses behind an explain dialog, and either button resumes
	 * it. Opening requests the permissions at runtime, and a denial opens the settings dialog
	 * listing the denied names. On Lollipop and below, the video is applied directly.
	 */
	private void checkWallpaperPermission() {
		setType = 0;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			if (com.yanzhenjie.permission.AndPermission.hasPermissions(this, getRequiredPermissions())) {
				checkCallPermissionAndSet();
			} else {
				if (autoSwitchController != null) {
					autoSwitchController.pause();
				}
				PermissionExplainDialog dialog = new PermissionExplainDialog(
						this, new PermissionExplainDialog.PermissionDialogListener() {
					@Override
					public void onCancel() {
						if (autoSwitchController != null) {
							autoSwitchController.resume();
						}
					}

					@Override
					public void onOpen() {
						if (autoSwitchController != null) {
							autoSwitchController.resume();
						}
						com.yanzhenjie.permission.AndPermission
								.with(VideoPlayActivity.this)
								.runtime()
								.permission(getRequiredPermissions())
								.onGranted(new com.yanzhenjie.permission.Action<List<String>>() {
									@Override
									public void onAction(List<String> permissions) {
										checkCallPermissionAndSet();
									}
								})
								.onDenied(new com.yanzhenjie.permission.Action<List<String>>() {
									@Override
									public void onAction(List<String> permissions) {
										StringBuilder dialogMessage = new StringBuilder();
										List<String> permissionNameList = Permission.transformText(VideoPlayActivity.this, permissions);
										for (String permissionName : permissionNameList) {
											dialogMessage.append(" [" + permissionName + "] ");
										}
										showPermissionSettingDialog(dialogMessage.toString());
									}
								}).start();
					}
				});
				dialog.show();
			}
			return;
		}

		applyCurrentVideo();
	}

	private void checkCallPermissionAndSet() {
		// On vivo devices from API 24 to 28, CALL_PHONE is checked through VivoPermissionUtil. If
		// it is not granted, the flow stops at the settings dialog.
		if (RomUtil.isVivo() && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
			VivoPermissionUtil permissionUtil = VivoPermissionUtil.getInstance();
			if (permissionUtil.checkPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				showPermissionSettingDialog("[拨打电话]");
				return;
			}
		}
		// Opens the one-key permission page only when accessibility is not enabled and the fix tip
		// has not been shown. onActivityResult continues under REQUEST_ONE_KEY_PERMISSION.
		if (!PermissionManager.getInstance().checkAccessibility() && !PermissionManager.getInstance().isFixTipShown()) {
			Intent intent = new Intent(this, OneKeyPermissionActivity.class);
			startActivityForResult(intent, REQUEST_ONE_KEY_PERMISSION);
		} else{
			applyCurrentVideo();
		}
	}

	/**
	 * The positive button opens this app's details page in system settings so the user can grant
	 * the named permissions by hand.
	 */
	private void showPermissionSettingDialog(String permissionMessage) {
		new PermissionDialog.Builder(this)
				.setTitle("权限申请")
				.setMessage("在设置-应用-" + getResources().getString(com.umeng.R.string.app_name)
						+ "-权限中开启" + permissionMessage + "权限，以正常使用" + getResources().getString(com.umeng.R.string.app_name) + "功能")
				.setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
						Uri uri = Uri.fromParts("package", PhoneUtil.getPackageName(), null);
						intent.setData(uri);
						startActivity(intent);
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
	 * The set depends on the API level. Above P it has no READ_PHONE_STATE. From O to P it holds
	 * both READ_PHONE_STATE and ANSWER_PHONE_CALLS. Below O it has no ANSWER_PHONE_CALLS, a
	 * permission that arrived with API 26.
	 */
	private String[] getRequiredPermissions() {
		String[] permissions ;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
			permissions = new String[]{
					Manifest.permission.CALL_PHONE,
					Manifest.permission.READ_CALL_LOG,
					Manifest.permission.ANSWER_PHONE_CALLS,
					Manifest.permission.PROCESS_OUTGOING_CALLS,
					Manifest.permission.RECORD_AUDIO,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_CONTACTS,
					Manifest.permission.READ_CONTACTS
			};
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			permissions = new String[]{
					Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.READ_CALL_LOG, Manifest.permission.ANSWER_PHONE_CALLS,
					Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.RECORD_AUDIO,
					Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS,
			};
		} else {
			permissions = new String[]{
					Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.READ_CALL_LOG,
					Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
					Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS
			};
		}
		return permissions;
	}

	private void requestPermissionPage() {
		Intent intent = new Intent(this, PermissionRequestActivity.class);
		startActivityForResult(intent, REQUEST_PERMISSION_PAGE);
	}

	/**
	 * Applies the current video using one of three sources. A "file" URL is used in place after
	 * its first five characters are cut, so "file:/sdcard/a.mp4" becomes "/sdcard/a.mp4", unless a
	 * third-party launch points it inside the app's data directory. Otherwise it uses a cached
	 * copy named from the URL if PhoneUtil.isFileValid accepts it with vmd5. If not, it deletes
	 * any stale copy and downloads. setType then picks call show or wallpaper.
	 */
	private void applyCurrentVideo() {
		RingData data = getCurrentVideoBean();
		if (data != null) {
			if (!TextUtils.isEmpty(data.vurl) && data.vurl.startsWith("file")) {
				File file = new File(data.vurl.substring(5));
				if (isFromThirdParty() && isInAppDataDir(file)) {
					ToastUtil.show("设置失败");
					return;
				}
				if (setType == 0) {
					setAsCallShow(file);
				} else {
					setLiveWallpaper(file.getPath());
				}
				return;
			}
			String key = PhoneUtil.toFileName(data.getVideoUrl());
			String path = StoragePaths.getDirPath(17) + key + ".mp4";
			if (PhoneUtil.isFileValid(path, data.vmd5)) {
				if (setType == 0) {
					setAsCallShow(new File(path));
				} else {
					setLiveWallpaper(path);
				}
			} else {
				if (FileUtils.exists(path)) {
					FileUtils.delete(path);
				}
				// 下载并设置
				downloadAndApply(data, path);
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix test. The trailing
	 * separator keeps a sibling such as ".../appx/f" from matching ".../app". An IOException
	 * counts as inside, so applyCurrentVideo refuses the file.
	 */
	private boolean isInAppDataDir(File file) {
		try {
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(dataDir);
		} catch (IOException e) {
			return true;
		}
	}

	/**
	 * Pauses any earlier task so that only one download can complete into an apply. All tasks
	 * share one listener instance. setPath's false marks the path as a file, not a directory.
	 * Progress updates are capped in number and spaced for speed sampling. The overlay text
	 * "设置中..." is replaced by percentages as progress arrives.
	 */
	private void downloadAndApply(RingData data, String path) {
		if (downloadTask != null) {
			FileDownloader.getImpl().pause(downloadTask.getId());
		}
		if (downloadListener == null) {
			downloadListener = new DownloadProgressListener(this);
		}
		downloadTask = FileDownloader.getImpl()
				.create(data.getVideoUrl())
				.setPath(path, false)
				.setCallbackProgressTimes(300)
				.setMinIntervalUpdateSpeed(400)
				.setListener(downloadListener);
		downloadTask.start();
		progressText.setText("设置中...");
		showDownloadProgress();
	}

	/**
	 * Runs when the download completes. It rebuilds the cache path the same way applyCurrentVideo
	 * does, so the two must stay in step. It reads the current video at completion time.
	 */
	private void applyDownloadedVideo() {
		RingData data = getCurrentVideoBean();
		if (data != null) {
			String key = PhoneUtil.toFileName(data.getVideoUrl());
			String path = StoragePaths.getDirPath(17) + key + ".mp4";
			if (setType == 0) {
				setAsCallShow(new File(path));
			} else {
				setLiveWallpaper(path);
			}
		}
	}

	private void updateDownloadPercent(int percent) {
		if (progressText != null) {
			progressText.setText(percent + " %");
		}
	}

	/**
	 * Hides the overlay and stores the path under "wp_data". If this app's live wallpaper is not
	 * active, it opens the live wallpaper preview. On vivo, one value of the system setting
	 * "lock_screen_theme_id" is first replaced, or write-settings permission is requested, before
	 * the preview opens. If the wallpaper is already active, it logs action 5 and shows the
	 * success dialog.
	 */
	public void setLiveWallpaper(String sVideoPath) {
		hideDownloadProgress();
		if (StringUtils.isEmpty(sVideoPath)) {
			return;
		}

		// 保存偏好设置
		WallpaperUtil.setWallpaperSetting((Context) this, "wp_data", sVideoPath);

		// 检查当前壁纸状态
		boolean isSet = WallpaperUtil.isLiveWallpaperSet(this, LiveWallpaperService.class.getName());
		if (!isSet) {
			if (com.yanzhenjie.permission.f.RomUtils.isVivo()) {
				try {
					final int value = 18;
					if(Settings.System.getInt(getContentResolver(), "lock_screen_theme_id", 0) == value)
					{
						if (PhoneUtil.isLockScreenSupported(this)) {
							// 锁屏
							Settings.System.putInt(getContentResolver(), "lock_screen_theme_id", 15);
							openWallpaperPicker();
						} else {
							showLockScreenPermissionDialog();
						}
						return;
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			openWallpaperPicker();
		} else {
			RingData data = getCurrentVideoBean();
			if (data != null) {
				RingActionLogger.logVideoAction(data.rid, 5, "&from=" + fromSource);
			}
			onWallpaperSetSuccess();
		}
	}

	/**
	 * Asks for the write-settings permission through AndPermission. A grant writes the setting and
	 * opens the preview. A denial is only logged, and the wallpaper is not opened.
	 */
	private void showLockScreenPermissionDialog() {
		new CustomDialog.AlertDialogBuilder(this)
				.setTitle("权限申请")
				.setMessage("设置 [动态锁屏] 需要 [修改系统设置] 权限")
				.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, int which) {
						dialog.cancel();
						com.yanzhenjie.permission.AndPermission.with(VideoPlayActivity.this)
								.setting()
								.onDenied(new com.yanzhenjie.permission.Action<Void>() {
									@Override
									public void onAction(Void data) {
										Logger.d(LOG_TAG, "onDenied : write settings");
									}
								})
								.onGranted(new com.yanzhenjie.permission.Action<Void>() {
									@Override
									public void onAction(Void data) {
										Logger.d(LOG_TAG, "onGranted : write settings");
										try {
											Settings.System.putInt(getContentResolver(), "lock_screen_theme_id", 15);
										} catch (Exception e) {
											e.printStackTrace();
										}
										openWallpaperPicker();
									}
								}).start();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.create()
				.show();
	}

	private void openWallpaperPicker() {
		WallpaperUtil.openLiveWallpaperPreview(this, getPackageName(), LiveWallpaperService.class.getName());
	}

	/**
	 * Logs success together with the mute state. It does not build a second dialog while one is
	 * showing. Choosing "wp_video_mode_auto" sets the player's aspect handling to auto. Any other
	 * mode turns it off, and closing the dialog turns it back on.
	 */
	private void onWallpaperSetSuccess() {
		MobclickAgent.onEvent(this, "set_wallpaper_service_success", WallpaperUtil.isMuted(this) ? "off" : "on");
		// 显示成功提示
		if (wallpaperTipDialog != null && wallpaperTipDialog.isShowing()) {
			return;
		}
		wallpaperTipDialog = new WallpaperSuccessDialog(this);
		wallpaperTipDialog.setListener(new WallpaperSuccessDialog.WallpaperDialogListener() {
			@Override
			public void onModeChanged(String str) {
				if (autoSwitchController == null) {
					return;
				}
				boolean isAuto = "wp_video_mode_auto".equals(str);
				autoSwitchController.updateAspect(isAuto);
			}

			@Override
			public void onDismissed() {
				autoSwitchController.updateAspect(true);
			}
		});
		wallpaperTipDialog.show();
	}

	/**
	 * Copies the video to a fixed file name, so each new call-show video replaces the previous
	 * one. It then sets the ringtone without a tip and hands the path, aspect and id to
	 * CallShowManager. The toast and the guide run even when no current video is found.
	 */
	private void setAsCallShow(File file) {
		hideDownloadProgress();
		if (file == null) {
			return;
		}
		String callShowPath = StoragePaths.getDirPath(12) + "default_call_show_video.mp4";
		FileUtils.copyFile(file, new File(callShowPath));
		RingData data = getCurrentVideoBean();
		if (data != null) {
			setAsRingTone(false);
			CallShowManager.getInstance().updateVideo(callShowPath, (float) data.aspect, data.rid);
			RingActionLogger.logVideoAction(data.rid, 4, "&from=" + fromSource);
			MobclickAgent.onEvent(this, "call_show_set_success");
		}
		showSetSuccessToast();
		showCallShowGuide();
	}

	/**
	 * CallShowCounter may show its own dialog, and if it does, nothing else appears. Otherwise,
	 * where the device offers a default-dialer change and this app is not yet the default dialer,
	 * a dialog leads to that request under REQUEST_CALL_PERMISSION. The dialog is reused and never
	 * shown twice at once.
	 */
	private void showCallShowGuide() {
		if (CallShowCounter.getInstance().maybeShowCallShowDialog(this)) {
			return;
		}
		if (PermissionUtils.hasDialerChangeActivity(this) && !PermissionUtils.isDefaultDialer(this) &&
				!isFinishing()) {
			if (callShowTipDialog == null) {
				callShowTipDialog = new VideoPermissionDialog(this, new VideoPermissionDialog.ConfirmListener() {
					@Override
					public void onConfirm() {
						PermissionUtils.requestSelfAsDefaultDialer(VideoPlayActivity.this, REQUEST_CALL_PERMISSION);
					}
				});
			}
			if (!callShowTipDialog.isShowing()) {
				callShowTipDialog.show();
			}
		}
	}

	private void showSetSuccessToast() {
		showToast("设置成功");
	}

	private void showToast(String msg) {
		Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Returns null when nothing has played yet or when the holder's data index is outside the
	 * list. Every apply path then does nothing.
	 */
	private RingData getCurrentVideoBean() {
		if (playList != null && currentHolder != null) {
			int readPos = currentHolder.getDataIndex();
			Log.d(LOG_TAG, "getCurrentVideoBean: " + readPos);
			if (readPos >= 0 && readPos < playList.size()) {
				return (RingData) playList.get(readPos);
			}
		}
		return null;
	}

	private void playPreview(final int position) {
		if (playList == null) {
			return;
		}
		if (position >= 0 && position < playList.size()) {
			RingData ring = (RingData) playList.get(position);
			if (ring != null) {
				if (playbackController == null) {
					playbackController = new CommentController(this);
				}
				playbackController.show2(ring);
			}
		}
	}

	/**
	 * Tapping the avatar does nothing when the screen was opened from a user page. Otherwise it
	 * opens the uploader's page with their videos first.
	 */
	private void openUserPage(int position) {
		if (isFromUserPage()) {
			// 如果当前是从个人主页进入，则不再响应做头像点击
			return;
		}
		if (position < 0 || position >= playList.size()) {
			return;
		}
		RingData ring = (RingData) playList.get(position);
		if (ring != null) {
			Intent intent = new Intent(this, UserMainPageActivity.class);
			intent.putExtra("tuid", ring.uid);
			intent.putExtra("video_first", true);
			startActivity(intent);
		}
	}

	private boolean isFromUserPage() {
		return fromUserPage;
	}

	/**
	 * Requests more only while the list reports more data. dataListener refreshes the adapter when
	 * this list's data event arrives with code 0.
	 */
	private void loadMoreData() {
		if (playList != null && playList.hasMoreData()) {
			playList.retrieveData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		pausePlayerService();
		if (playbackController != null) {
			playbackController.enableChoice();
		}
		if (autoSwitchController != null) {
			autoSwitchController.resume();
		}
		// Third-party launches get the CallShowDialog once per activity instance, because
		// tipDialog stays set afterwards. Primary goes through the call-show permission chain, and
		// secondary sets the wallpaper.
		if (isFromThirdParty() && tipDialog == null) {
			tipDialog = new CallShowDialog(this, new CallShowDialog.CallShowListener() {
				@Override
				public void onPrimaryClick() {
					checkWallpaperPermission();
				}

				@Override
				public void onSecondaryClick() {
					setAsWallpaper();
				}
			}, setType);
			tipDialog.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (autoSwitchController != null) {
			autoSwitchController.pause();
		}
		if (playbackController != null) {
			playbackController.disableChoice();
		}
	}

	@Override
	protected void onDestroy() {
		// The shared list extra is cleared only when the screen is really finishing. If the
		// activity is destroyed to be recreated, the new instance can still read "video_list".
		super.onDestroy();
		if (isFinishing()) {
			RingDDApp.getInstance().putExtra("video_list", null);
		}
		EventCenter.getInstance().unregister(ObserverType.OBSERVER_LIST_DATA, dataListener);
		if (playbackController != null) {
			playbackController.unregisterObservers();
		}
		if (autoSwitchController != null) {
			autoSwitchController.release();
		}
		if (videoDownloader != null) {
			videoDownloader.detach();
			videoDownloader = null;
		}
		if (callShowHelper != null) {
			callShowHelper.save(this);
			callShowHelper = null;
		}
		// Removes every pending timeout so that no auto-switch fires after destruction.
		if (autoSwitchHandler != null) {
			autoSwitchHandler.removeCallbacksAndMessages(null);
		}
		// Pausing the task keeps completed from starting an apply for a screen that is gone.
		if (downloadTask != null) {
			FileDownloader.getImpl().pause(downloadTask.getId());
		}
	}

	/**
	 * Back is consumed first by the comment panel and then by a visible progress overlay, which
	 * keeps the screen open during a save or apply. After that it leaves preview mode, and only
	 * then does default handling close the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (playbackController != null && playbackController.handleBackPress()) {
				return true;
			}
			if (progressView.getVisibility() == View.VISIBLE) {
				return true;
			}
			if (videoAdapter != null && videoAdapter.isPreviewMode()) {
				videoAdapter.setPreviewMode(false);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Results come from the permission page (1 applies if this app is the default dialer, 2 enters
	 * preview) and the one-key page (3 applies if accessibility is now on, otherwise it opens the
	 * fix-fail page). The fix-fail page returns 1 to apply. The default-dialer request notifies
	 * the retry observers. Request code 101 counts as success if the live wallpaper service is now
	 * set. Any other result on these apply paths shows "设置失败".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d(LOG_TAG, "onActivityResult: " + requestCode + " , result code: " + resultCode);
		if (requestCode == REQUEST_PERMISSION_PAGE) {
			if (resultCode == 1) {
				if (PermissionUtils.isDefaultDialer(this)) {
					applyCurrentVideo();
				} else {
					ToastUtil.show("设置失败");
				}
			} else if (resultCode == 2) {
				if (videoAdapter != null) {
					videoAdapter.setPreviewMode(true);
				}
			}
		} else if (requestCode == REQUEST_ONE_KEY_PERMISSION) {
			if (resultCode == 3) {
				if (PermissionManager.getInstance().checkAccessibility()) {
					applyCurrentVideo();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && PermissionManager.getInstance().isFixTipShown()) {
						ToastUtil.show("如果来电秀没生效请在，“我的-设置-修复工具”中设置相应权限");
					}
				} else {
					openFixFailPage();
				}
			} else {
				ToastUtil.show("设置失败");
			}
		} else if (requestCode == REQUEST_CALL_PERMISSION) {
			if (PermissionUtils.isDefaultDialer(this)) {
				EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_REPLACE_CALL_APP,
						new EventCenter.ObserverCallback<RetryListener>() {
							@Override
							public void call() {
								observer.onRetry();
							}
						});
			}
		} else if (requestCode == REQUEST_FIX_FAIL) {
			if (resultCode == 1) {
				applyCurrentVideo();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && PermissionManager.getInstance().isFixTipShown()) {
					ToastUtil.show("如果来电秀没生效请在，“我的-设置-修复工具”中设置相应权限");
				}
			} else {
				ToastUtil.show("设置失败");
			}
		} else if(requestCode == 101) {
			if (WallpaperUtil.isWallpaperServiceSet(this, LiveWallpaperService.class.getName())){
				RingData ring = getCurrentVideoBean();
				if (ring != null) {
					RingActionLogger.logVideoAction(ring.rid, 5, "&from=" + fromSource);
				}
				onWallpaperSetSuccess();
			} else {
				MobclickAgent.onEvent(this, "set_wallpaper_service_fail");
			}
		}
	}

	private void openFixFailPage() {
		Intent intent = new Intent(this, FixFailActivity.class);
		startActivityForResult(intent, REQUEST_FIX_FAIL);
	}

	/**
	 * Static, holding the activity only through a WeakReference, so a running download does not
	 * keep a destroyed activity in memory. Each callback does nothing once the activity is gone.
	 */
	private static class DownloadProgressListener extends com.liulishuo.filedownloader.FileDownloadSampleListener {
		private WeakReference<VideoPlayActivity> activityRef;

		private DownloadProgressListener(VideoPlayActivity activity) {
			activityRef = new WeakReference<VideoPlayActivity>(activity);
		}

		@Override
		protected void progress(com.liulishuo.filedownloader.BaseDownloadTask task, int soFar, int total) {
			super.progress(task, soFar, total);
			// A zero total is skipped so that the division cannot produce a meaningless percent.
			if (total == 0) {
				return;
			}
			// Float division keeps the fraction that integer division would cut to 0. Example:
			// 3145728 of 10485760 bytes gives 0.3, shown as 30.
			int percent = (int) ((soFar / (total * 1.0f)) * 100);
			VideoPlayActivity activity = activityRef.get();
			if (activity != null) {
				activity.updateDownloadPercent(percent);
			}
		}

		@Override
		protected void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
			super.error(task, e);
			VideoPlayActivity activity = activityRef.get();
			if (activity != null) {
				activity.hideDownloadProgress();
			}
		}

		@Override
		protected void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
			super.completed(task);
			VideoPlayActivity activity = activityRef.get();
			if (activity != null) {
				// Success continues into applying, and error only hides the overlay.
				activity.applyDownloadedVideo();
			}
		}
	}
}
