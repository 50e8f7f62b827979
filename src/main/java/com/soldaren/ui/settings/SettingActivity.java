/*
 * Builds a settings screen as a ListView whose rows are chosen at creation from call-show support,
 * remote config flags and a fixed default list, then renders each row by its label text. Row
 * clicks and switch toggles are dispatched by comparing that label, so the label constants double
 * as row identities and must match across items, onItemClick and SettingAdapter. Toggles write
 * straight to preferences or helper singletons. A shared sleep timer pushes countdown text into
 * timerText and redraws the list, and a background task clears the play cache while a blocking
 * dialog is shown.
 */
package com.soldaren.ui.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.base.log.Logger;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.core.ModMgr;
import com.soldaren.listener.SelectListener;
import com.soldaren.incallhh.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.activity.CommonWebActivity;
import com.soldaren.ui.utils.SlidingActivity;
import com.soldaren.ui.utils.SleepTimer;
import com.soldaren.ui.utils.PlayModeDialog;
import com.soldaren.ui.video.CallShowHelperActivity;
import com.soldaren.ui.video.callshow.CallShowManager;
import com.soldaren.ui.video.permission.PermissionManager;
import com.soldaren.ui.video.permission.PermissionUtils;
import com.soldaren.util.DownloadManager;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.RomUtil;
import com.soldaren.util.AppConfig;
import com.soldaren.util.SocialShareUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.CustomDialog;
import com.soldaren.util.widget.SwitchButton;
import com.soldaren.util.widget.ToastUtil;
import com.soldaren.wallpaper.camera.WallpaperUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingActivity extends SlidingActivity implements AdapterView.OnItemClickListener {
    /**
     * Preference key read by isScreenLockReadingEnabled and written by the lock-screen reading
     * switch; both treat an unset value as true.
     */
    public static final String SCREEN_LOCK_READING_KEY = "setting_screen_lock_reading";
    /**
     * Request code passed to the default-dialer requests; when it comes back, onActivityResult
     * refreshes permissions and redraws the list.
     */
    public static final int REQUEST_CALL_SHOW_PERMISSION = 1;
    /**
     * When a result with this code returns, onActivityResult only redraws the list so that switch
     * states are re-read.
     */
    public static final int REQUEST_SETTINGS_RETURN = 2;
    /**
     * Preference key for the auto-switch video row, read through isAutoSwitchEnabled with a
     * default of true.
     */
    public static final String AUTO_SWITCH_VIDEO_KEY = "video_play_auto_switch";

    /**
     * Row labels: each is both the displayed title and the key that onItemClick and getView switch
     * on, so changing a text changes behaviour everywhere it is compared.
     */
    private static final String FIVE_STAR_LABEL = "五星支持我们";
    private static final String FEEDBACK_LABEL = "用户反馈";
    private static final String CLEAR_CACHE_LABEL = "清空播放缓存";
    private static final String CONTINUOUS_PLAY_LABEL = "连续播放开关";
    private static final String TIMER_STOP_LABEL = "定时停止播放";
    private static final String ABOUT_LABEL = "关于我们";
    private static final String LOGOUT_LABEL = "退出登录";
    private static final String CALL_SHOW_SWITCH_LABEL = "来电秀开关";
    private static final String REPLACE_CALL_PAGE_LABEL = "替换来电页面";
    private static final String CALL_SHOW_FEEDBACK_LABEL = "来电秀意见反馈";
    private static final String SCREEN_LOCK_LABEL = "锁屏阅读开关";
    private static final String DESKTOP_VOICE_LABEL = "桌面声音开关";
    private static final String PRIVACY_LABEL = "隐私政策";
    private static final String USER_AGREEMENT_LABEL = "用户协议";
    private static final String AUTO_SWITCH_LABEL = "自动切换视频";

    private ProgressDialog cacheDialog;
    /**
     * Set in CacheClearTask.onPreExecute and cleared in onPostExecute, both on the main thread, so
     * the click handler can read it without locking.
     */
    private boolean cacheClearing;// 是否正在清除缓存
    private SettingAdapter adapter;
    /**
     * Always appended after the conditional rows, so these six appear at the end of the list in
     * this order.
     */
    private String[] defaultItems = {DESKTOP_VOICE_LABEL, CLEAR_CACHE_LABEL, CONTINUOUS_PLAY_LABEL,
            TIMER_STOP_LABEL, PRIVACY_LABEL, USER_AGREEMENT_LABEL};
    /**
     * Rows shown by the adapter, filled once in onCreate; ListView positions index straight into
     * this list.
     */
    private List<String> items = new ArrayList<>();
    /**
     * Last countdown text from onTick2 in mm:ss form; the adapter shows it only while the sleep
     * timer mode is not close.
     */
    private String timerText = "";

    private String TAG = "SettingActivity";

    /**
     * Registered on the SleepTimer singleton in onCreate and removed in onDestroy; each callback
     * redraws the whole list so the timer row picks up timerText.
     */
    private SleepTimer.TimerListener timerListener = new SleepTimer.TimerListener() {
        @Override
        public void onFinish2() {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onTick2(long l) {
            // Splits the remaining milliseconds into minutes and seconds; for example, l = 125000
            // gives sec = 5000 and minute = 2, then sec = 5, shown as 02:05.
            long sec = l % 60000;
            long minute = (l - sec) / 60000;
            sec = sec / 1000;

            // Pads each part to at least two digits; 100 minutes or more still prints in full.
            DecimalFormat format = new DecimalFormat("00");
            timerText = format.format(minute) + ":" + format.format(sec);

            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Static so other screens can read the setting without this activity; a null context yields
     * true, the same as the stored default.
     */
    public static boolean isAutoSwitchEnabled(Context context) {
        if (context == null) {
            return true;
        }
        return PrefsUtils.getBoolean(context, AUTO_SWITCH_VIDEO_KEY, true);
    }

    /**
     * A null context yields true, matching the default used when the preference is unset.
     */
    public static boolean isScreenLockReadingEnabled(Context context) {
        if (context == null) {
            return true;
        }
        return PrefsUtils.getBoolean(context, SCREEN_LOCK_READING_KEY, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is a singleton that outlives this screen; removing the listener stops it from
        // redrawing the adapter of a destroyed activity.
        SleepTimer.getInstance().removeListener(timerListener);
        // Dismisses a showing dialog before the window goes away; nulling the field lets a late
        // onPostExecute skip its dismiss.
        if (cacheDialog != null && cacheDialog.isShowing()) {
            cacheDialog.dismiss();
        }
        cacheDialog = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Must run before the adapter is attached, because it fills items; it only appends, so
        // calling it a second time would duplicate rows.
        recycleVelocityTracker();
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.duoshow_colorPrimary),0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.duoshow_colorPrimary));
        }
        ListView lvSettings = (ListView) findViewById(R.id.lv_setting);
        // The adapter is kept in a field so that timer callbacks and onActivityResult can redraw
        // it.
        lvSettings.setAdapter(adapter = new SettingAdapter());
        lvSettings.setOnItemClickListener(this);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 注册定时器变化监听，更新UI
        SleepTimer.getInstance().addListener(timerListener);
    }

    /**
     * Builds items in a fixed order: the call-show switch and replace-page rows when call show is
     * supported, the auto-switch row when its config flag is set, the lock-screen reading row when
     * its flag is set and the flavor string contains huawei, and then the defaults.
     */
    private void recycleVelocityTracker() {

        // 是否支持来电秀
        if (CallShowManager.getInstance().isSupported()) {
            items.add(CALL_SHOW_SWITCH_LABEL);
            items.add(REPLACE_CALL_PAGE_LABEL);
        }

        if (AppConfig.getInstance().getBoolean("auto_switchenable")) {
            items.add(AUTO_SWITCH_LABEL);
        }

        // 服务端配置的渠道包含华为时显示锁屏阅读
        if (AppConfig.getInstance().getBoolean("screen_ad_enable")) {
            // A null or empty flavor string leaves the row out, and so does one without huawei in
            // it.
            String conf_flavor_str = AppConfig.getInstance().getString("screen_ad_flavor");
            if (!StringUtils.isEmpty("huawei") && !StringUtils.isEmpty(conf_flavor_str) && conf_flavor_str.contains("huawei")) {
                items.add(SCREEN_LOCK_LABEL);
            }
        }

        items.addAll(Arrays.asList(defaultItems));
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
    public void onSwipeRight() {
        finish();
    }

    @Override
    public void onSwipeLeft() {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Dispatches on the label text rather than the position, so rows can be reordered or made
        // conditional without changing these cases.
        switch (items.get(position)) {
            case CLEAR_CACHE_LABEL:
                // Ignores taps while a clearing task is running, so this screen runs at most one
                // CacheClearTask at a time.
                if (!cacheClearing) {
                    new CacheClearTask().execute();
                }
                break;
            case FEEDBACK_LABEL:
                startActivity(new Intent(RingDDApp.getContext(), UserFeedbackActivity.class));
                break;
            case FIVE_STAR_LABEL:
                try {
                    // startActivity throws when no app handles the market scheme; the catch turns
                    // that into a toast instead of a crash.
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.soldaren.incallhh")));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(R.string.not_found_store);
                }
                break;
            case ABOUT_LABEL:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case TIMER_STOP_LABEL: {
                // Shows the timer mode dialog centred at its content size; later countdown changes
                // reach the list through timerListener.
                PlayModeDialog dialog = new PlayModeDialog(this, R.style.MelnoDexDialog);
                Window dialogWindow = dialog.getWindow();
                dialogWindow.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT; // 宽度
                lp.x = 0; // 新位置X坐标
                lp.y = 0; // 新位置Y坐标
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
                dialogWindow.setAttributes(lp);
                dialog.show();

                MobclickAgent.onEvent(RingDDApp.getContext(), "click_setting_timer_stop");
            }
            break;
            case LOGOUT_LABEL: {
                CustomDialog.AlertDialogBuilder builder =
                        new CustomDialog.AlertDialogBuilder(this);
                builder.setMessage("确定退出当前账号吗？");

                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Runs only after the user confirms: logs out locally, then closes
                                // this screen.
                                getSpeedX();
                                dialog.dismiss();
                                finish();
                            }
                        });

                builder.setNegativeButton("取消", null);
                builder.create().show();
            }
            break;
            case USER_AGREEMENT_LABEL:
                // intent is declared here and reused in the PRIVACY case, because all cases share
                // one switch scope.
                Intent intent = new Intent(this, CommonWebActivity.class);
                intent.putExtra("url", "http://www.soldaren.com/ringv1/xmldata/user_protocol_laidianhh.html");
                startActivity(intent);

                break;
            case PRIVACY_LABEL:
                // Assigns the variable declared in the user agreement case above; declaring it
                // again here would not compile.
                intent = new Intent(this, CommonWebActivity.class);
                intent.putExtra("url", "http://www.soldaren.com/ringv1/xmldata/private_policy_laidianhh.html");
                startActivity(intent);
                break;
            case CALL_SHOW_FEEDBACK_LABEL:
                startActivity(new Intent(this, CallShowHelperActivity.class));
                MobclickAgent.onEvent(SettingActivity.this, "call_show_help", "setting");
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The default-dialer request returns here; permission state is refreshed first, so the
        // replace-call switch redraws with the new value.
        if (requestCode == REQUEST_CALL_SHOW_PERMISSION) {
            PermissionManager.getInstance().refreshAll();
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_SETTINGS_RETURN) {
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Logs the user out. It signs out of the social platform matching the login type (5 WEIXIN, 2
     * QQ, 3 SINA, no sign-out for any other type), records an analytics event, stores the user
     * info with login status 0, and notifies user-center observers with the login type.
     */
    private void getSpeedX() {
        int videoDur = ModMgr.getUserInfoMgr().getLoginType();
        SHARE_MEDIA share_media = null;
        switch (videoDur) {
            case 5:
                share_media = SHARE_MEDIA.WEIXIN;
                break;
            case 2:
                share_media = SHARE_MEDIA.QQ;
                break;
            case 3:
                share_media = SHARE_MEDIA.SINA;
                break;
        }

        if (null != share_media) {
            SocialShareUtils.getInstance().logoutPlatform(SettingActivity.this, share_media);
        }

        MobclickAgent.onEvent(RingDDApp.getContext(), "USER_LOGOUT");

        // getUserInfo must not return null here, because setLoginStatus is called on the result
        // directly; the object is then written back through setUserInfo.
        UserInfo usrInfo = ModMgr.getUserInfoMgr().getUserInfo();
        usrInfo.setLoginStatus(0);
        ModMgr.getUserInfoMgr().setUserInfo(usrInfo);

        // Each SelectListener registered for the user-center type receives onSelect with the login
        // type read at call time.
        EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new EventCenter.ObserverCallback<SelectListener>() {
            @Override
            public void call() {
                observer.onSelect(ModMgr.getUserInfoMgr().getLoginType());
            }
        });
    }


    /**
     * Reads items live, so getCount follows the list; each row is identified and compared by its
     * label string.
     */
    private class SettingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every switch row sets both its status and its listener on each
            // bind; otherwise it could show another row's state and handlers.
            if (null == convertView) {
                convertView = getLayoutInflater().inflate(R.layout.listitem_setting, parent,
                        false);
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.setting_icon);
            TextView title = (TextView) convertView.findViewById(R.id.settting_title);
            SwitchButton swChangeListener = (SwitchButton) convertView.findViewById(R.id.switch_btn);

            // The switch state comes from PhoneUtil on each bind, and a toggle writes back
            // immediately and shows a toast.
            if (items.get(position).equals(CONTINUOUS_PLAY_LABEL)) {
                if (PhoneUtil.isContinuousPlayEnabled()) {
                    swChangeListener.setSwitchStatus(true);
                } else {
                    swChangeListener.setSwitchStatus(false);
                }

                swChangeListener.setOnChangeListener(new SwitchButton.OnChangeListener() {
                    @Override
                    public void onChange(SwitchButton switchView, boolean isChecked) {
                        Logger.log(TAG, "switchBtn:" + isChecked);
                        PhoneUtil.setContinuousPlayEnabled(isChecked);
                        ToastUtil.show(isChecked ? "连续播放已打开" : "连续播放已关闭");
                    }
                });
            }

            if (items.get(position).equals(REPLACE_CALL_PAGE_LABEL)) {
                // On means this app is the default dialer; the state is re-read on every bind,
                // which is why onActivityResult redraws the list.
                if (PermissionUtils.isDefaultDialer(SettingActivity.this)) {
                    swChangeListener.setSwitchStatus(true);
                } else {
                    swChangeListener.setSwitchStatus(false);
                }

                swChangeListener.setOnChangeListener(new SwitchButton.OnChangeListener() {
                    @Override
                    public void onChange(final SwitchButton switchView, boolean isChecked) {
                        // Turning the switch on asks the system to make this app the default
                        // dialer; the outcome arrives in onActivityResult with
                        // REQUEST_CALL_SHOW_PERMISSION.
                        if (isChecked) {
                            PermissionUtils.requestSelfAsDefaultDialer(
                                    SettingActivity.this,
                                    REQUEST_CALL_SHOW_PERMISSION);
                        } else {
                            // Turning it off first asks for confirmation. Keeping it on flips the
                            // switch back; continuing opens the dialer request and reports the
                            // device maker, model and ROM version as an analytics event.
                            new AlertDialog.Builder(SettingActivity.this)
                                    .setMessage("建议您保持开启该权限，关闭后可能会导致来电秀失效")
                                    .setPositiveButton("保持开启", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switchView.setSwitchStatus(true);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("继续关闭", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            PermissionUtils.requestDefaultDialer(
                                                    SettingActivity.this,
                                                    REQUEST_CALL_SHOW_PERMISSION);

                                            // 上报关闭时的机型信息
                                            Map<String, String> params = new HashMap<>(4);
                                            String manufacturer = Build.MANUFACTURER;
                                            String product = Build.MODEL;
                                            String osVer = RomUtil.getRomVersion();
                                            params.put("manufacturer", manufacturer);
                                            params.put("model", product);
                                            params.put("osVer", osVer);
                                            params.put("common", manufacturer + "-" + product + "-" + osVer);
                                            MobclickAgent.onEvent(SettingActivity.this,
                                                    "call_show_reset_contacts", params);

                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                    }
                });
            }
            if (items.get(position).equals(CALL_SHOW_SWITCH_LABEL)) {
                if (CallShowManager.getInstance().isSwitchOn()) {
                    swChangeListener.setSwitchStatus(true);
                } else {
                    swChangeListener.setSwitchStatus(false);
                }

                swChangeListener.setOnChangeListener(new SwitchButton.OnChangeListener() {
                    @Override
                    public void onChange(SwitchButton switchView, boolean isChecked) {
                        CallShowManager.getInstance().setSwitch(isChecked);
                    }
                });
            }
            if (items.get(position).equals(DESKTOP_VOICE_LABEL)) {
                // The switch means sound on, so it shows the inverse of muted and stores wp_mute
                // as the opposite of isChecked; for example, a checked switch writes "false".
                swChangeListener.setSwitchStatus(!WallpaperUtil.isMuted(SettingActivity.this));

                swChangeListener.setOnChangeListener(new SwitchButton.OnChangeListener() {
                    @Override
                    public void onChange(SwitchButton switchView, boolean isChecked) {
                        WallpaperUtil.setWallpaperSetting(SettingActivity.this, "wp_mute", (isChecked ? "false" : "true"));
                    }
                });
            }

            if (items.get(position).equals(SCREEN_LOCK_LABEL)) {
                // Uses the same key and default of true as isScreenLockReadingEnabled, so the row
                // and the static getter agree.
                swChangeListener.setSwitchStatus(PrefsUtils.getBoolean(SettingActivity.this, SCREEN_LOCK_READING_KEY, true));

                swChangeListener.setOnChangeListener(new SwitchButton.OnChangeListener() {
                    @Override
                    public void onChange(SwitchButton switchView, boolean isChecked) {
                        PrefsUtils.putBoolean(SettingActivity.this, SCREEN_LOCK_READING_KEY, isChecked);
                    }
                });
            }

            // 视频是否播完自动切换
            if (items.get(position).equals(AUTO_SWITCH_LABEL)) {
                swChangeListener.setSwitchStatus(isAutoSwitchEnabled(getApplicationContext()));
                swChangeListener.setOnChangeListener(new SwitchButton.OnChangeListener() {
                    @Override
                    public void onChange(SwitchButton switchView, boolean isChecked) {
                        PrefsUtils.putBoolean(getApplicationContext(), AUTO_SWITCH_VIDEO_KEY, isChecked);
                    }
                });
            }

            title.setText(items.get(position));

            // Hides the switch on plain rows; it is visible for the four toggle labels, and for
            // the two call-show labels only while call show is supported. For example, the timer
            // row matches no label, so its switch is GONE; the call-show switch row with support
            // makes the last group false, so its switch stays VISIBLE.
            if (!items.get(position).equals(AUTO_SWITCH_LABEL) && !items.get(position).equals(CONTINUOUS_PLAY_LABEL) &&
                    !items.get(position).equals(DESKTOP_VOICE_LABEL) && !items.get(position).equals(SCREEN_LOCK_LABEL) &&
                    (!items.get(position).equals(CALL_SHOW_SWITCH_LABEL) && !items.get(position).equals(REPLACE_CALL_PAGE_LABEL)
                            || !CallShowManager.getInstance().isSupported())) {
                swChangeListener.setVisibility(View.GONE);
            } else {
                swChangeListener.setVisibility(View.VISIBLE);
            }

            // Replaces the title set above, appending the mm:ss countdown while the timer is in
            // any mode other than close.
            if (items.get(position).equals(TIMER_STOP_LABEL)) {
                if (SleepTimer.getInstance().getMode() != SleepTimer.TimerMode.close) {
                    title.setText(items.get(position) + "   " + timerText);
                }
            }

            return convertView;
        }
    }

    // 在后台清空播放缓存
    private class CacheClearTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            DownloadManager.getInstance(RingDDApp.getContext()).clearUnusedRings();

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            cacheDialog = new ProgressDialog(SettingActivity.this);

            cacheDialog.setProgressStyle(
                    ProgressDialog.STYLE_SPINNER);
            cacheDialog.setIndeterminate(true);
            cacheDialog.setTitle("");
            cacheDialog.setMessage(getResources().getString(R.string.cleaning_cache));
            cacheDialog.setCancelable(false);
            cacheDialog.show();

            cacheClearing = true;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            cacheClearing = false;
            if (cacheDialog != null) {
                cacheDialog.dismiss();
            }

            ToastUtil.show("清空缓存已完成!");
        }
    }
}
