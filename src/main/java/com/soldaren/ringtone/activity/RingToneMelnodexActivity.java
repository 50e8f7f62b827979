/*
 * Runs the app's main screen: a bottom RadioGroup drives a four-page ViewPager of fragments, a
 * mini player bar sits above it, and startup work runs here. onCreate initializes shared
 * singletons, builds the views and tab lists, starts and binds PlayerService, posts delayed
 * handler messages for the update check and the music scan, and attaches observers to EventCenter;
 * onDestroy detaches and releases the same pieces. Launch and new intents are parsed through
 * EventCenter and turned into delayed handler messages that open other screens. Player state
 * reaches the bar through playStatusObserver and a 250 ms ProgressUpdateTask timer.
 */
package com.soldaren.ringtone.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.dalvevik.accessibility.AppContext;
import com.soldaren.base.bean.RingCacheData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.Logger;
import com.soldaren.listener.ActionListener;
import com.soldaren.listener.AutoRefreshListener;
import com.soldaren.listener.IndexListener;
import com.soldaren.listener.PlaybackListener;
import com.soldaren.listener.PlayerEventListener;
import com.soldaren.listener.RetryListener;
import com.soldaren.listener.SelectListener;
import com.soldaren.core.ModMgr;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.deamon.KeepLiveConfig;
import com.soldaren.deamon.KeepLiveManager;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.util.WakeUtil;
import com.soldaren.service.MediaBtnReceiver;
import com.soldaren.ui.home.HomepageFrag;
import com.soldaren.ui.home.MusicAlbumActivity;
import com.soldaren.ui.makering.MakeRingActivity;
import com.soldaren.ui.mine.MyRingtoneFrag;
import com.soldaren.ui.search.SearchActivity;
import com.soldaren.ui.settings.QuitAdDialog;
import com.soldaren.ui.settings.SetRingDialog;
import com.soldaren.ui.utils.AlwaysMarqueeTextView;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.ui.utils.MyViewPager;
import com.soldaren.ui.utils.PlayListDialog;
import com.soldaren.ui.utils.PlayModeDialog;
import com.soldaren.ui.utils.ProgressUpdateTask;
import com.soldaren.ui.utils.ResUtils;
import com.soldaren.ui.utils.VideoPermissionDialog;
import com.soldaren.ui.video.DuoVideoFragment;
import com.soldaren.ui.video.callshow.CallShowManager;
import com.soldaren.ui.video.permission.PermissionUtils;
import com.soldaren.util.AdUtils;
import com.soldaren.util.DownloadManager;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.PlayerServiceHolder;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.RingActionLogger;
import com.soldaren.util.RingtoneSetter;
import com.soldaren.util.ScreenUtils;
import com.soldaren.util.AppConfig;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.UpdateDownloadTask;
import com.soldaren.util.cmcc.CailingIdDatabase;
import com.soldaren.util.cmcc.DualSimHelper;
import com.soldaren.util.widget.CircleProgressBar;
import com.soldaren.util.widget.CustomDialog;
import com.soldaren.util.widget.MyRadioButton;
import com.soldaren.util.widget.ToastUtil;
import com.soldaren.util.widget.WebViewActivity;
import com.soldaren.wallpaper.home.WallpaperHomeFragment;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

/**
 * Acts as its own page-change, click and checked-change listener: a swipe checks the radio button
 * at the same index, and a checked button moves the pager, which keeps the tabs and pages in step.
 */
public class RingToneMelnodexActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	private static final String TAG = "RingToneMelnodexActivity";
	// singleton
	private static RingToneMelnodexActivity instance = null;

	/**
	 * Sent by handleIntentAction for a ddapp URI whose action is setring; the message object is a
	 * RingData.
	 */
	private static final int MSG_SET_RING_FROM_SHARE = 1137;

	/**
	 * Handler message codes; each value is distinct, and handleMessage picks the branch by
	 * msg.what.
	 */
	private static final int MSG_SHOW_UPDATE = 1100;
	private static final int MSG_INSTALL_APK = 1101;
	private static final int MSG_DOWNLOAD_APK_ERROR = 1102;
	private static final int MSG_CLEAN_CACHE_DONE = 1130;
	private static final int MSG_SEARCH = 1131;
	private static final int MSG_PLAY_RING = 1132;
	private static final int MSG_WEBVIEW = 1133;
	private static final int MSG_MUSIC_ALBUM = 1135;

	private MyViewPager viewPager;
	private RadioGroup naviGroup;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	private RelativeLayout header;
	private TextView headerText;
	private RelativeLayout searchLayout;

	private TextView musicAlbumText;
	private TextView recordText;

	private RelativeLayout playController;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ProgressBar downloadProgress;
	/**
	 * Stays false until onPlayStarted sees cached ring data; before that, updateNaviVisibility
	 * never changes the bar's visibility.
	 */
	private boolean playControllerShown;

	private ImageView playModeIcon;
	private TextView playModeText;
	private CircleProgressBar playProgressBar;
	private Timer timer;
	private AlwaysMarqueeTextView songText;
	/**
	 * Built and scheduled by startTimer, cancelled and nulled by stopTimer; onPlayStarted and
	 * onPlayError toggle its playing flag.
	 */
	private ProgressUpdateTask timerTask;

	private PlayerService playerService;
	/**
	 * Set to true just before bindService; onDestroy and releasePlayer unbind only while it is
	 * true and then clear it, so the connection is unbound at most once.
	 */
	private boolean serviceBound;
	private InstallApkReceiver installApkReceiver;

	private static final int MSG_DELAYED_CHECK = 1134;
	/**
	 * Preference key with a per-phone suffix; onCreate reads the stored count and writes it back
	 * plus one, so the first launch stores 1.
	 */
	private static final String startTimeLogKey = "start_time:" + PhoneUtil.getKeySuffix();
	/**
	 * Holds 0 until the child tab is chosen, when hideRedPoint stores 1; showRedPoint only shows a
	 * red point while it is 0.
	 */
	private static final String childLearnLogKey = "click_child_leran:"+PhoneUtil.getKeySuffix() ;
	private static final int MSG_REFRESH_VIDEO = 1136;
	/**
	 * One static receiver shared across instances, registered for media-button broadcasts in
	 * onCreate and onResume and unregistered in onDestroy.
	 */
	public static MediaBtnReceiver mediaBtnReceiver = new MediaBtnReceiver();
	/**
	 * Cleared on every page change; the first tap on buttonOne sets it, and a tap while it is set
	 * sends the video refresh event.
	 */
	private boolean naviSecondClick = false;
	/**
	 * Static, so the update check runs once per process even when the activity is recreated.
	 */
	private static boolean updateChecked = false; // app是否检查升级
	private VideoPermissionDialog permissionDialog;

	@Override public void onPageScrollStateChanged(int arg0) {
	}

	@Override public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	public static RingToneMelnodexActivity getInstance() {
		return instance;
	}

	/**
	 * Forwards every result, unfiltered, to UMShareAPI after the default handling.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//第三方登录回调
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		Logger.d(TAG, "RingToneMelnodexActivity:onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Colors the status bar, and on Lollipop and later the navigation bar, before any other
		// setup.
		StatusBarUtil.setColor(this,ResUtils.getColor2(R.color.duoshow_colorPrimary),0);
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			getWindow().setNavigationBarColor(ContextCompat.getColor(this,R.color.main_navi_bkg));
		}

		instance = this;

		// The builder enables no detections, so on Android N and later this replaces the VM policy
		// with one that checks nothing, including the file URI exposure check that would otherwise
		// apply to Uri.fromFile in the install-apk message.
		StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			StrictMode.setVmPolicy(vmPolicy);
		}

		AppContext.getInstance().init();

		DualSimHelper.getInstance();
		WakeUtil.wakeCallShowService(this);

		// The keep-alive setup runs only below Android M, or when the device has no screen for
		// changing the default dialer.
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M||!PermissionUtils.hasDialerChangeActivity(this)) {
			// android 6.0 以下，或没有拨号应用变更设置界面时启动
			KeepLiveConfig liveConfig = new KeepLiveConfig.Builder()
					.setAccountName("duoshow")
					.setContext(RingDDApp.getContext())
					.setResident(false)
					.setFlags(65535)
					.setServiceName(this.getPackageName())
					.setProcessName("service")
					.build();
			KeepLiveManager.keepLive(liveConfig);
		}

		// Runs before initViews; it only reads and writes preferences and may show the permission
		// dialog.
		showFirstStartDialog();
		Logger.d(TAG, "" + PermissionUtils.isDefaultDialer(this));

		// 初始化
		DownloadManager.getInstance(getApplicationContext());
		RingtoneSetter.getInstance(getApplicationContext());

		CailingIdDatabase.getInstance(getApplicationContext());

		// Example: a stored count of 4 becomes 5 and is written back.
		int startCount = PrefsUtils.getInt(this, startTimeLogKey,0);
		PrefsUtils.putInt(this, startTimeLogKey,++startCount);

		// Must run before startTimer so playProgressBar exists when startTimer hands it to the new
		// ProgressUpdateTask.
		initViews();

		if (AdUtils.isBaiduAdEnabled()) {
			ModMgr.getAdMgr().refresh();
		}

		// Make sure the audio volume stream type of the Service is the same used by the
		// app (this allows the user to control the volume using the H/W buttons)
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Start the service the app uses to interact with the playback.
		// Bind to the service so we can get information about the playback.
		Intent intent = new Intent(this, PlayerService.class);
		// Starting the service before binding keeps it running after the binding is dropped; the
		// bound instance arrives later in playerConnection.
		startService(intent);
		serviceBound = true;
		bindService(intent, playerConnection, BIND_AUTO_CREATE);

		// 确保每次activity激活时，完成对push和intent参数的处理
		handleIntentAction();

		// Delays of 2 s and 4 s move the update check and the music scan off the launch path;
		// onDestroy removes them if they have not yet fired.
		handler.sendEmptyMessageDelayed(MSG_DELAYED_CHECK, 2000);
		handler.sendEmptyMessageDelayed(MSG_REFRESH_VIDEO, 4000);

		startTimer();//启动手机播放进度条

		// onKeyDown relies on this dialog being non-null when the back key is pressed.
		settingsDialog = new QuitAdDialog(this, R.style.MelnoDexDialog);

		// Each observer attached here is detached in onDestroy with the same ObserverType.
		EventCenter.getInstance().attach(ObserverType.OBSERVER_CONFIG, configObserver);
		EventCenter.getInstance().attach(ObserverType.OBSERVER_VIP, vipObserver);
		EventCenter.getInstance().attach(ObserverType.OBSERVER_APP, appObserver);
		EventCenter.getInstance().attach(ObserverType.OBSERVER_USER_CENTER, userCenterObserver);
		EventCenter.getInstance().attach(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
		EventCenter.getInstance().attach(ObserverType.OBSERVER_REPLACE_CALL_APP, replaceCallObserver);
		//监听线控事件
		registerMediaButton(true);
		registerAichangReceiver();
		Logger.d(TAG, "RingToneMelnodexActivity:onCreate:end");
	}

	/**
	 * On the very first start this only clears the first_start_app flag and shows nothing; on
	 * later starts the permission dialog appears only if a dialer change screen exists, this app
	 * is not the default dialer, and the call-show switch is on.
	 */
	private void showFirstStartDialog(){
		if (PrefsUtils.getBoolean(this, "first_start_app", true)){
			PrefsUtils.putBoolean(this, "first_start_app", false);
		}else if (PermissionUtils.hasDialerChangeActivity(this) && ! PermissionUtils.isDefaultDialer(this) &&
				CallShowManager.getInstance().isSwitchOn()){

			permissionDialog = new VideoPermissionDialog(this);
			permissionDialog.show();
		}
	}



	// 启动播放进度条更新定时器
	public void startTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new ProgressUpdateTask();
			if (playProgressBar != null) {
				timerTask.setProgressBar(playProgressBar);
			}
		}
		if (timer != null && timerTask != null) {
			Logger.d(TAG, "schedule timer");
			timer.schedule(timerTask, 0, 250);
		}
	}

	// 停止播放进度条的更新通知
	public void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (timerTask != null) {

			timerTask.cancel();
			timerTask = null;
		}
	}

	/**
	 * Reads the player from PlayerServiceHolder rather than the bound field, so the bar works
	 * whichever code set the holder; button cases that need the player return or skip while it is
	 * null.
	 */
	@Override public void onClick(View v) {
		PlayerService player = PlayerServiceHolder.getInstance().getPlayerService();
		switch (v.getId()) {
			case R.id.tv_MusicAlbum:
				MobclickAgent.onEvent(this, "CLICK_MUSIC_ALBUM");
				Intent albumIntent = new Intent(RingToneMelnodexActivity.this, MusicAlbumActivity.class);
				albumIntent.putExtra("type",MusicAlbumActivity.AlbumType.my_album);
				albumIntent.putExtra("title", "音乐相册");
				startActivity(albumIntent);
				break;
			case R.id.tv_record:
				// Uses the bound playerService field and stops any active playback before the
				// recording screen opens.
				if (playerService!=null&&playerService.isPlaybackActive()){
					playerService.stopPlayback();
				}
				Intent intent = new Intent();
				intent.setClass(RingToneMelnodexActivity.this, MakeRingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				break;
			case R.id.ringitem_play:
				if (player == null) return;
				int state = player.getPlayStatus();
				// Status 3 resumes, status 6 replays the current list from the stored index, and
				// any other status calls play().
				if (state == 3) {
					player.resume();
				} else if (state == 6) {
					player.playFromList(player.getCurrentList(), player.getPlayIndex());
				} else {
					player.play();
				}
				MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_play");
				break;
			case R.id.ringitem_pause:
				if (player != null) {
					player.pause();
					MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_pause");
				}
				break;
			case R.id.search_entrance:
				intent = new Intent(this, SearchActivity.class);
				startActivity(intent);
				break;

			case R.id.iv_play_mode:
			// Both the mode icon and the mode text open the same dialog, pinned to the bottom and
			// lifted 103 dp so it sits above the bar.
			case R.id.tv_play_mode: {
				PlayModeDialog playModeDialog = new PlayModeDialog(this, R.style.MelnoDexDialog);
				Window window = playModeDialog.getWindow();
				window.setGravity(Gravity.BOTTOM);
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
				lp.x = 0;
				lp.y = PhoneUtil.dip2px(103.0F);
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				window.setAttributes(lp);
				playModeDialog.show();
				MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_mode_new");
			}
			break;
			case R.id.iv_play_next:
				if (player != null) {
					player.playNext(true);
					MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_next");
				}
				break;
			// The play list dialog spans the full screen width and half the screen height, sliding
			// from the bottom.
			case R.id.iv_play_controller_list: {
				Logger.d(TAG, "click show popup list btn");
				PlayListDialog playListDialog = new PlayListDialog(this, R.style.PlayListDialog);
				Window window = playListDialog.getWindow();
				window.setGravity(Gravity.BOTTOM);
				window.setWindowAnimations(R.style.mypopwindow_anim_style);
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.width = ScreenUtils.getScreenWidth();
				lp.height = ScreenUtils.getScreenHeight() / 2;
				window.setAttributes(lp);
				playListDialog.show();
				MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_list");
			}
			break;
			case R.id.iv_download_ring:
				if (player != null) {
                    RingData ringData = player.getCurrentRing();
					if (ringData != null) {
						// The download gets a copy of the current ring, so the download manager
						// does not share the player's object.
						RingData cbData = ringData.copy();
						boolean result = DownloadManager.getInstance(RingDDApp.getContext()).download(cbData);
						if (result) {
							ToastUtil.show("已添加到我的下载");
						} else {
							ToastUtil.show("下载失败");
						}
						MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_download");
						String sourceFrom = player.getCurrentListId();
						if (cbData != null) {
							// Example: list id L, cucid C and uid U give "&from=L&cucid=C&tuid=U",
							// logged as action 21 for the ring's rid.
							String logInfo = "&from=" + sourceFrom + "&cucid=" + cbData.cucid + "&tuid=" + cbData.uid;
							RingActionLogger.logRingAction(cbData.rid, 21, logInfo);
						}
					}
				} else {
					ToastUtil.show("播放服务异常，下载失败");
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Looks up the header, search bar, red points and mini player views, wires their clicks to
	 * onClick, then fills fragments and naviItems side by side so index i in both lists matches
	 * pager page i and radio child i.
	 */
	private void initViews() {
		headerText = (TextView) this.findViewById(R.id.header_text);
		header = (RelativeLayout) this.findViewById(R.id.header);
		searchLayout = (RelativeLayout) this.findViewById(R.id.search_layout);
		musicAlbumText = (TextView) this.findViewById(R.id.tv_MusicAlbum);
		recordText = (TextView) this.findViewById(R.id.tv_record);
		searchEntrance = (LinearLayout) this.findViewById(R.id.search_entrance);
		threeRedPoint = (ImageView) this.findViewById(R.id.iv_three_red_point);
		fiveRedPoint = (ImageView) this.findViewById(R.id.iv_five_red_point);
		fourRedPoint = (ImageView) this.findViewById(R.id.iv_four_red_point);

		playController = (RelativeLayout) this.findViewById(R.id.play_controller);
		playController.findViewById(R.id.iv_play_controller_list).setOnClickListener(this);
		playButton = (ImageButton) playController.findViewById(R.id.ringitem_play);
		playButton.setOnClickListener(this);
		playController.findViewById(R.id.iv_download_ring).setOnClickListener(this);
		pauseButton = (ImageButton) playController.findViewById(R.id.ringitem_pause);
		pauseButton.setOnClickListener(this);
		downloadProgress = (ProgressBar) playController.findViewById(R.id.ringitem_download_progress);

		playProgressBar = (CircleProgressBar) playController.findViewById(R.id.play_progress_bar);
		songText = (AlwaysMarqueeTextView) playController.findViewById(R.id.tv_play_controller_song_text);
		songText.setOnClickListener(this);
		playController.findViewById(R.id.iv_play_next).setOnClickListener(this);
		playModeIcon = (ImageView) playController.findViewById(R.id.iv_play_mode);
		playModeIcon.setOnClickListener(this);
		playModeText = (TextView) playController.findViewById(R.id.tv_play_mode);
		playModeText.setOnClickListener(this);
		// On the first call from onCreate the task is still null, so this only matters when a task
		// already exists.
		if (timerTask != null) {
			timerTask.setProgressBar(playProgressBar);
		}

		searchLayout.findViewById(R.id.tv_record).setOnClickListener(this);
		searchLayout.findViewById(R.id.tv_MusicAlbum).setOnClickListener(this);
		LinearLayout search = (LinearLayout) searchLayout.findViewById(R.id.search_entrance);
		search.setOnClickListener(this);

		// Current order is short_video, toutiao, home, mine; the tab branches in onCheckedChanged
		// and the observers look up types by these indexes.
		fragments.add(new DuoVideoFragment());
		naviItems.add(new NaviItem("来电秀", NaviType.short_video, ContextCompat.getDrawable(this, R.drawable.btn_navi_callshow_home)));
		fragments.add(new WallpaperHomeFragment());
		naviItems.add(new NaviItem("壁纸", NaviType.toutiao, ContextCompat.getDrawable(this, R.drawable.btn_navi_wallpaper)));
		fragments.add(new HomepageFrag());
		naviItems.add(new NaviItem("铃声", NaviType.home, ContextCompat.getDrawable(this, R.drawable.btn_navi_callshow_ringtone)));
		fragments.add(new MyRingtoneFrag());
		naviItems.add(new NaviItem("我的", NaviType.mine, ContextCompat.getDrawable(this, R.drawable.btn_navi_callshow_mine)));
		initNaviButtons();

		viewPager = (MyViewPager) findViewById(R.id.vPager);
		// A limit of 3 with four pages keeps every fragment alive beside the current one.
		viewPager.setOffscreenPageLimit(3);

		viewPager.setCanScroll(true);
		viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));

		naviGroup = (RadioGroup) findViewById(R.id.navi_group);

		naviGroup.setOnCheckedChangeListener(this);
		// Checking buttonOne runs onCheckedChanged, which shows page 0 and hides the header and
		// bar; the page listener is added afterwards, so this first selection does not echo back
		// through onPageSelected.
		naviGroup.check(R.id.buttonOne);
		viewPager.addOnPageChangeListener(this);
	}

	/**
	 * Hands out the fragment instances built in initViews, so each page always returns the same
	 * object and the page count equals the list size.
	 */
	public class FragmentAdapter extends FragmentPagerAdapter {
		FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override public Fragment getItem(int pos) {
			return fragments.get(pos);
		}

		@Override public int getCount() {
			return fragments.size();
		}
	}

	/**
	 * Relies on the RadioGroup children being in the same order as the pages; checking the child
	 * runs onCheckedChanged, which sets the same page again.
	 */
	@Override public void onPageSelected(int position) {
		naviSecondClick = false;
		((RadioButton) naviGroup.getChildAt(position)).setChecked(true);
	}

	/**
	 * Hides the fifth button, gives buttonOne a second-tap refresh, and takes the icons and labels
	 * of buttons two and three from naviItems entries 1 and 2; buttons one and four keep their
	 * layout text and icons.
	 */
	private void initNaviButtons() {
		this.findViewById(R.id.buttonFive).setVisibility(View.GONE);

		MyRadioButton buttonOne = (MyRadioButton) findViewById(R.id.buttonOne);
		MyRadioButton buttonTwo = (MyRadioButton) findViewById(R.id.buttonTwo);
		MyRadioButton buttonThree = (MyRadioButton) findViewById(R.id.buttonThree);
		buttonOne.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Logger.d(TAG, "click the three navi btn");
				if (fragments == null || fragments.isEmpty() || viewPager == null) return;

				Fragment frg = fragments.get(0);
				// 再次点击当前导航按钮时通知刷新视频
				if (naviSecondClick) {
					if (frg instanceof DuoVideoFragment) {
						EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIDEO_REFRESH, new EventCenter.ObserverCallback<ActionListener>() {
							@Override public void call() {
								observer.onAction();
							}
						});
					}
				} else {
					naviSecondClick = true;
				}
			}
		});
		buttonTwo.setCompoundDrawablesWithIntrinsicBounds(null, naviItems.get(1).icon, null, null);
		buttonTwo.setText(naviItems.get(1).title);
		buttonThree.setCompoundDrawablesWithIntrinsicBounds(null, naviItems.get(2).icon, null, null);
		buttonThree.setText(naviItems.get(2).title);
	}

	/**
	 * Ignores an empty title or a finishing activity.
	 */
	public void setNaviFiveText(String title) {
		if (StringUtils.isEmpty(title) || this.isFinishing()) {
			return;
		}

		MyRadioButton buttonFive = (MyRadioButton) findViewById(R.id.buttonFive);
		buttonFive.setText(title);
	}

	/**
	 * Shows a red point only while the child flag is still 0; the wall-ad setting picks the fifth
	 * or the fourth point.
	 */
	private void showRedPoint() {
		int childLearnClicked = PrefsUtils.getInt(RingDDApp.getContext(),childLearnLogKey,0);
		if (childLearnClicked==0){
			if (AdUtils.isWallAdEnabled()){
				fiveRedPoint.setVisibility(View.VISIBLE);
			}else {
				fourRedPoint.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Stores 1 first, so later showRedPoint calls stay silent, then hides the point that the
	 * wall-ad setting selects.
	 */
	private void hideRedPoint() {
		PrefsUtils.putInt(RingDDApp.getContext(),childLearnLogKey,1);

		if (AdUtils.isWallAdEnabled()){
			fiveRedPoint.setVisibility(View.INVISIBLE);
		}else {
			fourRedPoint.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * When title is true the header and search layout appear, and serch picks either the search
	 * entrance or the header text, never both; play only takes effect once playControllerShown is
	 * true. Example: (false, true, true) hides the header and shows the bar if it has been shown
	 * before.
	 */
	private void updateNaviVisibility(boolean title,boolean serch,boolean play){
		if (title){
			header.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.VISIBLE);
			searchEntrance.setVisibility( serch? View.VISIBLE : View.INVISIBLE);
			recordText.setVisibility( View.VISIBLE);
			musicAlbumText.setVisibility( View.VISIBLE);
			headerText.setVisibility(serch? View.INVISIBLE : View.VISIBLE);
		}else {
			header.setVisibility(View.GONE);
		}

		if (playControllerShown){
			playController.setVisibility(play ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Each case moves the pager without animation, then sets visibility from the tab type. With
	 * the current list, index 2 is home, which no branch matches, so buttonThree leaves visibility
	 * as it was, and index 3 is mine.
	 */
	@Override public void onCheckedChanged(RadioGroup arg0, int id) {
		switch (id) {
			case R.id.buttonOne:
				viewPager.setCurrentItem(0, false);
				updateNaviVisibility(false,true,false);
				break;
			case R.id.buttonTwo:
				viewPager.setCurrentItem(1, false);
				updateNaviVisibility(false,true,true);
				break;
			case R.id.buttonThree:
				viewPager.setCurrentItem(2, false);
				if (naviItems.size()>2){
					switch (naviItems.get(2).type){
						case short_video:
							updateNaviVisibility(false,false,false);
							break;
						case news:
							updateNaviVisibility(false,false,false);
							break;
						case toutiao:
							updateNaviVisibility(false,false,false);
							break;
						case mine:
							updateNaviVisibility(false,false,false);
							headerText.setText("我的");
							threeRedPoint.setVisibility(View.INVISIBLE);
							// Once true, onNameChanged no longer shows a red point on the mine
							// tab; nothing in this class sets it back to false.
							mineTabSelected = true;
							break;
					}
				}
				break;
			case R.id.buttonFour:
				viewPager.setCurrentItem(3, false);
				if (naviItems.size()>3){
					switch (naviItems.get(3).type){
						case mine:
							updateNaviVisibility(false,false,false);
							headerText.setText("我的");
							fourRedPoint.setVisibility(View.INVISIBLE);
							mineTabSelected = true;
							break;
						case more:
							updateNaviVisibility(false,false,false);
							headerText.setText("更多");
							break;
					}
				}
				break;
			case R.id.buttonFive:
				viewPager.setCurrentItem(4, false);
				if (naviItems.size()>4){
					switch (naviItems.get(4).type){
						case more:
							updateNaviVisibility(true,false,true);
							headerText.setText("更多");
							break;
						case child:
							Logger.d(TAG, "show child learn2");
							updateNaviVisibility(true,true,false);
							hideRedPoint();
							MobclickAgent.onEvent(RingDDApp.getContext(), "click_child_learn");
							break;
						case aichang:
							updateNaviVisibility(false,false,false);
							break;
					}
				}
				break;
			default:
				break;
		}
	}

	// 启动时检测是否有push任务需要处理
	private void handleIntentAction() {
		EventCenter.getInstance().post(new EventCenter.EventRunnable() {
			@Override public void call() {
				Intent intent = getIntent();
				if (intent == null) return;
				String scheme = intent.getScheme();
				if (scheme != null && scheme.startsWith("ddapp")) {
					Logger.d(TAG, "scheme:" + intent.getScheme());
					Uri uri = intent.getData();
					if (uri != null) {
						try {
							Logger.d(TAG, "parameter, action:" + uri.getQueryParameter("action"));
							Logger.d(TAG, "parameter, params:" + uri.getQueryParameter("params"));
							// Only rid, name and artist are copied out of the parsed params into a
							// new RingData for the message.
							if ("setring".equals(uri.getQueryParameter("action"))) {
								Gson gson = new Gson();
								RingData ringData = gson.fromJson(uri.getQueryParameter("params"), RingData.class);
								if (ringData != null) {
									RingData runnableRingData = new RingData();
									runnableRingData.rid = ringData.rid;
									runnableRingData.name = ringData.name;
									runnableRingData.artist = ringData.artist;
									Logger.d(TAG, "rid:" + runnableRingData.rid + ",name:" + runnableRingData.name + ",artist:" + runnableRingData.artist);
									Message msg = handler.obtainMessage();
									msg.what = MSG_SET_RING_FROM_SHARE;
									msg.obj = runnableRingData;
									handler.sendMessageDelayed(msg, 1000);
								}
							}
						} catch (com.google.gson.JsonSyntaxException e1) {
							e1.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				String action = intent.getStringExtra("action");
				Logger.d(TAG, "action = " + action);
				// Example: action "search" with para "abc" posts MSG_SEARCH with "abc"; a null
				// para returns without posting.
				if (action != null) {
					if (action.equalsIgnoreCase("search")) {
						final String keyword = intent.getStringExtra("para");
						Logger.d(TAG, "push task: search, keyword = " + keyword);
						if (keyword == null) {
							return;
						}

						// The thread only posts the message; the handler still runs it on the
						// thread whose looper created it.
						new Thread() {
							public void run() {
								try {
									Message msg = handler.obtainMessage(MSG_SEARCH, keyword);
									handler.sendMessageDelayed(msg, 1000);
								} catch (Exception e) {
								}
							}
						}.start();
					} else if (action.equalsIgnoreCase("play")) {
						final String keyword = intent.getStringExtra("para");
						Logger.d(TAG, "push task: play, keyword = " + keyword);
						if (keyword == null) {
							return;
						}

						new Thread() {
							public void run() {
								try {
									Message msg = handler.obtainMessage(MSG_PLAY_RING, keyword);
									handler.sendMessageDelayed(msg, 1000);
								} catch (Exception e) {
								}
							}
						}.start();
					} else if (action.equalsIgnoreCase("webview")) {
						String url = intent.getStringExtra("para");
						Message msg = handler.obtainMessage(MSG_WEBVIEW, url);
						handler.sendMessageDelayed(msg, 1000);
					} else if (action.equalsIgnoreCase("music_album")) {
						// The album message carries both extras through msg.obj; either may be
						// null.
						AlbumMessage albumMessage = new AlbumMessage();
						albumMessage.url = intent.getStringExtra("para");
						albumMessage.title = intent.getStringExtra("title");

						Message msg = handler.obtainMessage(MSG_MUSIC_ALBUM, albumMessage);
						handler.sendMessageDelayed(msg, 1000);
					} else if (!action.equalsIgnoreCase("ad") && !action.equalsIgnoreCase("update")) {
						Logger.e(TAG, "not support action");
					}
				}
			}
		});
	}

	/**
	 * A new local receiver is registered on every start and the same instance is unregistered in
	 * onStop, so install prompts only appear while the activity is visible.
	 */
	@Override protected void onStart() {
		Logger.d(TAG, "RingToneMelnodexActivity:onStart");
		super.onStart();

		installApkReceiver = new InstallApkReceiver();
		IntentFilter StartChargeFilter = new IntentFilter();
		StartChargeFilter.addAction("install_apk_from_start_ad");
		LocalBroadcastManager.getInstance(this).registerReceiver(installApkReceiver, StartChargeFilter);
	}

	@Override protected void onStop() {
		Logger.d(TAG, "RingToneMelnodexActivity:onStop");

		LocalBroadcastManager.getInstance(this).unregisterReceiver(installApkReceiver);
		super.onStop();
	}

	/**
	 * Detaches every observer attached in onCreate, stops the timer, releases the shared helpers,
	 * and drops all pending handler messages so delayed ones cannot fire after teardown.
	 */
	@Override protected void onDestroy() {
		super.onDestroy();
		Logger.d(TAG, "RingToneMelnodexActivity:onDestroy");

		EventCenter.getInstance().detach(ObserverType.OBSERVER_VIP, vipObserver);
		EventCenter.getInstance().detach(ObserverType.OBSERVER_USER_CENTER,userCenterObserver);
		EventCenter.getInstance().detach( ObserverType.OBSERVER_APP, appObserver);
		EventCenter.getInstance().detach( ObserverType.OBSERVER_CONFIG, configObserver);
		EventCenter.getInstance().detach(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
		EventCenter.getInstance().detach(ObserverType.OBSERVER_REPLACE_CALL_APP, replaceCallObserver);

		stopTimer();

		if (settingsDialog!=null){
			settingsDialog.unregisterNetworkListener();
		}

		if (DualSimHelper.getInstance() != null) DualSimHelper.getInstance().release();
		if(PlayerServiceHolder.getInstance()!=null)PlayerServiceHolder.getInstance().release();

		RingtoneSetter.getInstance(this).release();

		if (handler != null) handler.removeCallbacksAndMessages(null);

		// Skipped when releasePlayer has already unbound and cleared the flag.
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
		}
		if (this == instance) {
			instance = null;
		}

		unregisterMediaButton();
		unregisterAichangReceiver();
	}

	/**
	 * Highest priority so this receiver is offered media-button broadcasts before others; the
	 * registration state is recorded through MediaBtnReceiver either way.
	 */
	private void registerMediaButton(boolean register) {
        IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        mediaFilter.setPriority(Integer.MAX_VALUE);
        if (register) {
            registerReceiver(RingToneMelnodexActivity.mediaBtnReceiver, mediaFilter);
        } else {
            unregisterReceiver(RingToneMelnodexActivity.mediaBtnReceiver);
        }
        MediaBtnReceiver.setMediaButtonRegistered(this, register);
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException when the receiver is not registered; that
	 * case is printed and ignored.
	 */
	private void unregisterMediaButton() {
		try {
			unregisterReceiver(RingToneMelnodexActivity.mediaBtnReceiver);

			MediaBtnReceiver.setMediaButtonRegistered(this,false);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Unbinds if still bound, drops the connection, stops the service and clears the holder and
	 * field; appObserver calls it just before finish, so onDestroy then skips unbinding.
	 */
	private void releasePlayer(){
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
		}
		playerConnection = null;
		stopService(new Intent(RingToneMelnodexActivity.this, PlayerService.class));

		PlayerServiceHolder.getInstance().setPlayerService(null);

		playerService = null;
	}

	@Override protected void onResume() {
		Logger.d(TAG, "RingToneMelnodexActivity:onResume");
		super.onResume();
		// Registers the media-button receiver again each time the activity returns to the
		// foreground.
		registerMediaButton(true);
	}

	@Override protected void onPause() {
		Logger.d(TAG, "RingToneMelnodexActivity:onPause");
		super.onPause();
	}

	@Override protected void onRestart() {
		Logger.d(TAG, "RingToneMelnodexActivity:onRestart");
		super.onRestart();
	}

	@Override protected void onNewIntent(Intent intent) {
		Logger.d(TAG, "RingToneMelnodexActivity:onNewIntent");
		super.onNewIntent(intent);
		// 在应用已在运行的前提下，用另一个intent启动activity时，必须保持/更新原intent
		this.setIntent(intent);
		handleIntentAction();
	}

	/**
	 * Back shows the quit dialog and consumes the key, so back alone never finishes this activity;
	 * other keys take the default path.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				settingsDialog.show();
				return true;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Kept parallel to fragments; the tab and observer code indexes it by page and radio position.
	 */
	private ArrayList<NaviItem> naviItems = new ArrayList<NaviItem>();
	private ImageView threeRedPoint;
	private ImageView fourRedPoint;
	private ImageView fiveRedPoint;
	private QuitAdDialog settingsDialog;
	private LinearLayout searchEntrance;
	private boolean mineTabSelected = false;

	/**
	 * The url argument only decides whether to show the prompt; on confirm, the download reads
	 * update_url from AppConfig again.
	 */
	private void showUpdateDialog(String strUrl) {
		if (strUrl == null || strUrl.length() <= 0) return; // 仅当有下载地址的时候才提示更新
		new CustomDialog.AlertDialogBuilder(RingToneMelnodexActivity.this).setTitle(R.string.update_hint)
				.setMessage(R.string.has_update_hint)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ToastUtil.show("新版本已开始下载");
						String strUrl = AppConfig.getInstance().getString("update_url");
                        UpdateDownloadTask downloadTask = new UpdateDownloadTask(RingToneMelnodexActivity.this, strUrl);
						downloadTask.execute();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create()
				.show();
	}

	// 其他应用开始播放时，停止本应用的播放
	private BroadcastReceiver aichangPlayReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			Logger.d(TAG, "aichang start to play received");
			PlayerService playerService = PlayerServiceHolder.getInstance().getPlayerService();
			if (playerService != null && playerService.isPlaybackActive()) {
				playerService.stopPlayback();
			}
		}
	};

	/**
	 * Stores the bound service both in the field and in PlayerServiceHolder; disconnect only logs,
	 * so both keep the last reference.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger.d("ServiceConnection", "ServiceConnection: onServiceConnected.");
			playerService = ((PlayerService.LocalBinder) service).getService();
			PlayerServiceHolder.getInstance().setPlayerService(playerService);
			Logger.d(TAG, "ServiceConnection: mPlayService = " + String.valueOf(playerService));
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.d("ServiceConnection", "ServiceConnection: onServiceDisconnected.");
		}
	};

	private AutoRefreshListener configObserver = new AutoRefreshListener() {
		@Override
		public void onAutoRefreshChanged(boolean useData) {

		}
	};

	/**
	 * Closes the permission dialog if it is still on screen when the retry event arrives.
	 */
	private RetryListener replaceCallObserver = new RetryListener() {
		@Override
		public void onRetry() {
			if (permissionDialog!=null && permissionDialog.isShowing()){
				permissionDialog.cancel();
			}
		}
	};

	private PlayerEventListener playStatusObserver = new PlayerEventListener() {
		@Override
		public void onPlayStarted(String id, int pos) {
			Logger.d(TAG, "onSetPlay");
			PlayerService player = PlayerServiceHolder.getInstance().getPlayerService();
			if (player!=null){
				RingCacheData ringCacheData = player.getCurrentCache();
				if (ringCacheData!=null){
					Logger.d(TAG, "show play controller");
					playControllerShown = true;
					int currentViewPagePosition = viewPager.getCurrentItem();
					// The bar stays hidden while the current page's tab type is short_video, which
					// is page 0 with the current list.
					if (naviItems.size()>currentViewPagePosition && naviItems.get(currentViewPagePosition).type != NaviType.short_video){
						playController.setVisibility(View.VISIBLE);
					}
					if (timerTask != null) {
						timerTask.setPlaying(true);
					}
					songText.setText(ringCacheData.name);

				}
			}
		}

		@Override
		public void onPlayError(String id, int pos) {
			if (timerTask != null) {
				timerTask.setPlaying(false);
			}
		}

		@Override
		public void onProgressUpdate(String id, int pos, int status) {
			PlayerService player = PlayerServiceHolder.getInstance().getPlayerService();
			if (player==null){
				return;
			}
			// 按播放状态切换播放控制栏的按钮
			switch (status) {
				case 1:
					playButton.setVisibility(View.INVISIBLE);
					downloadProgress.setVisibility(View.VISIBLE);
					pauseButton.setVisibility(View.INVISIBLE);
					playProgressBar.setVisibility(View.INVISIBLE);
					break;
				case 2:
					playButton.setVisibility(View.INVISIBLE);
					pauseButton.setVisibility(View.VISIBLE);
					playProgressBar.setVisibility(View.VISIBLE);
					downloadProgress.setVisibility(View.INVISIBLE);
					break;
				case 3:
				case 4:
				case 5:
				case 6:
					playButton.setVisibility(View.VISIBLE);
					pauseButton.setVisibility(View.INVISIBLE);
					playProgressBar.setVisibility(View.VISIBLE);
					downloadProgress.setVisibility(View.INVISIBLE);
					break;
			}
		}

		@Override
		public void onPlayerEvent(PlayerService.PlayMode playMode) {
			switch (playMode) {
				case circle:
					playModeText.setText(ResUtils.getString2(R.string.play_mode_circle));
					playModeIcon.setImageDrawable(ResUtils.getDrawable2(R.drawable.icon_play_circle_gray));
					break;
				case one_circle:
					playModeText.setText(ResUtils.getString2(R.string.play_mode_one_circle));
					playModeIcon.setImageDrawable(ResUtils.getDrawable2(R.drawable.icon_play_one_circle_gray));
					break;
				case random:
					playModeText.setText(ResUtils.getString2(R.string.play_mode_random));
					playModeIcon.setImageDrawable(ResUtils.getDrawable2(R.drawable.icon_play_random_gray));
					break;
			}
		}
	};

	private SelectListener userCenterObserver = new SelectListener() {
		@Override
		public void onSelect(int userType) {
			if (ModMgr.getUserInfoMgr().isVip()) {
				if ( naviItems.size() > 2 && naviItems.get(2).type == NaviType.mine) {
					MyRadioButton buttonThree = (MyRadioButton) naviGroup.getChildAt(2);
					buttonThree.setCompoundDrawablesWithIntrinsicBounds(null,
							ResUtils.getDrawable2(R.drawable.btn_navi_myring), null, null);
				} else {
					MyRadioButton buttonFour = (MyRadioButton) naviGroup.getChildAt(3);
					buttonFour.setCompoundDrawablesWithIntrinsicBounds(null,
							ResUtils.getDrawable2(R.drawable.btn_navi_myring), null, null);
				}
			}
		}

		@Override
		public void onSelectDetailed(int userType, boolean success, String action, String detailTip) {

		}

		@Override
		public void onNameChanged(String name) {
			if (!mineTabSelected){
				if ( naviItems.size() > 2 && naviItems.get(2).type == NaviType.mine) {
					threeRedPoint.setVisibility(View.VISIBLE);
				} else {
					fourRedPoint.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onNameChangedFlag(String name, boolean flag) {
		}

		@Override
		public void onRemove(int userType) {

		}
	};

	private IndexListener vipObserver = new IndexListener() {
		@Override
		public void onIndexChanged(int newIndex) {
			Drawable nav_me;
			if (ModMgr.getUserInfoMgr().isVip()) {
				nav_me = ResUtils.getDrawable2(R.drawable.btn_navi_myring_vip);
			} else {
				nav_me = ResUtils.getDrawable2(R.drawable.btn_navi_myring);
			}
			if (naviItems.size() > 2 && naviItems.get(2).type == NaviType.mine) {
				MyRadioButton buttonThree = (MyRadioButton) naviGroup.getChildAt(2);
				buttonThree.setCompoundDrawablesWithIntrinsicBounds(null, nav_me, null, null);
			} else {
				MyRadioButton buttonFour = (MyRadioButton) naviGroup.getChildAt(3);
				buttonFour.setCompoundDrawablesWithIntrinsicBounds(null, nav_me, null, null);
			}
		}
	};

	private PlaybackListener appObserver = new PlaybackListener() {

		@Override
		public void onPrepared() {
			releasePlayer();
			finish();
		}

		@Override
		public void onError() {
			Logger.d(TAG, "Sd card error");
			new CustomDialog.AlertDialogBuilder(RingToneMelnodexActivity.this).setMessage(R.string.sdcard_not_access)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							RingDDApp.exitApp();
						}
					})
					.create()
					.show();
		}

		@Override
		public void onStateChanged(boolean canplay, boolean isbufferring) {

		}
	};

	private void registerAichangReceiver() {
		IntentFilter aichangFilter = new IntentFilter();
		aichangFilter.addAction("aichang_start_play");
		registerReceiver(aichangPlayReceiver, aichangFilter);
	}

	/**
	 * The receiver field is assigned at construction, so this always unregisters what
	 * registerAichangReceiver registered in onCreate.
	 */
	private void unregisterAichangReceiver() {
		if (aichangPlayReceiver != null) {
			unregisterReceiver(aichangPlayReceiver);
		}
	}

	// 清理应用下载缓存

	public void cleanCache() {
		cleanCacheDialog = new ProgressDialog(this);
		cleanCacheDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		cleanCacheDialog.setIndeterminate(true);
		cleanCacheDialog.setTitle("");
		cleanCacheDialog.setMessage(this.getResources().getString(R.string.cleaning_cache));
		cleanCacheDialog.setCancelable(false);
		cleanCacheDialog.show();
		ThreadUtils.runInBackground(new Runnable() {

			@Override public void run() {
				DownloadManager.getInstance(getApplicationContext()).clearUnusedRings();
				handler.sendEmptyMessage(MSG_CLEAN_CACHE_DONE);
			}

		});
	}

	/**
	 * Prompts only when both PackagePath and PackageName are non-empty; the package name starts
	 * the message and PhoneUtil.installApk runs with the path on confirm.
	 */
	private class InstallApkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d(TAG, "receive broadcast");
			if (intent.getAction().equals("install_apk_from_start_ad")) {
				final String strPath = intent.getStringExtra("PackagePath");
				String strPkgName = intent.getStringExtra("PackageName");
				if (!TextUtils.isEmpty(strPkgName) && !TextUtils.isEmpty(strPath)) {
					String msg = getResources().getString(R.string.start_ad_down_apk_hint);
					new CustomDialog.AlertDialogBuilder(RingToneMelnodexActivity.this).setTitle(R.string.hint)
							.setMessage(strPkgName + msg)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override public void onClick(DialogInterface dialog, int which) {
									PhoneUtil.installApk(strPath);
									dialog.dismiss();
								}
							})
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.create()
							.show();
				}
			}
		}
	}

	/**
	 * Runs once per process; it compares the parsed version numbers, and only a larger configured
	 * number with a non-empty update_url posts MSG_SHOW_UPDATE. Example: uVer 5 and cVer 4 post
	 * the message; equal values post nothing.
	 */
	private void checkUpdate() {
		if (!updateChecked){
			updateChecked = true;
			String version = AppConfig.getInstance().getString("update_version");
			String curVersion = PhoneUtil.getVersionName();

			Logger.d(TAG, "onConfigListener: update version: " + version);
			Logger.d(TAG, "onConfigListener: cur version: " + curVersion);
			int uVer = PhoneUtil.parseVersion(version);
			int cVer = PhoneUtil.parseVersion(curVersion);

			if (uVer > cVer) {
				// 提示升级
				String strUrl = AppConfig.getInstance().getString("update_url");
				if (strUrl != null && strUrl.length() > 0) {
					Message msg = handler.obtainMessage(MSG_SHOW_UPDATE, strUrl);
					Logger.d(TAG, "onConfigListener: update url: " + strUrl);
					handler.sendMessage(msg);
				}
			}
		}
	}

	private ProgressDialog cleanCacheDialog;

	/**
	 * Carries the album url and title in one msg.obj for MSG_MUSIC_ALBUM.
	 */
	private static class AlbumMessage {
		public String url;
		public String title;
	}

	/**
	 * Created with no arguments in a field initializer, so it runs on the looper of the thread
	 * that builds the activity; every delayed message posted above lands here.
	 */
	private Handler handler = new Handler() {

		@Override public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SEARCH: {
					String keyword = (String) msg.obj;
					Intent intent = new Intent(RingToneMelnodexActivity.this, SearchActivity.class);
					intent.putExtra("from", "push");
					intent.putExtra("key", keyword);
					startActivity(intent);
				}
				break;
				case MSG_SHOW_UPDATE:
					String strUrl = (String) msg.obj;
					showUpdateDialog(strUrl);
					break;
				case MSG_INSTALL_APK: {
					// Builds a file URI for the APK path and opens it with the package-archive
					// MIME type.
					String url = (String) msg.obj;
					Uri apkUri = Uri.fromFile(new File(url));
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
					startActivity(installIntent);
				}
				break;
				case MSG_DOWNLOAD_APK_ERROR: {
					Toast.makeText(RingToneMelnodexActivity.this, R.string.down_update_apk_error, Toast.LENGTH_SHORT).show();
				}
				break;
				case MSG_WEBVIEW: {
					String url = (String) msg.obj;
					Intent intent = new Intent(RingToneMelnodexActivity.this, WebViewActivity.class);
					intent.putExtra("url", url);
					Logger.d(TAG, "url:" + url);
					startActivity(intent);
				}
				break;
				case MSG_MUSIC_ALBUM: {
					AlbumMessage albumMessage = (AlbumMessage) msg.obj;
					Intent intent = new Intent(RingToneMelnodexActivity.this, MusicAlbumActivity.class);
					intent.putExtra("url", albumMessage.url);
					intent.putExtra("title", albumMessage.title);
					intent.putExtra("type",MusicAlbumActivity.AlbumType.create_album);
					Logger.d(TAG, "title:" + albumMessage.title + ", url:" + albumMessage.url);
					startActivity(intent);
				}
				break;
				case MSG_CLEAN_CACHE_DONE: {
					if (cleanCacheDialog != null) {
						cleanCacheDialog.cancel();
					}
					Toast.makeText(RingToneMelnodexActivity.this, R.string.clean_cache_suc, Toast.LENGTH_SHORT).show();
				}
				break;
				case MSG_DELAYED_CHECK:
					checkUpdate();
					break;
				case MSG_REFRESH_VIDEO:
					ModMgr.getScanMusicMgr().startScan();
					break;
				case MSG_SET_RING_FROM_SHARE:
					// The ring is played when a player exists, but the SetRingDialog opens either
					// way.
					RingData ring = (RingData) msg.obj;
					if (ring != null) {
						PlayerService player = PlayerServiceHolder.getInstance().getPlayerService();
						if (player != null) {
							player.playRing(ring,"weixin_share_set_ring");
						}
						new SetRingDialog(RingToneMelnodexActivity.this, ring,"weixin_share_set_ring").show();
						MobclickAgent.onEvent(RingDDApp.getContext(), "set_ring_from_weixin_share");
					}
					break;
				// Code 999 appends msg.obj to a fixed notice and shows it in a plain dialog with
				// one OK button.
				case 999:
					String errorContent = (String) msg.obj;
					String errorMsg = "目前检测您的网络连接可能有问题，请联系示例应用客服解决一下，客服QQ：123456789" + ", errorContent:"
							+ errorContent;
					final AlertDialog.Builder builder = new AlertDialog.Builder(RingToneMelnodexActivity.this);
					builder.setTitle("提示").setMessage(errorMsg).setPositiveButton(R.string.ok, null);
					builder.show();
					break;
                default:
					break;
			}
		}
	};

	/**
	 * One bottom tab: its label, its type for the visibility switches, and its top icon.
	 */
	private class NaviItem {
		Drawable icon;
		String title;
		NaviType type;

		NaviItem(String title, NaviType type, Drawable icon) {
			this.title = title;
			this.type = type;
			this.icon = icon;
		}
	}

	/**
	 * Only short_video, toutiao, home and mine are used in naviItems here; the other values appear
	 * only as branches in onCheckedChanged.
	 */
	private enum NaviType {
		home, category, mine, navi_ad, news, short_video,more,aichang,child,toutiao
	}
}
