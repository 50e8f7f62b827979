/*
 * Shows the device's local music in three swipeable tabs (songs, ringtones, folders) above a
 * bottom playback bar that mirrors a shared PlayerService. onCreate builds the pager and its tab
 * indicator, starts a music scan if none has finished, wires the bar's buttons, starts a
 * timer-driven progress task and, if playback is already active, restores the bar's text and
 * button state. Two observers registered with EventCenter at the end of onCreate then keep the
 * page and bar in sync: scan events switch between the loading view and the pager, and player
 * events update buttons, song name and play-mode label. onDestroy unregisters both observers and
 * stops the timer.
 */
package com.soldaren.ui.mine.LocalMusic;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.base.bean.RingCacheData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.Logger;
import com.soldaren.listener.LoadListener;
import com.soldaren.listener.PlayerEventListener;
import com.soldaren.core.ModMgr;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.incallhh.R;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.makering.ScanFolderFrag;
import com.soldaren.ui.makering.ScanMusicFrag;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.ui.utils.PlayListDialog;
import com.soldaren.ui.utils.PlayModeDialog;
import com.soldaren.ui.utils.ProgressUpdateTask;
import com.soldaren.ui.utils.ResUtils;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.PlayerServiceHolder;
import com.soldaren.util.ScreenUtils;
import com.soldaren.util.widget.CircleProgressBar;
import com.soldaren.util.widget.CustomDialog;
import com.soldaren.util.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class LocalMusicActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ViewPager mViewPager;
    /**
     * Tab titles in display order; the count also sizes both pager adapters, so it must match the
     * three fragments onCreate adds in the same order (music, ring, folder).
     */
    private String[] mTitles = new String[]{"单曲", "铃声", "文件夹"};
    private List<Fragment> mFragmentList = new ArrayList<>();
    private String tag = "LocalMusicActivity";

    // 播放控制条
    private RelativeLayout mPlayController;
    private CircleProgressBar mPlayProgressBar;
    private ImageButton mPlayButton;
    private ImageButton mPauseButton;
    private ProgressBar mDownloadProgressBar;
    private TextView mPlayModeText;
    private ImageView mPlayModeIcon;
    private TextView mSongText;
    private View mShadow;

    /**
     * Timer and task are created together in startProgressTimer and cleared together in
     * stopProgressTimer; observers and onCreate check mTask for null because it is null after a
     * stop.
     */
    private Timer mTimer;
    private ProgressUpdateTask mTask;
    private RelativeLayout mScanLoading;
    private boolean mScaning;

    @Override
    protected void onDestroy() {
        // Observers are removed before teardown so EventCenter no longer calls back into this
        // activity's views once it is destroyed.
        EventCenter.getInstance().removeObserver(ObserverType.OBSERVER_SCAN_MUSIC, mScanMusicObserver);
        EventCenter.getInstance().removeObserver(ObserverType.OBSERVER_PLAY_STATUS, mPlayObserver);
        super.onDestroy();
        // Cancels the 250 ms progress updates so the task stops driving the bar after the activity
        // is gone.
        stopProgressTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_music);

        //title
        com.jaeger.library.StatusBarUtil.setColor(this, ResUtils.getColor2(R.color.bkg_green), 0);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_refresh).setOnClickListener(this);

        mScanLoading = (RelativeLayout) findViewById(R.id.layout_scan_loading);

        // 主体
        mViewPager = (ViewPager) findViewById(R.id.vPager);
        // A limit of 3 keeps the two pages on each side of the current one alive, so none of the
        // three fragments is destroyed when the user swipes.
        mViewPager.setOffscreenPageLimit(3);
        // The adapter is set while mFragmentList is still empty; getItem only reads the list when
        // the pager populates pages, so the list must be filled before that happens.
        mViewPager.setAdapter(new TitlePagerAdapter(getSupportFragmentManager()));

        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator commonNavigator = new net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator(this);
        commonNavigator.setAdapter(mAdapter);
        commonNavigator.setAdjustMode(true);
        magicIndicator.setNavigator(commonNavigator);
        magicIndicator.setBackgroundColor(ResUtils.getColor2(R.color.white));
        // Binding syncs the indicator with pager swipes and scroll offsets, while each title
        // view's click listener handles the opposite direction.
        ViewPagerHelper.bind(magicIndicator, mViewPager);


        // Both list pages use ScanMusicFrag; the "type" argument ("music" or "ring") is what tells
        // them apart.
        Bundle musicBundle = new Bundle();
        musicBundle.putString("type", "music");
        ScanMusicFrag musicsFrag = new ScanMusicFrag();
        musicsFrag.setArguments(musicBundle);
        mFragmentList.add(musicsFrag);

        Bundle ringBundle = new Bundle();
        ringBundle.putString("type", "ring");
        ScanMusicFrag ringsFrag = new ScanMusicFrag();
        ringsFrag.setArguments(ringBundle);
        mFragmentList.add(ringsFrag);

        mFragmentList.add(new ScanFolderFrag());

        // Both adapters are notified after filling the list: any title the navigator requested
        // while the list was empty came back null from getTitleView, and notifying makes it build
        // the real titles.
        mViewPager.getAdapter().notifyDataSetChanged();
        mAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(0);

        // If a scan is still needed it is started here and the loading view stays as the layout
        // and the scan observer set it; otherwise the finished results are shown at once by hiding
        // the loading view and revealing the pager.
        if (!ModMgr.getScanMusicMgr().isScanFinished()) {
            ModMgr.getScanMusicMgr().startScan();
        } else {
            mScanLoading.setVisibility(View.INVISIBLE);
            mViewPager.setVisibility(View.VISIBLE);
        }

        // 播放控制区
        mPlayController =
                (RelativeLayout) findViewById(R.id.play_controller);
        // The download icon is hidden because this bar only plays local files; every other control
        // routes its clicks to onClick below.
        mPlayController.findViewById(R.id.iv_play_controller_list).setOnClickListener(this);
        mPlayButton = (ImageButton) mPlayController.findViewById(R.id.ringitem_play);
        mPlayController.findViewById(R.id.iv_download_ring).setVisibility(View.GONE);
        mPlayButton.setOnClickListener(this);
        mPauseButton = (ImageButton) mPlayController.findViewById(R.id.ringitem_pause);
        mPauseButton.setOnClickListener(this);
        mDownloadProgressBar = (ProgressBar) mPlayController.findViewById(R.id.ringitem_download_progress);
        mPlayProgressBar = (CircleProgressBar) mPlayController.findViewById(R.id.play_progress_bar);

        mSongText = (TextView) mPlayController.findViewById(R.id.tv_play_controller_song_text);
        mSongText.setOnClickListener(this);

        mPlayController.findViewById(R.id.iv_play_next).setOnClickListener(this);
        mPlayModeIcon = (ImageView) mPlayController.findViewById(R.id.iv_play_mode);
        mPlayModeIcon.setOnClickListener(this);
        mPlayModeText = (TextView) mPlayController.findViewById(R.id.tv_play_mode);
        mPlayModeText.setOnClickListener(this);

        mShadow = findViewById(R.id.bottom_shadow);
        // The timer starts regardless of playback state; the task's playing flag, set below or by
        // onPlayStarted, decides what it does with the progress bar.
        startProgressTimer();
        // startProgressTimer already gives a new task the progress bar when it exists; this also
        // covers a task created while mPlayProgressBar was still null.
        if (mTask != null) {
            mTask.setProgressBar(mPlayProgressBar);
        }


        // 如果是恢复activity，让播放条可见
        PlayerService playerService = PlayerServiceHolder.getInstance().getPlayerService();
        // Restores the bar when playback is already active on entry, since the player observer
        // registered below only reports events that happen afterward.
        if (playerService != null && playerService.isPlaybackActive()) {
            mPlayController.setVisibility(View.VISIBLE);
            mShadow.setVisibility(View.VISIBLE);

            if (null != mTask) {
                mTask.setPlaying(true);
            }
            RingData playRing = playerService.getCurrentRing();
            if (null != playRing) {
                mSongText.setText(playRing.name);
            } else {
                mSongText.setText("");
            }
            // Status 1 shows only the download spinner; 2 shows the pause button and progress
            // ring; 3 to 6 show the play button and ring; any other value leaves the views as the
            // layout set them. onProgressUpdate applies the same mapping to later updates.
            switch (playerService.getPlayStatus()) {
                case 1:
                    mPlayButton.setVisibility(View.INVISIBLE);
                    mDownloadProgressBar.setVisibility(View.VISIBLE);
                    mPauseButton.setVisibility(View.INVISIBLE);
                    mPlayProgressBar.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    mPlayButton.setVisibility(View.INVISIBLE);
                    mPauseButton.setVisibility(View.VISIBLE);
                    mPlayProgressBar.setVisibility(View.VISIBLE);
                    mDownloadProgressBar.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                    mPlayButton.setVisibility(View.VISIBLE);
                    mPauseButton.setVisibility(View.INVISIBLE);
                    mPlayProgressBar.setVisibility(View.VISIBLE);
                    mDownloadProgressBar.setVisibility(View.INVISIBLE);
                default:
                    break;
            }
        }
        // The mode label is refreshed whenever the service exists, even when nothing is playing,
        // so the bar shows the current mode once it appears.
        if (playerService != null) {
            updatePlayMode(playerService.getPlayMode());
        }

        // Registration comes last so the callbacks, which touch the bar and pager, never run
        // before those views are found.
        EventCenter.getInstance().addObserver(ObserverType.OBSERVER_SCAN_MUSIC, mScanMusicObserver);
        EventCenter.getInstance().addObserver(ObserverType.OBSERVER_PLAY_STATUS, mPlayObserver);
    }


    /**
     * Reuses an existing timer and task and creates only what is missing, then schedules the task
     * at once and every 250 ms. A java.util.Timer rejects a TimerTask that is already scheduled,
     * so call this only after stopProgressTimer has cleared both fields, as on first creation.
     */
    public void startProgressTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTask == null) {
            mTask = new ProgressUpdateTask();
            if (mPlayProgressBar != null) {
                mTask.setProgressBar(mPlayProgressBar);
            }
        }

        if (mTimer != null && mTask != null) {
            Logger.log(tag, "schedule timer");
            mTimer.schedule(mTask, 0, 250);
        }
    }

    /**
     * A cancelled Timer or TimerTask cannot be scheduled again, so both fields are set to null and
     * the next startProgressTimer builds fresh ones.
     */
    public void stopProgressTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
    }

    /**
     * Maps each of the three play modes to its label and gray icon; any other value leaves the
     * label and icon unchanged.
     */
    private void updatePlayMode(PlayerService.PlayMode mode) {
        switch (mode) {
            case circle:
                mPlayModeText.setText(ResUtils.getString2(R.string.play_mode_circle));
                mPlayModeIcon.setImageDrawable(ResUtils.getDrawable2(R.drawable.icon_play_circle_gray));
                break;
            case random:
                mPlayModeText.setText(ResUtils.getString2(R.string.play_mode_random));
                mPlayModeIcon.setImageDrawable(ResUtils.getDrawable2(R.drawable.icon_play_random_gray));
                break;
            case one_circle:
                mPlayModeText.setText(ResUtils.getString2(R.string.play_mode_one_circle));
                mPlayModeIcon.setImageDrawable(ResUtils.getDrawable2(R.drawable.icon_play_one_circle_gray));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The service is looked up on every click because PlayerServiceHolder may not have it yet;
        // the actions that need it skip their work when it is null.
        PlayerService playerService = PlayerServiceHolder.getInstance().getPlayerService();
        switch (v.getId()) {
            // A manual refresh rescans; the scan observer then shows the loading view and later
            // the pager again.
            case R.id.btn_refresh:
                ModMgr.getScanMusicMgr().startScan();
                break;
            case R.id.iv_play_controller_list:
                Logger.log(tag, "click popup list btn");
                PlayListDialog activityDialog = new PlayListDialog(this, R.style.PlayListDialog);
                Window dialogWindow = activityDialog.getWindow();
                // The play list opens as a bottom sheet with the full screen width and half the
                // screen height; for a 1080x1920 screen that is 1080x960 pixels.
                dialogWindow.setGravity(Gravity.BOTTOM);
                dialogWindow.setWindowAnimations(R.style.mypopwindow_anim_style);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = ScreenUtils.getScreenWidth();
                lp.height = ScreenUtils.getScreenHeight() / 2;
                dialogWindow.setAttributes(lp);
                activityDialog.show();

                MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_list");
                break;
            case R.id.tv_play_mode:
            case R.id.iv_play_mode:
                PlayModeDialog playModeDialog =
                        new PlayModeDialog(this, R.style.MelnoDexDialog);
                Window dialogWindow2 = playModeDialog.getWindow();
                dialogWindow2.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp2 = dialogWindow2.getAttributes();
                lp2.width = WindowManager.LayoutParams.WRAP_CONTENT;
                lp2.x = 0;
                // With bottom gravity, y is an offset from the bottom edge, so the wrap-content
                // mode dialog appears 50 dp above the bottom of the screen.
                lp2.y = PhoneUtil.dpToPx(50.0F);
                lp2.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialogWindow2.setAttributes(lp2);
                playModeDialog.show();
                MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_mode_new");
                break;
            case R.id.back:
                finish();
                break;
            case R.id.iv_play_next:
                if (playerService != null) {
                    playerService.playNext(true);
                    MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_next");
                }
                break;

            case R.id.ringitem_pause:

                if (playerService != null) {
                    playerService.pause();
                    MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_pause");
                }
                break;
            case R.id.ringitem_play: {
                if (playerService == null) {
                    return;
                }
                // Status 3 resumes the current track, status 6 restarts the current list at the
                // stored play index, and any other status calls play(); an analytics event is
                // logged in every case.
                int status = playerService.getPlayStatus();
                if (status == 3) {
                    playerService.resume();
                } else if (status == 6) {
                    playerService.playFromList(playerService.getCurrentList(), playerService.getPlayIndex());
                } else {
                    playerService.play();
                }

                MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_play");
            }
            break;
            default:
                break;

        }
    }

    /**
     * Scan callbacks switch between the loading view and the pager; start hides the pager and end
     * shows it again.
     */
    private LoadListener mScanMusicObserver = new LoadListener() {
        @Override
        public void onLoadStart() {
            Logger.log(tag, "scan start");
            mScanLoading.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onLoadEnd() {
            Logger.log(tag, "scan complete");
            mScanLoading.setVisibility(View.INVISIBLE);
            mViewPager.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadSuccess(String info) {
            Logger.log(tag, "scan error");
            ToastUtil.show("扫描本地音乐出错");
            new CustomDialog.AlertDialogBuilder(LocalMusicActivity.this).setTitle("提示")
                    .setMessage("若无法获取本地音乐列表，请尝试通过手机的\u201c权限管理\u201d功能，设置铃声多多的存储权限。如何设置请百度 \u201c机型 + 权限管理\u201d")
                    .setPositiveButton("确定", null).create().show();
        }
    };
    private PlayerEventListener mPlayObserver = new PlayerEventListener() {
        @Override
        public void onPlayStarted(String startTs, int totalDuration) {
            Logger.log(tag, "onSetPlay");
            PlayerService playerService = PlayerServiceHolder.getInstance().getPlayerService();
            if (playerService != null) {
                RingCacheData playRing = playerService.getCurrentCache();
                if (playRing != null) {
                    Logger.log(tag, "show play controller");
                    mPlayController.setVisibility(View.VISIBLE);
                    mShadow.setVisibility(View.VISIBLE);
                    if (null != mTask) {
                        mTask.setPlaying(true);
                    }
                    mSongText.setText(playRing.name);
                }
            }
        }

        @Override
        public void onPlayError(String listid, int index) {
            if (null != mTask) {
                mTask.setPlaying(false);
            }
        }

        @Override
        public void onProgressUpdate(String ts, int cp, int status) {
            PlayerService playerService = PlayerServiceHolder.getInstance().getPlayerService();
            if (playerService == null) {
                return;
            }
            switch (status) {
                case 1:
                    mPlayButton.setVisibility(View.INVISIBLE);
                    mDownloadProgressBar.setVisibility(View.VISIBLE);
                    mPauseButton.setVisibility(View.INVISIBLE);
                    mPlayProgressBar.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    mPlayButton.setVisibility(View.INVISIBLE);
                    mPauseButton.setVisibility(View.VISIBLE);
                    mPlayProgressBar.setVisibility(View.VISIBLE);
                    mDownloadProgressBar.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                    mPlayButton.setVisibility(View.VISIBLE);
                    mPauseButton.setVisibility(View.INVISIBLE);
                    mPlayProgressBar.setVisibility(View.VISIBLE);
                    mDownloadProgressBar.setVisibility(View.INVISIBLE);
                default:
                    break;
            }
        }

        @Override
        public void onPlayerEvent(PlayerService.PlayMode playMode) {
            updatePlayMode(playMode);
        }
    };
    /**
     * Builds the tab strip for the MagicIndicator; its count comes from mTitles, the same source
     * as TitlePagerAdapter, so tabs and pages stay aligned.
     */
    private net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter mAdapter = new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            return mTitles.length;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // A single underline in wrap-content mode, so its width follows the selected title's
            // text rather than the whole tab.
            net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator indicator = new net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator(context);
            indicator.setMode(net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator.MODE_WRAP_CONTENT);
            indicator.setColors(ResUtils.getColor2(R.color.text_green));
            return indicator;
        }

        @Override
        public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView getTitleView(Context context, final int index) {
            // While mFragmentList is empty no title view is built and null is returned; onCreate
            // notifies this adapter after the list is filled so the titles appear.
            if (mFragmentList.size() > 0) {
                // The title color shifts between black and green as the pager scrolls, following
                // the offset passed on by ViewPagerHelper.
                SimplePagerTitleView titleView = new net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView(context);
                titleView.setNormalColor(ResUtils.getColor2(R.color.text_black));
                titleView.setSelectedColor(ResUtils.getColor2(R.color.text_green));
                titleView.setText(mTitles[index]);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is captured as final, so each title jumps to its own page when
                        // tapped.
                        mViewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            } else {
                return null;
            }
        }
    };

    /**
     * Serves the pages straight from mFragmentList; FragmentPagerAdapter keeps each created
     * fragment in the FragmentManager and asks getItem only the first time a position is shown.
     */
    private class TitlePagerAdapter extends FragmentPagerAdapter {
        TitlePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            // Counts titles, not fragments, so getItem would fail with an index error if the pager
            // asked for a page before onCreate filled the list.
            return mTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }
    }
}
