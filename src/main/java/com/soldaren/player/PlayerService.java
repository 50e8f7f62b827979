/*
 * Runs ringtone playback as an Android service that links a download cache, two player back ends
 * and the UI observers. A request from playRing, playFromList, playNext or playPrevious goes
 * through setSong, which builds a RingCacheData with buildCacheData and picks the streaming audio
 * player or the system media player. It then either calls play at once or waits in buffering state
 * until download callbacks report enough data. Cache, player, timer and phone callbacks only post
 * messages to mHandler, so their effects on playback run on the handler's thread, and mLock guards
 * those posts and setSong. Each status change goes through setPlayStatus, which tells EventCenter
 * observers and rebuilds the ongoing notification; that notification's buttons come back through
 * onStartCommand.
 */
package com.soldaren.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingCacheData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.Logger;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.listener.CacheListener;
import com.soldaren.incallhh.R;
import com.soldaren.mod.list.RingDataList;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ringtone.activity.WelcomeActivity;
import com.soldaren.service.MediaBtnReceiver;
import com.soldaren.util.DownloadManager;
import com.soldaren.util.FileUtils;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.NumberParser;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.AppConfig;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Service: 实现播放器service
 */
public class PlayerService extends Service
		implements CacheListener, PlayerBase.PlayerEventListener {

	/**
	 * Player length in milliseconds, read when play succeeds; the buffer checks divide by it to
	 * turn a playback position into a byte offset within totalSize.
	 */
	private int mDuration; // 歌曲时长
	private int mBitrate;  // 歌曲比特率
	/**
	 * Holds one of the STATUS_ constants. Only onCreate and setPlayStatus write it, and
	 * setPlayStatus compares the old and new values to decide whether observers are told.
	 */
	private int mPlayStatus;

	private IBinder mBinder = new LocalBinder();

	private boolean mPlaybackActive = false;    // 当前有歌在播放(可以是暂停)
	/**
	 * Set by setSong when isReadyToPlay is false; the download progress and finish handlers call
	 * play once and then clear it.
	 */
	private boolean mPendingStart;      // 等待缓存好后开始播放
	private boolean mBuffering = false;         // 是否正在缓冲
	/**
	 * When true, a play failure is final instead of switching format. Only playFromListAsRetry
	 * sets it; every other entry point clears it before setSong.
	 */
	private boolean mNoFormatRetry;     // 如果歌曲播不了，不尝试更换格式
	/**
	 * Set by buildCacheData when the ring plays from an existing local file. Such a source never
	 * triggers a format retry, and the system player branch of play keeps the file on failure.
	 */
	private boolean mLocalSource;         // 当前正在播放本地资源
	/**
	 * Last error code passed to onCacheProgress; setPlayStatus checks it on every status change.
	 */
	public int mErrorCode = 0;
	private boolean mCallIn = false;            // 当前是否有电话打入
	/**
	 * Records that a call paused or deferred playback, so MSG_CALL_IDLE restarts it; stopPlayback
	 * clears it so a stopped song stays stopped.
	 */
	private boolean mResumeAfterCall = false;   // 电话结束后是否应该继续播放
	private static final int NOTIFICATION_ID = 2001;
	/**
	 * Static, so it is shared by every instance; while it is true, playNext and playPrevious stop
	 * the current song without choosing another.
	 */
	private static boolean sPlayLocked;
	/**
	 * bitrate * seconds / 8 turns seconds of audio into bytes: at 128000 bit/s, 5 s is 80000 bytes
	 * and the 10 s of PLAY_BUFFER_SECONDS is 160000 bytes. Playback pauses below the low mark and
	 * resumes only above the higher one, so it does not flip on every tick.
	 */
	private static final int LOW_BUFFER_SECONDS = 5;
	private static final int PLAY_BUFFER_SECONDS = 10;

	/**
	 * Actions carried by the notification buttons' PendingIntents and matched in onStartCommand.
	 */
	private static final String ACTION_TOGGLE_PLAY_PAUSE = "com.soldaren.ringtone.PlayerService.togglePlayPause";
	private static final String ACTION_TOGGLE_NEXT = "com.soldaren.ringtone.PlayerService.toggleNext";

	private AudioManager mAudioManager;
	private AudioFocusListener mAudioFocusListener;

	/**
	 * Static flag that AudioFocusListener sets when a focus loss paused a song that was playing.
	 */
	private static boolean sResumeOnFocus;

	private TelephonyManager mTelephonyManager;
	private PhoneCallListener mPhoneStateListener = null;

	/**
	 * Posts MSG_PROGRESS_TICK once a second while playing; each pause or stop path cancels it and
	 * nulls it, and play and resume create a new one.
	 */
	private Timer mProgressTimer;
	private final Object mLock = new Object();
	private NotificationManager mNotificationManager = null;
	private DownloadManager mCacheManager;
	/**
	 * Either PlayerManager's streaming audio player or its system media player; setSong and play
	 * both reselect it for each song.
	 */
	private PlayerBase mPlayer;

	private PlayMode mPlayMode = PlayMode.circle;

	/**
	 * Static list and ring state outlive a service instance; onCreate and onDestroy clear
	 * currentCache but leave currentList and currentRing.
	 */
	private static DDList currentList;
	/**
	 * Index into currentList of the loaded song; resetPlayer sets it back to -1.
	 */
	private int mPlayIndex = -1;

	private static RingData currentRing;
	private static RingCacheData currentCache;

	/**
	 * Format requested from the cache manager. buildCacheData replaces it with the format actually
	 * returned, and play flips it between mp3 and aac before a retry.
	 */
	private String mCurFormat = "";

	// 播放状态
	public static final int STATUS_BUFFERING = 1;
	public static final int STATUS_PLAYING = 2;
	public static final int STATUS_PAUSED = 3;
	public static final int STATUS_FAILED = 4;
	public static final int STATUS_STOPPED = 5;
	public static final int STATUS_ERROR = 6;

	private static final String TAG = "PlayerService";

	public static final int DEFAULT_TIMEOUT_MS = 4000;
	public static final String ACTION_EXIT_APP = "com.soldaren.ringtone.exitapp";

	/**
	 * circle steps through the list with wrap-around, one_circle keeps the same index so next and
	 * previous restart the current song, and random picks an index from the whole list.
	 */
	public enum PlayMode {
		circle,
		one_circle,
		random,
	}

	public PlayerService() {
		Logger.debug(TAG, "PlayerService constructor.");
	}

	// 电话状态变化时通知handler暂停或恢复播放
	private class PhoneCallListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			// Offhook and ringing both post MSG_CALL_START, so a ringing call that is then
			// answered posts it twice. The second message finds status PAUSED rather than PLAYING
			// and changes nothing.
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					synchronized (mLock) {
						if (mHandler != null) {
							mHandler.sendEmptyMessage(MSG_CALL_IDLE);
						}
					}
					break;

				case TelephonyManager.CALL_STATE_OFFHOOK:
				case TelephonyManager.CALL_STATE_RINGING:
					synchronized (mLock) {
						if (mHandler != null) {
							mHandler.sendEmptyMessage(MSG_CALL_START);
						}
					}
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Returned from onBind so clients in the same process can call the service's public methods
	 * directly.
	 */
	public class LocalBinder extends Binder {
		public PlayerService getService() {
			Logger.debug(TAG, "Service: getService finished!");
			return PlayerService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.debug(TAG, "Service: PlayerService onBind Finished!");
		return mBinder;
	}

	// 下载以及播放状态，以及handler处理的一些消息
	private static final int MSG_DOWNLOAD_START = 3001;
	private static final int MSG_DOWNLOAD_PROGRESS = 3002;
	private static final int MSG_DOWNLOAD_FINISH = 3003;
	private static final int MSG_CACHE_UPDATE = 3004;
	private static final int MSG_CACHE_STATE = 3005;
	private static final int MSG_PROGRESS_TICK = 3100;
	private static final int MSG_PLAY_COMPLETE = 3101;
	private static final int MSG_RETRY_PLAY = 3200;
	private static final int MSG_CALL_IDLE = 3201;
	private static final int MSG_CALL_START = 3202;

	/**
	 * Carries the cache and error code from onCacheProgress to the handler; the handler reads only
	 * the cache.
	 */
	private class CacheMessage {
		public RingCacheData cache;
		public int errorCode;
	}

	/**
	 * Built on the main thread, where Android constructs services, so every case below runs on the
	 * main looper, one message at a time.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_PROGRESS_TICK: {
					if (currentCache == null) {
						return;
					}
					int position = mPlayer.getCurrentPosition();
					// 无法计算缓冲量时视为缓冲充足
					int bufferedBytes = 1234567890;
					// With a known size and a partial download, played bytes are position /
					// duration of totalSize. For example totalSize 1000000, mDuration 60000 and
					// position 30000 give 500000 played; with downSize 560000 the lead is 60000
					// bytes, under 80000 at 128000 bit/s, so playback pauses.
					if (currentCache.totalSize > 0 && currentCache.downSize < currentCache.totalSize) {
						bufferedBytes = currentCache.downSize
								- (int) ((float) position * currentCache.totalSize / mDuration);
					} else if (currentCache.totalSize < 0) {
						// A negative totalSize means the size is unknown, so played bytes come
						// from the bitrate instead: 128000 * 30000 / 8000 = 480000 bytes at 30 s.
						// A finished download or a totalSize of 0 keeps the initial bufferedBytes
						// value.
						bufferedBytes = currentCache.downSize
								- (int) ((float) currentCache.bitrate * position / 8000.0F);
					}
					// 缓冲数据不足时暂停，等待缓冲
					if (bufferedBytes < currentCache.bitrate * LOW_BUFFER_SECONDS / 8) {
						// pauseForBuffer cancels the timer and reports BUFFERING, so ticks stop
						// until MSG_DOWNLOAD_PROGRESS sees enough data and calls resume.
						pauseForBuffer();
						mBuffering = true;
					}
					break;
				}

				// Posted by onPlayComplete. After the song ends it is marked FAILED, and playNext
				// then picks the next index according to play mode and the lock flag.
				case MSG_PLAY_COMPLETE:
					if (mProgressTimer != null) {
						mProgressTimer.cancel();
						mProgressTimer = null;
					}
					stopPlayback();
					setPlayStatus(STATUS_FAILED);
					playNext(false);
					break;

				// Copies only size, format, url and bitrate from the started download into
				// currentCache; onCacheStarted has already dropped other rids, and this check
				// drops them again.
				case MSG_DOWNLOAD_START: {
					RingCacheData cache = (RingCacheData) msg.obj;
					if (currentCache != null && cache != null && cache.rid == currentCache.rid) {
						currentCache.totalSize = cache.totalSize;
						currentCache.format = cache.format;
						currentCache.url = cache.url;
						currentCache.bitrate = cache.bitrate;
						Logger.debug(TAG, "download_start message: bitrate = " + currentCache.bitrate
								+ ", filesize:" + cache.totalSize);
					}
					break;
				}

				// Progress counts only when rid and format both match, so after a format retry,
				// updates for the old format's file are ignored. The first update that passes
				// isReadyToPlay starts a pending song.
				case MSG_DOWNLOAD_PROGRESS: {
					RingCacheData cache = (RingCacheData) msg.obj;
					if (currentCache != null && cache != null && cache.rid == currentCache.rid
							&& mCurFormat.equals(cache.format)) {
						currentCache.downSize = cache.downSize;
						if (mPendingStart && isReadyToPlay(currentCache)) {
							Logger.debug(TAG, "download_progress message: start play, bitrate = "
									+ currentCache.bitrate);
							Logger.debug(TAG, "Download Enough, Start Play!");
							if (play() == 1) {
								PhoneUtil.logError("play from PlayerService download progress message handler, currentSong is null!");
							}
							mPendingStart = false;
						}
						// Resuming needs a lead above PLAY_BUFFER_SECONDS: at 128000 bit/s that is
						// 160000 bytes, so 700000 downloaded minus 500000 played leaves 200000 and
						// playback resumes.
						if (mBuffering) {
							int downSize;
							float playedBytes;
							if (currentCache.totalSize > 0) {
								downSize = currentCache.downSize;
								playedBytes = (float) mPlayer.getCurrentPosition() * currentCache.totalSize / mDuration;
							} else {
								downSize = currentCache.downSize;
								playedBytes = (float) currentCache.bitrate * mPlayer.getCurrentPosition() / 8000.0F;
							}
							// 缓冲足够后继续播放
							if (downSize - (int) playedBytes > currentCache.bitrate * PLAY_BUFFER_SECONDS / 8) {
								resume();
								mBuffering = false;
							}
						}
					}
					break;
				}

				// Starts a pending song or ends buffering for the current rid without checking
				// byte counts.
				case MSG_DOWNLOAD_FINISH: {
					Logger.debug(TAG, "PlayerService: MESSAGE_DONLOAD_FINISH received!");
					RingCacheData cache = (RingCacheData) msg.obj;
					if (cache == null) {
						return;
					}
					if (currentCache != null && currentCache.rid == cache.rid) {
						if (mPendingStart) {
							if (play() == 1) {
								PhoneUtil.logError("play from PlayerService download finish message handler, currentSong is null!");
							}
							mPendingStart = false;
						}
						if (mBuffering) {
							resume();
							mBuffering = false;
						}
					}
					break;
				}

				// Posted by onCacheFailed for any rid; hands the cache to the cache manager
				// together with this message code.
				case MSG_CACHE_UPDATE: {
					RingCacheData cache = (RingCacheData) msg.obj;
					if (cache != null) {
						mCacheManager.updateSongInfo(cache, msg.what);
					}
					break;
				}

				// Posted by onCacheProgress. Any downloaded size is saved first. The song is
				// stopped only if the reported rid is the one playing, but status becomes ERROR
				// whenever a song is loaded.
				case MSG_CACHE_STATE: {
					CacheMessage cacheMsg = (CacheMessage) msg.obj;
					if (cacheMsg == null) {
						return;
					}
					RingCacheData cache = cacheMsg.cache;
					if (cache == null) {
						return;
					}
					if (cache.downSize > 0) {
						mCacheManager.updateDownloadProgress(cache.downSize, cache.rid);
					}
					if (currentCache == null) {
						return;
					}
					if (cache.rid == currentCache.rid && mPlaybackActive) {
						stopPlayback();
					}
					setPlayStatus(STATUS_ERROR);
					break;
				}

				// Replays the same index with mNoFormatRetry set, using the format that play
				// switched to before posting this.
				case MSG_RETRY_PLAY:
					playFromListAsRetry(currentList, mPlayIndex);
					break;

				// Ends the call state. If a call paused or deferred playback, a paused song
				// resumes and any other status calls play.
				case MSG_CALL_IDLE:
					mCallIn = false;
					if (mResumeAfterCall) {
						mResumeAfterCall = false;
						if (mPlayStatus == STATUS_PAUSED) {
							resume();
						} else if (play() == 1) {
							PhoneUtil.logError("play from PlayerService call idle message handler, currentSong is null!");
						}
					}
					break;

				// Pauses only a playing song. A buffering or pending song is left alone; its later
				// resume or play sees mCallIn and defers itself.
				case MSG_CALL_START:
					mCallIn = true;
					if (mPlayStatus == STATUS_PLAYING) {
						pause();
						mResumeAfterCall = true;
					}
					break;

				default:
					break;
			}
		}
	};

	public static void setPlayLocked(boolean isLocked) {
		sPlayLocked = isLocked;
	}

	/**
	 * 请求音频播放焦点
	 */
	private void requestAudioFocus() {
		// Looks up the AudioManager through the activity's context, so no focus is requested while
		// that activity has no instance. The manager and listener are created once and reused; a
		// refused request is only logged and playback goes on.
		if (RingToneMelnodexActivity.getInstance() != null) {
			if (mAudioManager == null) {
				mAudioManager = (AudioManager) RingToneMelnodexActivity
						.getInstance().getSystemService(Context.AUDIO_SERVICE);
			}
			if (mAudioFocusListener == null) {
				mAudioFocusListener = new AudioFocusListener();
			}
			int resultCode = mAudioManager.requestAudioFocus(
					mAudioFocusListener, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
			if (resultCode != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				Logger.info(TAG, "请求焦点失败. " + resultCode);
			}
		}
	}

	public int getPlayStatus() {
		return mPlayStatus;
	}

	// 获取当前播放列表的id
	public String getCurrentListId() {
		// Returns empty when no song is loaded, even if a list is still set.
		if (currentList == null || currentCache == null) {
			return "";
		}
		return currentList.getListId();
	}

	public RingData getCurrentRing() {
		return currentRing;
	}

	public RingCacheData getCurrentCache() {
		return currentCache;
	}

	public DDList getCurrentList() {
		return currentList;
	}

	/**
	 * Returns -1 whenever no song is loaded, whatever index is stored.
	 */
	public int getPlayIndex() {
		if (currentCache == null) {
			return -1;
		}

		return mPlayIndex;
	}


	/**
	 * 设置播放模式
	 * @param mode 播放模式:顺序，单曲重复，随机
	 */
	public void setPlayMode(PlayMode mode) {
		// Stores the mode and tells observers; the current song keeps playing, and the mode takes
		// effect at the next playNext or playPrevious.
		mPlayMode = mode;
		EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_PLAY_STATUS,
				new EventCenter.ObserverCallback<com.soldaren.listener.PlayerEventListener>() {
					@Override
					public void call() {
						ob.onPlayerEvent(mPlayMode);
					}
				});
	}

	public PlayMode getPlayMode() {
		return mPlayMode;
	}

	/**
	 * 设置当前播放状态
	 * @param status 播放状态
	 */
	public void setPlayStatus(final int status) {
		// Observers hear only real changes, and only while a list is set; the list id and index
		// are copied into finals so the callback reports the values at call time. The notification
		// is rebuilt on every call, even when the status is unchanged.
		if (currentList != null && mPlayStatus != status) {
			final String listId = currentList.getListId();
			final int index = mPlayIndex;

			Logger.debug("RingListAdapter", "playerService, listid:" + listId + ", status:" + status);
			EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_PLAY_STATUS,
					new EventCenter.ObserverCallback<com.soldaren.listener.PlayerEventListener>() {
						@Override
						public void call() {
							ob.onProgressUpdate(listId, index, status);
						}
					});
		}
		mPlayStatus = status;

		updateNotification();

		// The toast appears on every status change after onCacheProgress reported this code, until
		// a different code arrives.
		if (mErrorCode == -12) {
			ToastUtil.showToast(R.string.sdcard_full);
		}
	}

	/**
	 * Failures while posting the notification are reported to analytics and swallowed, so a status
	 * change never throws from here.
	 */
	private void updateNotification() {
		try {
			mNotificationManager.notify(NOTIFICATION_ID, buildNotification());
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(RingDDApp.getContext(), e);
		}
	}

	/**
	 * The notification body opens the welcome activity, play/pause and next come back to this
	 * service through onStartCommand, and exit goes out as a broadcast. The two service
	 * PendingIntents share request code 0 but differ in action, so Android keeps them apart.
	 */
	private Notification buildNotification() {
		Intent resultIntent = new Intent(Intent.ACTION_MAIN);
		resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resultIntent.setClass(this, WelcomeActivity.class);

		PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
				NOTIFICATION_ID, resultIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Intent togglePlayPause = new Intent(ACTION_TOGGLE_PLAY_PAUSE);
		ComponentName thisService = new ComponentName(this, PlayerService.class);
		togglePlayPause.setComponent(thisService);
		PendingIntent pendingIntentPlayPause = PendingIntent.getService(
				this,
				0,
				togglePlayPause,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Intent exitapp = new Intent(ACTION_EXIT_APP);
		PendingIntent pendingIntentExitapp = PendingIntent.getBroadcast(getApplicationContext(), 0, exitapp,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Intent nextapp = new Intent(ACTION_TOGGLE_NEXT);
		nextapp.setComponent(thisService);
		PendingIntent pendingIntentNextapp = PendingIntent.getService(
				this,
				0,
				nextapp,
				PendingIntent.FLAG_UPDATE_CURRENT);

		int tickerIconId = R.drawable.melnodex_icon;
		int titleId = R.string.start_notification;
		int messageId = com.umeng.R.string.app_name;

		String message = this.getResources().getString(titleId);
		String title = this.getResources().getString(messageId);

		// Falls back to string resources while no song is loaded.
		if (PlayerService.currentCache != null) {
			message = PlayerService.currentCache.name + " - "
					+ PlayerService.currentCache.artist;
		}

		PendingIntent mPendingIntent = resultPendingIntent;

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this);
		mBuilder.setSmallIcon(tickerIconId);
		mBuilder.setContentTitle(title);
		mBuilder.setContentText(message);
		mBuilder.setTicker(title);
		mBuilder.setContentIntent(mPendingIntent);
		mBuilder.setOngoing(true);

		// The custom layout with buttons is used only from Honeycomb on; older versions show only
		// the title and text. The play/pause icon follows mPlayStatus, which is why setPlayStatus
		// rebuilds the notification.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			RemoteViews view = null;
			view = new RemoteViews(getPackageName(), R.layout.notif_bar);
			view.setImageViewResource(R.id.notif_icon, R.drawable.melnodex_icon);
			view.setTextViewText(R.id.notif_ring_name, (PlayerService.currentCache != null) ? PlayerService.currentCache.name : title);
			view.setTextViewText(R.id.notif_ring_artist, (PlayerService.currentCache == null) ? this.getResources().getString(R.string.start_notification) : PlayerService.currentCache.artist);
			if (mPlayStatus == PlayerService.STATUS_PLAYING) {
				view.setImageViewResource(R.id.notif_toggle_playpause, R.drawable.btn_notif_pause);
			} else {
				view.setImageViewResource(R.id.notif_toggle_playpause, R.drawable.btn_notif_play);
			}

			view.setOnClickPendingIntent(R.id.notif_toggle_playpause, pendingIntentPlayPause);
			view.setOnClickPendingIntent(R.id.notif_toggle_next, pendingIntentNextapp);
			view.setOnClickPendingIntent(R.id.notif_toggle_exit, pendingIntentExitapp);

			mBuilder.setContent(view);
		}

		return mBuilder.build();
	}

	/**
	 * Registers with the cache manager and the phone listener, and makes this service the event
	 * listener of both players, before any playback can start. Status starts at STOPPED and the
	 * notification is posted once. A missing native decoder library is reported to analytics;
	 * canUseNativeDecoders then sends every song to the system player.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.debug(TAG, "PlayerService onCreate.");

		mCacheManager = DownloadManager.getInstance(getApplicationContext());
		mCacheManager.addListener((CacheListener) this);
		mCacheManager.setPlayerService(this);

		mPhoneStateListener = new PhoneCallListener();
		mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		PlayerManager.getInstance().getMediaPlayer().setEventListener(this);
		PlayerManager.getInstance().getAudioPlayer().setEventListener(this);

		mPlayStatus = STATUS_STOPPED;
		currentCache = null;

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		updateNotification();

		if (!NativeMP3Decoder.isLibLoaded()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("lib", "mad");
			MobclickAgent.onEvent(this.getApplicationContext(), "LOAD_SO_ERROR", map);
		}

		if (!NativeAACDecoder.isLibLoaded()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("lib","aac");
			MobclickAgent.onEvent(this.getApplicationContext(), "LOAD_SO_ERROR", map);
		}

		Logger.debug(TAG, "Service: PlayerService onCreate Finished!");
	}

	/**
	 * Priority Integer.MAX_VALUE asks to receive the ordered media button broadcast ahead of other
	 * receivers; the receiver object is a static field of the activity class.
	 */
	private  void registerMediaButtonReceiver() {
		IntentFilter intentFilter  = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
		intentFilter.setPriority(Integer.MAX_VALUE);
		intentFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
		registerReceiver(RingToneMelnodexActivity.mediaBtnReceiver, intentFilter);
		MediaBtnReceiver.setMediaButtonRegistered(RingDDApp.getContext(), true);
	}

	/**
	 * Tears down in order: stop playback, stop phone events, release the players and remove the
	 * notification, then drop queued handler messages under mLock so no tick, cache or call
	 * message runs against released players.
	 */
	@Override
	public void onDestroy() {
		Logger.debug(TAG, "PlayerService onDestroy.");

		if (mPlaybackActive) {
			stopPlayback();
		}

		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		mPhoneStateListener = null;

		PlayerManager.getInstance().release();

		mNotificationManager.cancel(NOTIFICATION_ID);
		mNotificationManager = null;

		stopSelf();

		currentCache = null;

		synchronized (mLock) {
			mHandler.removeCallbacksAndMessages(null);
			Logger.debug(TAG, "ServiceOnDestroy: mHandler = null!");
		}
		DownloadManager.getInstance(getApplicationContext()).release();
		stopForeground(true);

		Logger.debug(TAG, "Service: onDestroy Finished!");
		super.onDestroy();
	}

	/**
	 * Each start moves the service back to the foreground with a fresh notification; if that
	 * fails, it is reported and the command is still handled. Play/pause pauses a playing song,
	 * resumes a paused one and otherwise calls play; without a loaded song the buttons do nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.debug(TAG, "PlayerService onStartCommand.");

		try {
			this.startForeground(NOTIFICATION_ID, buildNotification());
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(RingDDApp.getContext(), e);
		}
		
		if (intent != null) {
			final String action = intent.getAction();
			if (action != null
					&& action.equals(ACTION_TOGGLE_PLAY_PAUSE)) {
				if (currentCache != null) {
					if (mPlayStatus == STATUS_PLAYING) {
						pause();
						MobclickAgent.onEvent(this, "CONTINUOUS_PLAY_PAUSE_IN_NOTIF");
					} else if (mPlayStatus == STATUS_PAUSED) {
						resume();
						MobclickAgent.onEvent(this, "CONTINUOUS_PLAY_RESUME_IN_NOTIF");
					} else {
						if (play() == 1) {
							Logger.debug(TAG, "fuck, current song is full from notification bar");
							PhoneUtil.logError("play from notification bar. currentSong is null!");
						}
						MobclickAgent.onEvent(this, "CONTINUOUS_PLAY_PLAY_IN_NOTIF");
					}
				}
            } else if (action != null && action.equals(ACTION_TOGGLE_NEXT)) {
				// Next from the notification stops the song first and passes isContinuous as true,
				// the only caller that does so.
				if (currentCache != null) {
					if (mPlaybackActive) {
						stopPlayback();
					}
					playNext(true);
				}
			}
		}

		Logger.debug(TAG, "Service: onStartCommand Finished!");
        return super.onStartCommand(intent, flags, startId);
    }

	/**
	 * 设置单首歌，用于定铃声时播放铃声或者用户直接点播铃声
	 * @param ring 待播放的铃声
	 * @param id 待播放铃声所在的list id
	 */
	public void playRing(RingData ring, String id) {
		// Wraps the single ring in a new one-item list under the given id, so next and previous
		// only stop it, because the list size is 1.
		RingDataList playList = new RingDataList(id);
		playList.addRing(ring);
		mNoFormatRetry = false;
		setSong(playList, 0, false);
	}

	/**
	 * 设置播放列表及歌曲，并开始播放
	 */
	private void setSong(DDList list, int index, boolean isContinuous) {
		// Every song change passes through here. The order matters: stop old playback, tell the
		// old list its song ended with onPlayError, announce onPlayStarted for the new index, then
		// build the cache data.
		mIsContinuous = isContinuous;
		if (list == null) {
			return;
		}

		// A null ring returns without touching the current state, although mIsContinuous has
		// already been updated.
		RingData ring = (RingData) list.get(index);
		if (ring == null) {
			return;
		}

		Logger.debug(TAG, "setSong in, listId:" + list.getListId() + ", index:" + index);
		synchronized (mLock) {
			Logger.debug(TAG, "SetSong: enter, get mLock.");
			if (mPlaybackActive) {
				stopPlayback();
			}

			if (currentList != list) {
				if (currentList != null) {
					// 通知前一个播放列表
					final String pListId = currentList.getListId();
					final int pIndex = mPlayIndex;
					EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_PLAY_STATUS,
							new EventCenter.ObserverCallback<com.soldaren.listener.PlayerEventListener>() {
								@Override
								public void call() {
									ob.onPlayError(pListId, pIndex);
								}
							});
				}

				currentList = list;
			}
			mPlayIndex = index;

			// 发送start播放通知
			final String listId = currentList.getListId();
			final int playIndex = mPlayIndex;
			EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_PLAY_STATUS,
					new EventCenter.ObserverCallback<com.soldaren.listener.PlayerEventListener>() {
						@Override
						public void call() {
							ob.onPlayStarted(listId, playIndex);
						}
					});

			mBuffering = false;
			// Drops a completion message from the previous song that is still queued; left in
			// place, it would skip the new song.
			if (mHandler != null) {
				mHandler.removeMessages(MSG_PLAY_COMPLETE);
			}

			// An exception from buildCacheData is only printed and is treated like a null result,
			// which ends in STATUS_ERROR.
			RingCacheData currentSongData = null;
			try {
				currentSongData = buildCacheData(ring);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (currentSongData == null) {
				setPlayStatus(PlayerService.STATUS_ERROR);
				return;
			}

			currentCache = currentSongData;
			currentRing = ring;

			// Carrier rings that cannot be previewed show a toast and return with currentCache and
			// currentRing already set, but with no player chosen and nothing started. For cmcc
			// this means an empty cid or one that is not 32 characters; for cucc, a cucid with the
			// given prefix.
			if (list.getListId().equals("cmcc_cailing")) { // 设置的是移动彩铃
				if (ring.cid.equals("") || ring.cid.length() != 32) {
					ToastUtil.showToast("该彩铃为移动赠送彩铃，暂时无法试听，可以正常设置为默认彩铃");
					return;
				}
			} else if (list.getListId().equals("cucc_cailing")) { // 设置的是联通彩铃
				if (ring.cucid.startsWith("91789000")) {
					ToastUtil.showToast("该彩铃暂时无法试听, 可以正常设置为默认彩铃");
					return;
				}
			}

			// 选择播放器，如果文件下载完成或者播放本地铃声则使用系统播放器
			if (!isFullyDownloaded(currentCache) && canUseNativeDecoders()) {
				// A partial download with both native decoders loaded uses the streaming audio
				// player. A full download, a local file or a missing decoder uses the system media
				// player, and play repeats the same choice.
				Logger.debug(TAG, "play,铃声没有下载完成，边下边播，用多多播放器");
				mPlayer = PlayerManager.getInstance().getAudioPlayer();
			} else {
				// 下载完成或者播放本地铃声，使用系统播放器
				Logger.debug(TAG, "play,铃声下载完毕或者本地铃声，用系统播放器");
				mPlayer = PlayerManager.getInstance().getMediaPlayer();
			}

			Logger.debug("TAG", "setSong: currentSong rid = " + currentCache.rid);

			// 获取音频焦点
			requestAudioFocus();

			// A ready song starts at once; otherwise status becomes BUFFERING and the download
			// progress or finish handler later calls play.
			if (isReadyToPlay(currentCache)) {
				mPendingStart = false;
				play();
			} else {
				mPendingStart = true;
				setPlayStatus(STATUS_BUFFERING);
			}

			Logger.debug(TAG, "SetSong: leave, release mLock.");
		}
	}

	/**
	 * 设置播放列表，并根据index播放列表中的指定歌曲
	 * @param list 歌曲播放列表
	 * @param index 播放歌曲索引
	 */
	public void playFromList(DDList list, int index) {
		mNoFormatRetry = false;
		setSong(list, index, false);
	}

	private void playFromListAsRetry(DDList list, int index) {
		mNoFormatRetry = true;
		setSong(list, index, false);
	}

	/**
	 * Reads currentCache's sizes: the song is complete only when downSize equals a positive
	 * totalSize, so 0 of 0 bytes is not complete.
	 */
	private boolean isFullyDownloaded(RingCacheData cache) {
		return (currentCache.downSize == currentCache.totalSize && currentCache.totalSize > 0);
	}

	/**
	 * wav needs downSize equal to totalSize. Other formats start once more than 10 s is buffered
	 * while the native decoders are loaded (e.g. more than 160000 bytes at 128000 bit/s), or when
	 * downSize equals totalSize. A bitrate of 0 or less never counts as enough data.
	 */
	private boolean isReadyToPlay(RingCacheData cache) {
		boolean bEnoughData = cache.bitrate > 0 && cache.downSize > cache.bitrate * PLAY_BUFFER_SECONDS / 8 ;
		boolean bFullDownload = (cache.downSize == cache.totalSize);

		if (cache.format.equals("wav")) {
			return bFullDownload;
		}

		if (bEnoughData && canUseNativeDecoders() || bFullDownload) {
			return true;
		}

		return false;
	}

	private boolean canUseNativeDecoders() {
		return NativeAACDecoder.isLibLoaded() && NativeMP3Decoder.isLibLoaded();
	}

	public String getListIdOrEmpty() {
		String listId = "";
		if (currentList != null) {
			listId = currentList.getListId();
		}
		return listId;
	}

	/**
	 * 根据铃声信息，构建RingCacheData对象。该对象包含了该铃声的cachepath, url等信息
	 * @param ring 指定的铃声
	 * @return RingCacheData对象
	 */
	private RingCacheData buildCacheData(RingData ring) {
		// Finds the song's source and format, setting mLocalSource and mCurFormat on the way. A
		// local file gives an entry with both sizes set to the file length and a bitrate of
		// 128000, so it counts as fully downloaded. A missing local file, or a made ring with no
		// local file and no rid, returns null.
		boolean bIsCMCC = false;
		boolean bIsCTCC = false;
		boolean bIsCUCC = false;
		boolean bIsCTCCDiy = false;
		mLocalSource = false;

		if (ring instanceof MakeRingData) {
			Logger.debug(TAG, "制作的铃声");
			RingCacheData song;
			MakeRingData makeRing = (MakeRingData) ring;
			File file = new File(makeRing.localPath);

			if (file.exists()) {
				Logger.debug(TAG, "getRingCacheData, 制作的铃声，本地存在, path:" + makeRing.localPath);
				String format = FileUtils.getExtension(makeRing.localPath);
				int id = NumberParser.parseInt(makeRing.rid, 0);
				mCurFormat = format;
				mLocalSource = true;
				song = new RingCacheData(makeRing.name, makeRing.artist, id, (int) file.length(), (int) file.length(), 128000, format, "");
				song.setPath(makeRing.localPath);
				return song;
			} else {
				if (!makeRing.rid.equals("")) {
					// 制作的铃声，用mp3格式
					mCurFormat = "mp3";
					Logger.debug(TAG, "getRingCacheData, 制作的铃声，用线上资源，format = mp3");
					return mCacheManager.getSong(ring, mCurFormat);
				} else {
					Logger.warn(TAG, "getRingCacheData, 制作的铃声，但本地没有，线上也没有，无法播放");
					return null;
				}
			}
		} else {
			if (!ring.localPath.equals("")) { //本地资源
				File file = new File(ring.localPath);
				RingCacheData song = null;

				if (file.exists()) { //判断本地文件是否存在
					Logger.debug(TAG, "本地资源, localPath:" + ring.localPath);
					String format = FileUtils.getExtension(ring.localPath);
					int id = ring.getRid();
					mCurFormat = format;
					mLocalSource = true;
					song = new RingCacheData(ring.name, ring.artist, id, (int) file.length(), (int) file.length(), 128000, format, "");
					song.setPath(ring.localPath);
					return song;
				} else {
					Logger.warn(TAG, "getRingCacheData, localpath is not null, file does not exist");
					return null;
				}
			} else { // 在线资源
				Logger.debug(TAG, "在线铃声");
				// Checks run in order cid, then ctcid, then cucid, and only the first match sets a
				// flag; a ctcid with the given prefix also selects the wav format below.
				if (!ring.cid.equals("") && ring.hasmedia == 0) { // 移动的彩铃
					bIsCMCC = true;
					Logger.debug(TAG, "SetSong: current ring is cmcc cailing");
				} else if (!ring.ctcid.equals("") && ring.cthasmedia == 0) {
					bIsCTCC = true;
					Logger.debug(TAG, "SetSong: current ring is ctcc cailing");
					if (ring.ctcid.startsWith("81007")) {
						bIsCTCCDiy = true;
						Logger.debug(TAG, "ctcc diy cailing");
					}
				} else if (!ring.cucid.equals("") && ring.cuurl.equals("") && !ring.hasAACUrl()) {
					bIsCUCC = true;
					Logger.debug(TAG, "SetSong: current ring is cucc cailing");
				}
			}
		}

		if (bIsCTCCDiy) {
			mCurFormat = "wav";
		} else if (bIsCMCC || bIsCTCC || bIsCUCC) {
			mCurFormat = "mp3";
		} else {
			// Normal plays follow the configured default but switch when the ring lacks a URL for
			// it. With default aac and no AAC url, it uses mp3 if an MP3 url or cuurl exists; with
			// default mp3 and neither, it uses aac if an AAC url exists. Any other configured
			// value keeps aac.
			if (!mNoFormatRetry) { // 普通方式播放
				// 服务端配置的默认格式，配置错误时当成aac处理
				String fmt = "aac";
				String format = AppConfig.getInstance().getString("dns_media_default_format");
				if (format.equalsIgnoreCase("aac")) {
					fmt = "aac";
					if (!ring.hasAACUrl()) {
						if (ring.hasMP3Url() || !ring.cuurl.equals("")) {
							fmt = "mp3";
						}
					}
				} else if (format.equalsIgnoreCase("mp3")) {
					fmt = "mp3";
					if (!ring.hasMP3Url() && ring.cuurl.equals("")) {
						if (ring.hasAACUrl()) {
							fmt = "aac";
						}
					}
				} else {
					Logger.warn(TAG, "服务端配置了不支持的默认播放格式，只能认为是aac了。wrong fmt:" + format);
				}
				mCurFormat = fmt;
			} else {
				// A retry keeps the format that play chose before posting MSG_RETRY_PLAY.
				Logger.debug(TAG, "getRingCacheData, retry play, 用重试的格式播放，fmt: " + mCurFormat);
			}
		}

		Logger.debug(TAG, "mCurFormat = " + mCurFormat);
		RingCacheData song = mCacheManager.getSong(ring, mCurFormat);
		// The cache manager's format wins over the request, so mCurFormat matches the cached file,
		// and the format check in MSG_DOWNLOAD_PROGRESS compares against it.
		mCurFormat = song.format; //缓存数据里是本地文件的实际格式，可能与请求的格式不同
		Logger.debug(TAG, "return cache data format is:" + mCurFormat);

		return song;
	}

	/**
	 * 重置播放器的状态
	 */
	public void resetPlayer() {
		// Stops and forgets the song but keeps currentList, so getCurrentListId returns empty
		// until a new song is set.
		synchronized (mLock) {
			Logger.debug(TAG, "reset: enter: get mLock.");
			if (mPlaybackActive) {
				stopPlayback();
			}
			currentCache = null;
			mPlayIndex = -1;
			mBuffering = false;
			Logger.debug(TAG, "reset: leave, release mLock.");
		}
	}

	/**
	 * Read under mLock so it does not interleave with setSong or resetPlayer, which replace
	 * currentCache under the same lock.
	 */
	public int getCurrentRid() {
		synchronized (mLock) {
			if (currentCache != null) {
				return currentCache.rid;
			}
		}
		return -1;
	}

	public int getDuration() {
		return mDuration;
	}

	// 当前正在播放歌曲的时间点, 单位ms
	public int getCurrentPosition() {
		if (mPlayer != null) {
			return mPlayer.getCurrentPosition();
		} else {
			return 0;
		}
	}

	/**
	 * 播放当前歌曲
	 * @return 0 成功；1 当前歌曲为空；2 歌曲路径为空；4 播放失败
	 */
	public int play() {
		// Returns 0 during a call, but then only marks the song to start at MSG_CALL_IDLE. On
		// player failure the cached file is deleted, and unless the source is local or this is
		// already a retry, mCurFormat flips (anything but mp3 becomes mp3, mp3 becomes aac) and
		// MSG_RETRY_PLAY replays the index. For example, aac fails, then mp3 is tried, and a
		// second failure sets STATUS_ERROR.
		Logger.debug(TAG, "PlayerService: play!");

		if (mCallIn) {
			// 正在打电话，不允许播放音乐
			mResumeAfterCall = true;
			Logger.error(TAG, "play failed, mCallIn == true");
			return 0;
		}

		if (currentCache == null) {
			PhoneUtil.logError("currentSong is null when Play!");
			Logger.error(TAG, "play failed, currentSong == null");
			return 1;
		}

		if (currentCache.getSongPath() == null) {
			PhoneUtil.logError("currentSong.getSongPath is null when Play!");
			Logger.error(TAG, "play failed, currentSong.getSongPath() == null");
			return 2;
		}

		boolean isFull = isFullyDownloaded(currentCache);
		if (!isFull && canUseNativeDecoders()) {
			Logger.info(TAG, "在线铃声播放");
			mPlayer = PlayerManager.getInstance().getAudioPlayer();
			if (mPlayer.play(currentCache.getSongPath()) != 0) {
				Logger.error(TAG, "melnodex player play failed, delete current file");
				FileUtils.deleteFile(currentCache.getSongPath()); // 删除当前缓存
				if (mLocalSource || mNoFormatRetry) {
					Logger.warn(TAG, "melnodex player play failed! final fail!!");
					setPlayStatus(STATUS_ERROR);
				} else {
					// 换一种格式重试
					if (!"mp3".equalsIgnoreCase(mCurFormat)) {
						mCurFormat = "mp3";
					} else {
						mCurFormat = "aac";
					}
					Logger.info(TAG, "play failed, retry format:" + mCurFormat);
					mHandler.sendEmptyMessage(MSG_RETRY_PLAY);
				}
				return 4;
			}
		} else {
			Logger.info(TAG, "本地铃声播放");
			mPlayer = PlayerManager.getInstance().getMediaPlayer();
			if (mPlayer.play(currentCache.getSongPath()) != 0) {
				Logger.error(TAG, "system player play failed!, delete current file");
				if (!mLocalSource) {
					FileUtils.deleteFile(currentCache.getSongPath()); // 删除当前缓存
				}
				if (mLocalSource || mNoFormatRetry) {
					Logger.warn(TAG, "melnodex player play failed! final fail!!");
					setPlayStatus(STATUS_ERROR);
				} else {
					// 换一种格式重试
					if (!"mp3".equalsIgnoreCase(mCurFormat)) {
						mCurFormat = "mp3";
					} else {
						mCurFormat = "aac";
					}
					Logger.info(TAG, "play failed, retry format:" + mCurFormat);
					mHandler.sendEmptyMessage(MSG_RETRY_PLAY);
				}
				return 4;
			}
		}

		// List ids beginning with concern_ring or concern_feeds are folded into one log id.
		String listid = currentList.getListId();
		if (listid.startsWith("concern_ring")) {
			listid = "concern_ring";
		} else if (listid.startsWith("concern_feeds")) {
			listid = "concern_feeds";
		}

		String folder = "";
		// The first matching path substring picks the folder tag; the plain "Music" check comes
		// last so the longer paths that also contain it match first.
		if (listid.equals("local_music_folder")) {
			String path = currentCache.getSongPath();
			if (path.contains("kgmusic/download")) {
				folder = "kugou";
			} else if (path.contains("KuwoMusic/music")) {
				folder = "kuwo";
			} else if (path.contains("netease/cloudmusic/Music")) {
				folder = "netease";
			} else if (path.contains("qqmusic/song")) {
				folder = "qq";
			} else if (path.contains("i音乐/歌曲")) {
				folder = "vivo";
			} else if (path.contains("xiami/audios")) {
				folder = "xiami";
			} else if (path.contains("Music")) {
				folder = "oppo";
			}
		}

		String dplog_extra = "&rid=" + currentCache.rid + "&listid=" + listid +
				"&listtype=" + currentList.getListType().toString();
		if (!StringUtils.isEmpty(folder)) {
			dplog_extra += "&folder=" + folder;
		}
		HttpRequestUtil.sendLogEvent("play_music", "play", dplog_extra);

		// Playback is marked active, and duration and bitrate are read, only after a successful
		// start; the timer first fires after 1 s and then every second.
		mPlaybackActive = true;
		mDuration = mPlayer.getDuration();
		mBitrate = mPlayer.getBitrate();
		Logger.debug(TAG, "PlayerService: play success: duration = " + mDuration + ", bitrate = " + mBitrate);
		mProgressTimer = new Timer();
		mProgressTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (mLock) {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(MSG_PROGRESS_TICK);
					}
				}
			}
		}, 1000, 1000);
		setPlayStatus(STATUS_PLAYING);

		return 0;
	}

	/**
	 * 暂停当前播放的歌曲
	 */
	public boolean pause() {
		// Cancels the timer so buffer checks stop while paused; returns false when no list or
		// player is set.
		if (currentList == null || mPlayer == null) {
			return false;
		}

		mPlayer.pause();

		if (mProgressTimer != null) {
			mProgressTimer.cancel();
			mProgressTimer = null;
		}

		setPlayStatus(STATUS_PAUSED);

		return true;
	}

	/**
	 * Same steps as pause but reports BUFFERING, which neither the call handler (needs PLAYING)
	 * nor the focus-gain path (needs PAUSED) acts on.
	 */
	public boolean pauseForBuffer() {
		if (currentList == null || mPlayer == null) {
			return false;
		}

		mPlayer.pause();

		if (mProgressTimer != null) {
			mProgressTimer.cancel();
			mProgressTimer = null;
		}

		setPlayStatus(STATUS_BUFFERING);

		return true;
	}

	public boolean isPlaybackActive() {
		return mPlaybackActive;
	}

	/**
	 * Returns true in every case. It clears mResumeAfterCall so a stopped song is not restarted
	 * when a call ends.
	 */
	public boolean stopPlayback() {
		if (mPlayer != null) {
			mPlayer.stop();
		}

		if (mProgressTimer != null) {
			mProgressTimer.cancel();
			mProgressTimer = null;
		}

		mPlaybackActive = false;
		mResumeAfterCall = false;

		setPlayStatus(STATUS_STOPPED);

		return true;
	}

	/**
	 * 判断播放服务是否准备好了
	 */
	public boolean isAvailable() {
		return true;
	}

	/**
	 * 继续播放当前播放的歌曲
	 */
	public boolean resume() {
		// During a call it only records the wish to resume and returns true; MSG_CALL_IDLE resumes
		// later.
		if (currentList == null) {
			return false;
		}

		if (mPlayer == null) {
			return false;
		}

		if (mCallIn) {
			mResumeAfterCall = true;
			return true;
		}

		mPlayer.resume();

		mProgressTimer = new Timer();
		mProgressTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (mLock) {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(MSG_PROGRESS_TICK);
					}
				}
			}
		}, 1000, 1000);
		setPlayStatus(STATUS_PLAYING);

		return true;
	}

	/**
	 * setSong sets it from its argument on each call; it is true only for a next pressed in the
	 * notification.
	 */
	boolean mIsContinuous = false;
	public boolean isContinuous() {
		return mIsContinuous;
	}

	/**
	 * 播放上一首歌曲
	 */
	public void playPrevious() {
		// Playback stops even when no switch follows: when switching is not allowed, when locked,
		// or with a list of one. In circle mode index 0 of 5 becomes -1 and wraps to 4.
		if (currentList == null || mPlayer == null) {
			return;
		}

		if (mPlaybackActive) {
			stopPlayback();
		}

		if (!PhoneUtil.isSwitchSongAllowed() || sPlayLocked || currentList.size() <= 1) {
			Logger.debug(TAG, "playPrevious do nothing");
			return;
		}

		switch (mPlayMode) {
			case circle:
				mPlayIndex--;
				if (mPlayIndex < 0) {
					mPlayIndex = currentList.size() - 1;
				}
				break;
			case random:
				mPlayIndex = Math.abs(new Random().nextInt());
				mPlayIndex %= currentList.size();
				break;
			default:
				break;
		}

		Logger.debug(TAG, "play mode:" + mPlayMode + ", playindex:" + mPlayIndex);

		mNoFormatRetry = false;
		setSong(currentList, mPlayIndex, false);
		return;
	}

	/**
	 * 播放下一首歌曲
	 */
	public void playNext(boolean isContinuous) {
		// In circle mode index 4 of 5 gives (4 + 1) % 5 = 0; in one_circle the index stays, so the
		// same song restarts.
		if (currentList == null || mPlayer == null) {
			return;
		}

		if (mPlaybackActive) {
			stopPlayback();
		}

		if (!PhoneUtil.isSwitchSongAllowed() || sPlayLocked || currentList.size() <= 1) {
			Logger.debug(TAG, "playNext do nothing");
			return;
		}

		switch (mPlayMode) {
			case circle:
				mPlayIndex = (mPlayIndex + 1) % currentList.size();
				break;
			case random:
				mPlayIndex = Math.abs(new Random().nextInt());
				mPlayIndex %= currentList.size();
				break;
			default:
				break;
		}

		Logger.debug(TAG, "play mode:" + mPlayMode + ", playindex:" + mPlayIndex);

		mNoFormatRetry = false;
		setSong(currentList, mPlayIndex, isContinuous);
		return;
	}

	// 当前歌曲的下载进度，交给handler处理
	@Override
	public void onCacheAdded(RingCacheData cache) {
		// Filters by rid before posting, so only the loaded song's progress reaches the handler,
		// which also checks the format.
		boolean isPlaySong = true;

		if (currentCache == null || cache == null) {
			isPlaySong = false;
		} else {
			if (cache.rid != currentCache.rid) {
				isPlaySong = false;
			}
		}

		if (!isPlaySong) {
			return;
		}

		synchronized (mLock) {
			if (mHandler != null) {
				Message message = mHandler.obtainMessage(MSG_DOWNLOAD_PROGRESS, cache);
				mHandler.sendMessage(message);
			}
		}
	}

	@Override
	public void onCacheProgress(RingCacheData cacheData, int errorCode) {
		// Stores the error code at once, before the message runs, so the handler's setPlayStatus
		// sees it.
		CacheMessage cacheMsg = new CacheMessage();
		cacheMsg.cache = cacheData;
		cacheMsg.errorCode = errorCode;
		mErrorCode = errorCode;
		synchronized (mLock) {
			if (mHandler != null) {
				Message message = mHandler.obtainMessage(MSG_CACHE_STATE, cacheMsg);
				mHandler.sendMessage(message);
			}
		}
	}

	@Override
	public void onCacheRemoved(RingCacheData cache) {
		// Posts without filtering by rid; the handler drops entries for other songs.
		Logger.debug(TAG,"PlayerService: onDownloadFinish!");
		synchronized (mLock) {
			if (mHandler != null) {
				Message message = mHandler.obtainMessage(MSG_DOWNLOAD_FINISH, cache);
				mHandler.sendMessage(message);
			}
		}
	}

	@Override
	public void onCacheStarted(RingCacheData data) {
		boolean isPlaySong = true;
		if (currentCache == null || data == null) {
			isPlaySong = false;
		} else if (data.rid != currentCache.rid) {
			isPlaySong = false;
		}

		if (!isPlaySong) {
			return;
		}

		synchronized (mLock) {
			if (mHandler != null) {
				Message message = mHandler.obtainMessage(MSG_DOWNLOAD_START, data);
				mHandler.sendMessage(message);
			}
		}
	}

	@Override
	public void onCacheFailed(RingCacheData data) {
		// Forwarded for every rid as MSG_CACHE_UPDATE.
		synchronized (mLock) {
			if (mHandler != null) {
				Message message = mHandler.obtainMessage(MSG_CACHE_UPDATE, data);
				mHandler.sendMessage(message);
			}
		}
	}

	@Override
	public void onPlayComplete(PlayerBase player) {
		// Posts instead of acting directly, so stopping and picking the next song run on the
		// handler's thread like other state changes.
		synchronized (mLock) {
			if (mHandler != null) {
				Message message = mHandler.obtainMessage(MSG_PLAY_COMPLETE, null);
				Logger.debug(TAG,"PlayerService: send MESSAGE_PLAY_COMPLETE");
				mHandler.sendMessage(message);
			}
		}
	}

	// 音频焦点变化时暂停或恢复播放
	private class AudioFocusListener implements
			AudioManager.OnAudioFocusChangeListener {
		@Override
		public void onAudioFocusChange(int focusChange) {
			// On a loss while playback is active, it records whether the song was playing, then
			// pauses. A buffering song also pauses but is not resumed on gain, because the flag
			// stays false. A transient loss that allows ducking matches no case, so playback
			// continues.
			switch (focusChange) {
				case AudioManager.AUDIOFOCUS_GAIN:
				case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
				case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
					// sResumeOnFocus is set only when a focus loss paused a playing song. It is
					// cleared before resuming so one gain resumes at most once.
					if (sResumeOnFocus && mPlayStatus == STATUS_PAUSED) {
						sResumeOnFocus = false;
						resume();
						Logger.debug(TAG, "获得焦点，重新播放");
					}
					break;
				case AudioManager.AUDIOFOCUS_LOSS:
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					if (isPlaybackActive()) {
						Logger.debug(TAG, "失去焦点，暂停");
						sResumeOnFocus = mPlayStatus == STATUS_PLAYING;
						pause();
					}
					break;
			}
		}
	}

	public enum PlayerAction {
		SET_PLAY,
		CANCEL_PLAY,
		STATUS_CHANGE,
	}
}
