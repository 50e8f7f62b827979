/*
 * Decides whether ads are suppressed and whether to show an offer for installing a companion app,
 * using preference-backed state cached in static fields. isAdFreeActive is true for a logged-in
 * VIP, or when the user accepted the offer and the promoted package is installed and the grant is
 * within 30 days of its recorded install time. initFloatButton picks one of three outcomes: a
 * dialog shown after a delay, a clickable float button, or nothing. Accepting the dialog stores
 * the received flag and the package name, then starts the install or download. The install time is
 * written the first time the package is seen installed, which starts the 30-day window.
 */
package com.soldaren.util;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.soldaren.base.log.Logger;
import com.soldaren.incallhh.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.AdFreeDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 免广告的具体逻辑管理
 */
public class AdFreeManager {
    private static final String TAG = "AdFreeManager";
    private static final String KEY_INSTALL_PACKAGE = "ad_free_install_package_name";
    private static final String KEY_RECEIVE = "ad_free_receive";
    private static final String KEY_INSTALL_TIME = "ad_free_install_time";
    public static final String KEY_SHOW_TIMES = "ad_free_show_times";
    /**
     * Once the stored show count reaches 3, canShowFreeAdDialog returns false.
     */
    public static final int MAX_SHOW_TIMES = 3;

    /**
     * 60*60*24*30 = 2,592,000 seconds, which is 30 days; isInstallExpired multiplies it by 1000 to
     * compare milliseconds.
     */
    private static final long EXPIRE_SECONDS = 60 * 60 * 24 * 30; // 一个月的失效时限
    /**
     * A value of -1 here and in installTime and showTimes means the value has not yet been read
     * from preferences; the getters load it lazily on first use.
     */
    private static int receiveState = -1; // 为1的时候，表示用户已经领取过
    private static long installTime = -1;
    private static String installPackage;
    private static int showTimes = -1;
    /**
     * Stays null until the first isAdFreeActive call; after that the cached result is returned for
     * the rest of the process without rechecking.
     */
    private static Boolean activeCache;
    private static String RING_TONE_TYPE = "ring_tone";

    public static boolean isAdFreeActive() {
        if (activeCache != null) {
            return activeCache;
        }
        if (isUserVip()) {
            activeCache = true; // vip直接cache
            return true; // 用户是vip会员，不显示广告
        }
        // Both conditions must hold. isFreeAdEffective may also write the install timestamp as a
        // side effect.
        activeCache = isReceived() && isFreeAdEffective();
        return activeCache;
    }

    public static void initFloatButton(final Activity activity) {
        ImageView iv = (ImageView) activity.findViewById(R.id.free_ad_float_btn);
        // Layouts without the float button are left untouched.
        if (iv == null) return;

        // When the remote flag is on, the button stays hidden and the dialog opens by itself after
        // a delay. Otherwise the button appears only if checkAndCountShow allows it, and that call
        // also counts one show.
        if (isChildAppFloatEnabled()) {
            iv.setVisibility(View.GONE);
            showAdFreeDialogDelayed(activity);
        } else if (checkAndCountShow()) {
            iv.setVisibility(View.VISIBLE);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAdFreeDialog(activity);
                }
            });
        } else {
            iv.setVisibility(View.GONE);
        }
    }

    /**
     * Reruns the show checks now, then waits 3000 ms on the main handler before showing the
     * dialog.
     */
    private static void showAdFreeDialogDelayed(final Activity activity) {
        if (!canShowFreeAdDialog()) {
            return;
        }
        RingDDApp.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity may have finished during the delay, so showing the dialog is
                // skipped and no show is counted.
                if (activity.isFinishing()) {
                    return; // 已经finish掉了
                }
                // The show count is stored before the dialog opens, as the cached count plus one.
                PrefsUtils.putInt(activity, getKey(KEY_SHOW_TIMES), getShowTimes() + 1);
                showAdFreeDialog(activity);
            }
        }, 3000);
    }

    private static boolean isChildAppFloatEnabled() {
        return AppConfig.getInstance().getBoolean("child_app_freead_dialg");
    }

    /**
     * Records an analytics event, then opens the dialog. Cancel stores the received flag as 0;
     * accept stores it as 1 and starts the install.
     */
    private static void showAdFreeDialog(final Activity activity) {
        MobclickAgent.onEvent(activity, "show_ad_free_dlg");

        AdFreeDialog dialog =
                new AdFreeDialog(activity, new AdFreeDialog.AdFreeDialogListener() {
                    @Override
                    public void onCancel() {
                        Logger.log(TAG, "onCancel: ");
                        PrefsUtils.putInt(activity, AdFreeManager.getKey(KEY_RECEIVE), 0);
                        MobclickAgent.onEvent(activity, "click_ad_free_dlg", "cancel");
                    }

                    @Override
                    public void onReceive() {
                        Logger.log(TAG, "onReceive: ");
                        // A value of 1 is what isReceived checks for. The package name is also
                        // stored so isFreeAdEffective can find it after a restart.
                        PrefsUtils.putInt(activity, AdFreeManager.getKey(KEY_RECEIVE), 1);
                        installPackage = "com.melnodex.child.story";
                        PrefsUtils.putStringApply(activity, AdFreeManager.getKey(KEY_INSTALL_PACKAGE), installPackage);
                        String downUrl = AppConfig.getInstance().getString("child_app_down_url");
                        // The ad cache directory for this package is prepared before
                        // installOrDownloadDefault installs the package or downloads it from the
                        // configured URL.
                        MarketInstaller.prepareAdCacheDir(installPackage, MarketInstaller.AdLocation.popupad);
                        MarketInstaller.installOrDownloadDefault(installPackage, downUrl, "儿歌多多");
                        MobclickAgent.onEvent(activity, "click_ad_free_dlg", "ok");
                        // Hides the float button right away once the offer is accepted.
                        View fb = activity.findViewById(R.id.free_ad_float_btn);
                        if (fb != null) {
                            fb.setVisibility(View.GONE);
                        }
                    }
                });
        dialog.show();
    }

    /**
     * 检查是否需要显示免广告运营对话框，如果需要显示，就显示次数增加
     *
     * @return true:显示，false:不显示
     */
    public static boolean checkAndCountShow() {
        // Counting happens only when the dialog is allowed, so a refused check does not use up one
        // of the MAX_SHOW_TIMES shows.
        boolean canShow = canShowFreeAdDialog();
        if (canShow) {
            PrefsUtils.putInt(RingDDApp.getInstance(), getKey(KEY_SHOW_TIMES), getShowTimes() + 1);
        }
        return canShow;
    }

    /**
     * Checks run in order and the first failing one returns false. They cover: the target app is
     * already installed, no popup list is configured, ad-free is already active, and a past grant
     * has expired.
     */
    private static boolean canShowFreeAdDialog() {
        if (PhoneUtil.isAppInstalled("com.melnodex.child.story")) {
            return false;
        }
        if (!isFreeAdEnabled()) {
            // 配置项中没有弹出列表
            return false;
        }
        if (isAdFreeActive()) {
            // 用户已经处于在免广告状态了
            return false;
        }
        // A stored install timestamp that is older than 30 days ends the offer for good.
        if (!isNotInstalled() && isInstallExpired()) {
            // 用户已经安装过，且已失效
            return false;
        }
        // Both must hold to show: fewer than MAX_SHOW_TIMES shows so far, and containsAdFreeApp
        // returning true.
        boolean overLimitShowTimes = isOverLimitShowTimes();
        boolean containsPkg = containsAdFreeApp();
        Logger.log(TAG, "canShowFreeAdDialog: containsApp:"+containsPkg
                +", over show times:"+overLimitShowTimes);

        // 检查是否同时满足免广告列表和次数限制
        return !overLimitShowTimes && containsPkg;
    }

    private static boolean isFreeAdEnabled() {
        String arrayStr = AppConfig.getInstance().getString("child_app_popup_list");
        String arrayStr2 = AppConfig.getInstance().getString("child_app_popup_list2");
        Logger.log(TAG, "freeAdActiveEnable: " + arrayStr);
        // Enabled when either of the two remote popup lists is a non-empty string.
        return !StringUtils.isEmpty(arrayStr) || !StringUtils.isEmpty(arrayStr2);
    }

    /**
     * 检查铃声表示的免广告机制当前是否有效
     *
     * @return true: 用户领取的免广告有效
     */
    private static boolean isFreeAdEffective() {
        // If no install time is stored yet, this call checks that the saved package is installed,
        // stamps the current time, and returns true. Once a time is stored, the result only
        // depends on whether 30 days have passed.
        String pkgName;
        if (isNotInstalled()) {
            pkgName = getInstallPackage();
            if (StringUtils.isEmpty(pkgName)) return false;

            boolean installed = PhoneUtil.isAppInstalled(pkgName);
            if (!installed) return false;

            // Stores the current millisecond time as its decimal string in Base64. getInstallTime
            // reverses this, and later calls take the expiry path.
            String key = getKey(KEY_INSTALL_TIME);
            long timeStamp = System.currentTimeMillis();
            String timeStr = String.valueOf(timeStamp);
            try {
                String encodeStr = Base64.encodeToString(timeStr.getBytes(), android.util.Base64.DEFAULT);
                PrefsUtils.putStringApply(RingDDApp.getInstance(), key, encodeStr);
                Logger.log(TAG, "isFreeAdEffective: " + timeStr + ", encode:" + encodeStr);
                MobclickAgent.onEvent(RingDDApp.getInstance(), "user_ad_free");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns true even if storing the timestamp threw, because the package is installed
            // at this point.
            return true;
        }

        // 此时为已经安装过，需要检测安装时间有效性
        boolean expired = isInstallExpired();
        // Reached only when a positive install time exists.
        return !expired;
    }

    private static String getInstallPackage() {
        // An empty value also triggers a reload from preferences, not just null.
        if (StringUtils.isEmpty(installPackage)) {
            installPackage = PrefsUtils.getString(RingDDApp.getContext(), getKey(KEY_INSTALL_PACKAGE));
            Logger.log(TAG, "getInstallPackage: " + installPackage);
        }
        return installPackage;
    }

    private static boolean isInstallExpired() {
        long installTime = getInstallTime();

        long now = System.currentTimeMillis();
        // Example: an install at time T checked at T plus 31 days gives 2,678,400,000 ms, which is
        // more than 2,592,000,000 ms, so it is expired.
        boolean expire = (now - installTime) > (EXPIRE_SECONDS * 1000);
        return expire;
    }

    private static boolean isNotInstalled() {
        // True when nothing is stored or parsing failed (the value stays -1), and also for a
        // stored 0.
        return getInstallTime() <= 0;
    }

    private static long getInstallTime() {
        // If decoding or parsing fails, installTime stays -1, so the next call reads preferences
        // again.
        if (installTime == -1) {
            String encodeStr = PrefsUtils.getString(RingDDApp.getInstance(), getKey(KEY_INSTALL_TIME));
            try {
                if (encodeStr != null) {
                    byte[] bytes = Base64.decode(encodeStr, android.util.Base64.DEFAULT);
                    if (bytes != null) {

                        installTime = Long.parseLong(new String(bytes));
                        Log.d(TAG, "getInstallTime: encode:" + encodeStr + ", time:" + installTime);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return installTime;
    }

    private static boolean isReceived() {
        // Read from preferences once and defaulted to 0; only a stored 1 counts as received.
        if (receiveState == -1) {
            receiveState = PrefsUtils.getInt(RingDDApp.getContext(), getKey(KEY_RECEIVE), 0);
            Logger.log(TAG, "isReceive: " + receiveState);
        }

        return receiveState == 1;
    }

    private static boolean isOverLimitShowTimes() {
        return getShowTimes() >= MAX_SHOW_TIMES;
    }

    private static int getShowTimes() {
        if (showTimes == -1) {
            showTimes = PrefsUtils.getInt(RingDDApp.getInstance(), getKey(KEY_SHOW_TIMES), 0);
            Logger.log(TAG, "overLimitShowTimes: " + showTimes);
        }
        return showTimes;
    }

    private static boolean isUserVip() {
        int vipType = PrefsUtils.getInt(RingDDApp.getContext(), "user_vip_type", 0);
        // Both are needed: login status 1 and a non-zero VIP type.
        return isUserLoggedIn() && vipType != 0;
    }

    private static boolean isUserLoggedIn() {
        return PrefsUtils.getInt(RingDDApp.getContext(), "user_loginStatus", 0) == 1;
    }


    /**
     * Returns the key unchanged, so preference keys are the constants exactly as written.
     */
    private static String getKey(String key) {
        return key;
    }


    private static boolean containsAdFreeApp() {
        return false;
    }

    private AdFreeManager() {

    }
}
