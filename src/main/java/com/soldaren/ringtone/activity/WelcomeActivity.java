/*
 * Splash screen that gates entry to the main screen. On first launch it shows a privacy consent
 * dialog, and SDK initialization runs only after the user agrees; every other launch goes straight
 * to the runtime permission request. Grant and deny callbacks, rationale dialogs and the settings
 * round trip through onActivityResult all lead to initAndEnter. initAndEnter either closes the
 * screen quickly when an existing task is brought back to the front, or runs cold-start setup and
 * posts a delayed message that launches RingToneMelnodexActivity. The handler, the resumed flag
 * and the static mainActivityLaunched flag coordinate timing, and errorShown blocks navigation
 * once a storage error dialog is up.
 */
package com.soldaren.ringtone.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaeger.library.StatusBarUtil;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.base.log.Logger;
import com.soldaren.listener.IndexListener;
import com.soldaren.core.ModMgr;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.show.notifer.NotifierBroadcastReceiver;
import com.soldaren.ui.utils.BaseActivity;
import com.soldaren.ui.utils.PrivacyProtectionDialog;
import com.soldaren.ui.utils.ResUtils;
import com.soldaren.ui.video.permission.PermissionUtils;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.FileUtils;
import com.soldaren.util.NumberParser;
import com.soldaren.util.PermissionUtil;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.ScreenUtils;
import com.soldaren.util.SdkInitializer;
import com.soldaren.util.AppConfig;
import com.soldaren.util.SplashPolicy;
import com.soldaren.util.StringUtils;
import com.soldaren.util.cailing.AsyncResultHandler;
import com.soldaren.util.cailing.RequestResults.BaseResult;
import com.soldaren.util.cailing.RequestResults.DualResult;
import com.soldaren.util.cmcc.ChinaMobileWebManager;
import com.soldaren.util.widget.CustomDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.Arrays;
import java.util.List;

public class WelcomeActivity extends BaseActivity {
    private static final String TAG = "WelcomeActivity";
    /**
     * Message codes handled by handler. MSG_ENTER_MAIN_ACTIVITY is posted by scheduleEnterMain,
     * and the two storage codes are posted by the delayed storage check in initAndEnter.
     */
    private static final int MSG_ENTER_MAIN_ACTIVITY = 2;
    private static final int MSG_SDCARD_NOT_FOUND = 3;
    private static final int MSG_SDCARD_NOT_ACCESS = 4;
    private static final int MSG_RESERVED_5 = 5;
    private static final int MSG_SPLASH_OVER_TIME = 6;
    private static final int MSG_RESERVED_7 = 7;
    private static final int MSG_AD_READY = 8;
    private static final int MSG_AD_FAILED = 9;

    /**
     * Cold-start delay of 1.5 seconds before the entry message fires. The 500 ms storage check in
     * initAndEnter therefore runs before it.
     */
    private static final int SPLASH_DELAY_MS = 1500;

    /**
     * Stored as 1 once the home-screen shortcut has been created. A missing key reads as 0, so the
     * first cold start creates the shortcut.
     */
    private static final String PREF_CREATE_SHORTCUT = "preference_create_shortcut";

    private static final String PREF_REQUEST_PERMISSION_TIMESTAMP = "preference_request_permission_timestamp";

    /**
     * Static, so it outlives this instance within the process. It is set in startMainActivity;
     * later WelcomeActivity instances read it to choose the short warm path and to apply the
     * background-time check.
     */
    private static boolean mainActivityLaunched = false;

    /**
     * Fallback in milliseconds, 30 seconds, used when the online "start_ad_slient_gap" value
     * cannot be parsed as an int.
     */
    private static final int DEFAULT_SILENT_GAP_MS = 30000;

    /**
     * Set just before a storage error dialog is shown. Every transition case in handler checks it,
     * so the dialog's exit path wins over a pending entry message.
     */
    private boolean errorShown;
    private boolean started;
    /**
     * Toggled by onResume and onPause, and also set by enterMainIfResumed as a deferred "launch on
     * next resume" marker.
     */
    public boolean resumed = false;
    private boolean splashAdLoaded;
    private boolean adShown;
    private boolean destroyed;
    /**
     * Storage grant state captured just before each permission request. Callbacks compare against
     * it to detect a change from denied to granted and report it through
     * PermissionUtil.notifyStorageGranted.
     */
    private boolean storageGrantedBefore;

    private long startTime;
    private ImageView topImage;
    private View topLayout;
    private LinearLayout bottomLayout;
    private FrameLayout adLayout;
    private Activity activity;
    /**
     * Constructed without a Looper argument, so it binds to the thread creating the activity (the
     * main thread) and shows dialogs there. Messages sent from other threads still run on that
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Normal entry message. It is ignored once an error dialog is showing, so a failed
                // storage check leaves the user on the dialog, whose OK button exits the app.
                case MSG_ENTER_MAIN_ACTIVITY:
                    Logger.log(TAG, "MSG_ENTER_MAIN_ACTIVITY Received!");
                    if (!errorShown) {
                        if (adShown) {
                            MobclickAgent.onEvent(WelcomeActivity.this, "START_AD_SHOW");
                        }
                        startMainActivity();
                    }
                    break;
                // External storage not mounted. errorShown is set first, so the still-pending 1500
                // ms entry message becomes a no-op. OK finishes this screen and exits the whole
                // app.
                case MSG_SDCARD_NOT_FOUND: {
                    errorShown = true;
                    new CustomDialog.AlertDialogBuilder(WelcomeActivity.this)
                            .setMessage(R.string.sdcard_not_found)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    RingDDApp.exitApp();
                                }
                            }).create().show();
                    break;
                }
                // Storage is mounted but the default directories could not be created. It is
                // handled exactly like the missing-card case, with a different message.
                case MSG_SDCARD_NOT_ACCESS: {
                    errorShown = true;
                    new CustomDialog.AlertDialogBuilder(WelcomeActivity.this)
                            .setMessage(R.string.sdcard_not_access)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    RingDDApp.exitApp();
                                }
                            }).create().show();
                    break;
                }
                case MSG_SPLASH_OVER_TIME:
                    Logger.log(TAG, "splash ad over time, enter main activity");
                    // Enters main on timeout only when no error dialog is showing and the splash
                    // ad has not been marked as loaded.
                    if (!errorShown && !splashAdLoaded) {
                        MobclickAgent.onEvent(getApplicationContext(), "splashad_over_time");
                        startMainActivity();
                    }
                    break;
                // Ad ready and ad failed are treated alike. Both go through enterMainIfResumed, so
                // the launch waits until the screen is in the foreground. The destroyed check
                // drops messages that arrive after onDestroy.
                case MSG_AD_FAILED:
                case MSG_AD_READY:
                    if (!errorShown && !destroyed) {
                        enterMainIfResumed();
                    }
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, which looks up its views with findViewById.
        setContentView(R.layout.activity_welcome);
        StatusBarUtil.setColor(this, ResUtils.getColor2(R.color.duoshow_colorPrimary), 0);
        // setNavigationBarColor exists only from API 21, hence the version guard; the status bar
        // is tinted on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.duoshow_colorPrimary));
        }
        // Both branches end in enterApp. On first launch that happens only after the user taps
        // agree in the privacy dialog.
        if (isFirstLaunch()) {
            showPrivacyDialog();
        } else {
            enterApp();
        }
        // Sent on every onCreate, before and independent of the consent and permission outcome.
        sendNotifierBroadcast();
    }

    /**
     * Counts as a first launch only when the consent flag is still 0 and "toplist.tmp" is absent
     * from StoragePaths directory 2. For example, flag 0 with that file present returns false and
     * skips the dialog.
     */
    private boolean isFirstLaunch() {
        int flag = PrefsUtils.getInt(this, "ringtone_melnodex_first_start_app", 0);
        return !FileUtils.fileExists(StoragePaths.getDirPath(2) + "toplist.tmp") && flag == 0;
    }

    private void showPrivacyDialog() {
        new PrivacyProtectionDialog(this, new PrivacyProtectionDialog.PrivacyActionListener() {
            @Override
            public void onAgree() {
                Logger.log(TAG, "access privacy");
                // The flag is stored before anything else, so the dialog will not reappear on
                // later launches. Config loading and SDK initialization then run before the
                // permission request.
                PrefsUtils.putInt(RingDDApp.getContext(), "ringtone_melnodex_first_start_app", 1);
                AppConfig.getInstance().loadConfig();
                SdkInitializer.initSdks();
                enterApp();
            }

            @Override
            public void onRefuse() {
                Logger.log(TAG, "refuse privacy, exit app");
                // Refusal exits the app without requesting any permission.
                RingDDApp.exitApp();
            }
        }).show();
    }

    /**
     * Also called from onActivityResult after the settings round trip, so the permission flow can
     * run several times per instance.
     */
    private void enterApp() {
        requestPermissions(getRequiredPermissions());
    }

    private void requestPermissions(final String... permissionArray) {

        // Captured before start() because both callbacks below compare the current storage state
        // against it.
        storageGrantedBefore = AndPermission.hasPermissions(this, Permission.Group.STORAGE);

        AndPermission.with(this)
                .runtime()
                .permission(permissionArray)
                .rationale(new Rationale<List<String>>() {
                    @Override
                    public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                        // No rationale UI is shown: the request is logged and resumed immediately.
                        Logger.log(TAG, "showRationale: " + Arrays.toString(permissions.toArray()));
                        executor.execute();
                    }
                })
                .onDenied(new Action<List<String>>() {  /*当有被拒绝的权限时调用*/
                    @Override
                    public void onAction(List<String> permissions) {
                        // Reports storage as newly granted even on the denied path, since other
                        // permissions in the list may be the ones refused.
                        if (!storageGrantedBefore && AndPermission.hasPermissions(WelcomeActivity.this, Permission.Group.STORAGE)) {
                            PermissionUtil.notifyStorageGranted();
                        }
                        boolean storageGranted = AndPermission.hasPermissions(RingDDApp.getContext(), Permission.Group.STORAGE);
                        // On API levels above 28, READ_PHONE_STATE is not in the requested list,
                        // so it is treated as granted.
                        boolean phoneStateGranted =
                                Build.VERSION.SDK_INT > Build.VERSION_CODES.P
                                        || AndPermission.hasPermissions(RingDDApp.getContext(), Manifest.permission
                                        .READ_PHONE_STATE);

                        Logger.log(TAG, "onDenied, storage:" + storageGranted
                                + ", phoneState:" + phoneStateGranted);

                        // Fallback: if a real getDeviceId call succeeds, phone-state access counts
                        // as granted even when the permission check said no.
                        if (!phoneStateGranted) {
                            phoneStateGranted = hasDeviceIdAccess();
                        }

                        // Only storage and phone state gate entry. Denied call-log, call or
                        // contacts permissions do not stop the app from proceeding.
                        if (storageGranted && phoneStateGranted) {
                            initAndEnter();
                            return;
                        }

                        // Decides what the rationale dialog's positive button does: open the
                        // settings flow or re-request in place.
                        boolean hasAlwaysDeny = AndPermission.hasAlwaysDeniedPermission(
                                WelcomeActivity.this, permissions);
                        // 如果hasAlwaysDeny，则说明用户选中了"不再提醒"，此时就直接引导用户去设置页面授权

                        Logger.log(TAG, "hasAlwaysDenied:" + hasAlwaysDeny
                                + ", onDenied: " + Arrays.toString(permissions.toArray()));

                        PermissionUtil.initPermission(WelcomeActivity.this);
                        showPermissionRationale(hasAlwaysDeny, permissionArray);
                    }
                })
                .onGranted(new Action<List<String>>() { /*当所有权限都允许时调用*/
                    @Override
                    public void onAction(List<String> permissions) {
                        if (!storageGrantedBefore && AndPermission.hasPermissions(WelcomeActivity.this, Permission.Group.STORAGE)) {
                            PermissionUtil.notifyStorageGranted();
                        }
                        Logger.log(TAG, "onGranted: " + Arrays.toString(permissions.toArray()));
                        // Every requested permission was granted, so the app proceeds directly.
                        PermissionUtil.initPermission(WelcomeActivity.this);
                        initAndEnter();
                    }
                })
                .start();
    }

    /**
     * When PermissionUtil says no tip is needed, the app proceeds without one. Otherwise a
     * non-cancelable dialog offers two choices. The positive button opens the settings flow with
     * request code 1, handled in onActivityResult, or re-runs the same request. The negative
     * button enters the app anyway.
     */
    private void showPermissionRationale(boolean hasAlwaysDeny, final String... permissionArray) {
        if (!PermissionUtil.shouldShowPermissionTip(WelcomeActivity.this)) {
            initAndEnter();
        } else {
            // Copied into a final local so the anonymous click listener can capture it.
            final boolean alwaysDeny = hasAlwaysDeny;
            CustomDialog b1 = new CustomDialog.AlertDialogBuilder(this)
                    .setTitle("权限申请")
                    .setMessage(buildRationaleMessage())
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (alwaysDeny) {
                                PermissionUtils.requestBackgroundPopupPermission(WelcomeActivity.this, 1);
                            } else {
                                requestPermissions(permissionArray);
                            }
                            dialog.cancel();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            initAndEnter();
                        }
                    }).create();
            // Both outside touches and the back key are blocked, so the dialog only closes through
            // one of its two buttons, each of which continues the flow.
            b1.setCanceledOnTouchOutside(false);
            b1.setCancelable(false);
            b1.show();
        }
    }

    /**
     * The text is picked from the current grant state. For example, on an API level above 28
     * phoneState is always true, so missing storage yields the storage-only text. When both are
     * granted, the last branch is used.
     */
    private String buildRationaleMessage() {
        boolean storage = AndPermission.hasPermissions(RingDDApp.getContext(), Permission.Group.STORAGE);
        boolean phoneState = Build.VERSION.SDK_INT > Build.VERSION_CODES.P
                || AndPermission.hasPermissions(RingDDApp.getContext(), Manifest.permission.READ_PHONE_STATE);

        if (!storage && !phoneState) {
            return "铃声多多需要获取(存储空间)和(设备信息)权限，以保证铃声正常播放下载和您的账户安全";
        } else if (!storage) {
            return "铃声多多需要获取(存储空间)权限，以保证铃声正常播放下载";
        } else {
            return "铃声多多需要获取(设备信息)权限，以保证您的账户安全";
        }
    }

    /**
     * Returns true whenever getDeviceId returns without throwing, even if the value is null. It
     * returns false when there is no telephony service or on any exception.
     */
    private boolean hasDeviceIdAccess() {
        TelephonyManager tel = (TelephonyManager) RingDDApp.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tel != null) {
            try {
                String imei = tel.getDeviceId();
                Logger.log(TAG, "deviceid:" + imei);
                return true;
            } catch (SecurityException sec) {
                Logger.logException(sec);
                sec.printStackTrace();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return false;
    }

    /**
     * An explicit broadcast: setting the component addresses NotifierBroadcastReceiver in this
     * package directly rather than relying on intent filters.
     */
    private void sendNotifierBroadcast() {
        Intent intent = new Intent("com.soldaren.callshow.ACTION_OPEN_APP");
        intent.setComponent(new ComponentName(getPackageName(), NotifierBroadcastReceiver.class.getName()));
        sendBroadcast(intent);
    }

    /**
     * Three lists by API level. Above 28 (P), READ_PHONE_STATE is dropped. From 26 (O) to 28,
     * ANSWER_PHONE_CALLS is added, since it exists only from API 26. Below 26, that permission is
     * left out.
     */
    protected String[] getRequiredPermissions() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return new String[]{
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.ANSWER_PHONE_CALLS,
                    Manifest.permission.PROCESS_OUTGOING_CALLS,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.READ_CONTACTS,};
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new String[]{
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.ANSWER_PHONE_CALLS,
                    Manifest.permission.PROCESS_OUTGOING_CALLS,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.READ_CONTACTS,
            };
        } else {
            return new String[]{
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.PROCESS_OUTGOING_CALLS,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.READ_CONTACTS,
            };
        }
    }

    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reached from every permission outcome that proceeds. It handles the incoming intent, detects
     * a deep link, decides whether a brought-to-front task should close quickly, and otherwise
     * runs the cold or warm entry path.
     */
    private void initAndEnter() {
        PhoneUtil.handleIntent(getIntent());

        startTime = System.currentTimeMillis();
        boolean isSchemeValid = false;
        Intent intent = getIntent();
        String scheme = intent.getScheme();
        // Only schemes starting with "ddapp" that carry a data Uri count as deep links. action and
        // params are only logged here. isSchemeValid decides whether a quick re-entry still opens
        // main, which receives the data via copyIntentData, or simply finishes.
        if (scheme != null && scheme.startsWith("ddapp")) {
            Logger.log(TAG, "scheme:" + intent.getScheme());
            Uri schemeUri = intent.getData();
            if (schemeUri != null) {
                Logger.log(TAG, "schemeUri:" + schemeUri.toString());
                isSchemeValid = true;

                String action = schemeUri.getQueryParameter("action");
                Logger.log(TAG, "parameter, action:" + action);

                String params = schemeUri.getQueryParameter("params");
                Logger.log(TAG, "parameter, params:" + params);
            }
        }

        String slientGap = OnlineConfigAgent.getInstance()
                .getConfigParams(RingDDApp.getContext(), "start_ad_slient_gap");
        // Re-entry check applies only when the task was brought to the front, main was already
        // launched in this process, and the source extra is not SOURCE_SELF (the extra defaults to
        // 0 when absent).
        if (intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            int source = intent.getIntExtra(PhoneUtil.EXTRA_SOURCE, 0);
            if (mainActivityLaunched && source != PhoneUtil.SOURCE_SELF) {
                Object obj = RingDDApp.getInstance().getExtra("activity_on_stop_time");
                // No recorded stop time means there is no background duration to measure, so the
                // splash is skipped.
                if (obj == null) {
                    if (isSchemeValid) {
                        startMainActivity();
                    } else {
                        finish();
                    }
                    return;
                }
                Long stopTime = (Long) obj;
                // Example: the app returns 12000 ms after its stop time and the gap value is
                // unparsable, so the gap is 30000. Since 12000 < 30000, the screen closes, or
                // opens main for a deep link. After 45000 ms, for a non-VIP user with the policy
                // off, the full splash path runs.
                long backgroundTime = System.currentTimeMillis() - stopTime;
                Logger.log(TAG, "background time:" + backgroundTime);
                Logger.log(TAG, "slient gap:" + NumberParser.parseInt(slientGap, DEFAULT_SILENT_GAP_MS));
                // A gap of "0" also skips the splash, as do a persisted VIP login or SplashPolicy.
                if (slientGap.equals("0") || backgroundTime < NumberParser.parseInt(slientGap, DEFAULT_SILENT_GAP_MS)
                        || isVipLoggedIn()
                        || SplashPolicy.shouldSkipSplash()) {
                    Logger.log(TAG, "restart time gap is too small, or is vip, so just put task to front");
                    if (isSchemeValid) {
                        startMainActivity();
                    } else {
                        finish();
                    }
                    return;
                }
            }
        }

        // Reset so ad messages are handled again after the early-return paths above.
        destroyed = false;

        // Cold path: refresh the online config, check VIP status, create the shortcut once,
        // schedule the delayed entry, then check storage 500 ms later.
        if (!mainActivityLaunched) {
            OnlineConfigAgent.getInstance().updateOnlineConfig(getApplicationContext());
            checkVipStatus();
            activity = this;
            adShown = false;
            initViews();

            int count = PrefsUtils.getInt(this, PREF_CREATE_SHORTCUT, 0);
            // count is 0 when the key is missing, so the shortcut is created and the value set to
            // 1. This runs only on the first cold start whose preferences persist.
            if (count <= 0) {
                PhoneUtil.createShortcut(getApplicationContext(), getResources().getString(R.string.app_name), R.drawable.melnodex_icon);
                PrefsUtils.putInt(this, PREF_CREATE_SHORTCUT, 1);
            }

            // Posted before the storage check so that a failing check, at about 500 ms, sets
            // errorShown before this 1500 ms message arrives.
            scheduleEnterMain(false);

            EventCenter.getInstance().postDelayed(500, new EventCenter.EventRunnable() {
                @Override
                public void call() {
                    if (!StoragePaths.isExternalStorageMounted()) {
                        handler.sendEmptyMessage(MSG_SDCARD_NOT_FOUND);
                        return;
                    } else if (!StoragePaths.ensureDefaultDirs()) {
                        handler.sendEmptyMessage(MSG_SDCARD_NOT_ACCESS);
                        return;
                    }

                    // Managers are fetched only after both storage checks have passed.
                    ModMgr.getUserInfoMgr();
                    ModMgr.getUserListMgr();
                    ModMgr.getAdMgr();
                    ModMgr.getSearchMgr();
                    ModMgr.getCategoryMgr();
                }
            });
        } else {
            // Warm path, when main has already been launched in this process: views are set up and
            // entry is posted immediately, with no delay or storage check.
            initViews();
            scheduleEnterMain(true);
        }

        Logger.log(TAG, "doOnCreate");
    }

    // 刷新服务器设置
    private void refreshServerConfig(){
        AppConfig.getInstance().loadServerConfig(true);
    }

    /**
     * Only for logged-in users whose stored number maps to carrier cm. In the DualResult, second
     * sets the VIP type (1 or 0) and notifies OBSERVER_VIP observers, and first sets the cailing
     * type; the user info is then saved. isLogin is checked again in the callback, so a logout
     * before the reply leaves the stored info untouched.
     */
    private void checkVipStatus() {
        final UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
        if (userInfo.isLogin() && !StringUtils.isEmpty(userInfo.getPhoneNum())
                && PhoneUtil.getCarrier(userInfo.getPhoneNum()).equals(PhoneUtil.Carrier.cm)) {
            ChinaMobileWebManager.getInstance().loadPage(new AsyncResultHandler() {
                @Override
                public void onResult(final BaseResult result) {
                    super.onResult(result);
                    if ((result instanceof DualResult) && userInfo.isLogin()) {
                        DualResult dualResult = (DualResult) result;
                        if (dualResult.second.isSuccess()) {
                            userInfo.setVipType(1);
                            EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP,
                                    new EventCenter.ObserverCallback<IndexListener>() {
                                @Override
                                public void call() {
                                    // Observers registered for OBSERVER_VIP receive 1 for an
                                    // active VIP.
                                    listener.onIndexChanged(1);
                                }
                            });

                        } else {
                            userInfo.setVipType(0);
                            EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP,
                                    new EventCenter.ObserverCallback<IndexListener>() {
                                @Override
                                public void call() {
                                    listener.onIndexChanged(0);
                                }
                            });
                        }

                        if (dualResult.first.isSuccess()) {
                            userInfo.setCailingType(1);
                        } else {
                            userInfo.setCailingType(0);
                        }
                        // Saved only after both types are set, so one write carries both fields.
                        ModMgr.getUserInfoMgr().setUserInfo(userInfo);
                    }
                }

                @Override
                public void onError(BaseResult result) {
                    super.onError(result);
                }
            }, userInfo.getPhoneNum(), true);
        }
    }

    /**
     * true posts the entry message now (warm path); false waits SPLASH_DELAY_MS (cold path).
     */
    private void scheduleEnterMain(boolean immediate) {
        if (immediate) {
            handler.sendEmptyMessage(MSG_ENTER_MAIN_ACTIVITY);
        } else {
            handler.sendEmptyMessageDelayed(MSG_ENTER_MAIN_ACTIVITY, SPLASH_DELAY_MS);
        }
    }

    private void initViews() {
        topImage = findViewById(R.id.image_top);

        topLayout = findViewById(R.id.top_layout);
        // The top layout starts hidden.
        topLayout.setVisibility(View.GONE);
        bottomLayout = findViewById(R.id.bottom_layout);
        adLayout = findViewById(R.id.ad_layout);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 在欢迎界面屏蔽后退按键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming the back key keeps the user on the splash until the scheduled transition
            // or an error dialog.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void startMainActivity() {
        Logger.log(TAG, "startMainActivity" + (System.currentTimeMillis() - startTime));

        if (handler != null) {
            // Clears every pending message first, so a later entry, timeout or ad message cannot
            // launch main a second time.
            handler.removeCallbacksAndMessages(null);
        }

        // Set before starting the activity so any later WelcomeActivity in the process takes the
        // warm path.
        mainActivityLaunched = true;
        Intent mainActivityIntent = new Intent(WelcomeActivity.this, RingToneMelnodexActivity.class);
        // Forwards the deep-link data, action and extras to the main screen.
        copyIntentData(mainActivityIntent);
        startActivity(mainActivityIntent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    /**
     * Two-phase launch. If the screen is resumed it launches now; otherwise it sets resumed so
     * that the next onResume, which sees true, calls back here and launches. Example: an ad
     * message arrives while paused, resumed becomes true, and the next onResume starts main.
     */
    private void enterMainIfResumed() {
        if (resumed) {
            startMainActivity();
        } else {
            // enter main when it's resumed.
            resumed = true;
        }

    }

    private void copyIntentData(Intent target) {
        target.setData(getIntent().getData());
        target.setAction(getIntent().getAction());
        Bundle bundle = getIntent().getExtras();
        // Extras are copied only when the launching intent has any.
        if (bundle != null) {
            target.putExtras(bundle);
        }
    }

    private boolean isVipLoggedIn() {
        int loginStatus = PrefsUtils.getInt(RingDDApp.getContext(), "user_loginStatus", 0);
        int vipType = PrefsUtils.getInt(RingDDApp.getContext(), "user_vip_type", 0);
        // Missing preference keys read as 0, so a user who was never logged in returns false.
        return loginStatus == 1 && vipType != 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumed is true here only if enterMainIfResumed set it while paused, because onPause
        // clears it; otherwise this resume just arms the flag.
        if (resumed) {
            // 界面可见才enterMainIfResumed
            enterMainIfResumed();
        }
        // prepare for enter main.
        resumed = true;
        ScreenUtils.refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so enterMainIfResumed defers instead of launching while the screen is hidden.
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending entry and error messages so nothing navigates or shows a dialog after
        // destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Checked by the ad message cases.
        destroyed = true;
        Logger.log(TAG, "onDestroy");
    }

    private void showSplashImage() {
        topLayout.setVisibility(View.GONE);
        AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(1000);
        topImage.setImageResource(R.drawable.splash8);
        topImage.startAnimation(animation);
        topImage.setVisibility(View.VISIBLE);
        adLayout.setVisibility(View.INVISIBLE);

        handler.sendEmptyMessageDelayed(MSG_ENTER_MAIN_ACTIVITY, SPLASH_DELAY_MS);
    }

    @Override
    protected void onStart() {
        Logger.log(TAG, "onStart");

        super.onStart();
        started = true;
    }

    @Override
    protected void onRestart() {
        Logger.log(TAG, "onRestart");
        super.onRestart();

    }

    @Override
    protected void onStop() {
        Logger.log(TAG, "onStop");
        super.onStop();
        started = false;
    }

    private class TimedEntry {
        public long timestamp;
        public String name;

        public TimedEntry(String name, long timestamp) {
            this.timestamp = timestamp;
            this.name = name;
        }
    }

    private final int launchMode = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches the settings flow started from the rationale dialog. Storage
        // granted there is reported, and the permission flow reruns whatever the resultCode.
        if (requestCode == 1) {
            if (!storageGrantedBefore && AndPermission.hasPermissions(this, Permission.Group.STORAGE)) {
                PermissionUtil.notifyStorageGranted();
            }
            enterApp();
        }
    }
}
