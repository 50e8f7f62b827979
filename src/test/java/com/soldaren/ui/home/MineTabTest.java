package com.soldaren.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dalvevik.accessibility.ui.guide.GuideActivity;
import com.soldaren.core.ModMgr;
import com.soldaren.incallhh.R;
import com.soldaren.ringtone.AppStart;
import com.soldaren.ringtone.activity.CommonWebActivity;
import com.soldaren.ringtone.phonecall.incallui.manager.CallManager;
import com.soldaren.ui.mine.MyRingtoneFrag;
import com.soldaren.ui.permission.PermissionFixActivity;
import com.soldaren.ui.settings.QuitAdDialog;
import com.soldaren.ui.settings.SettingActivity;
import com.soldaren.ui.utils.SleepTimer;
import com.soldaren.ui.utils.VideoPermissionDialog;
import com.soldaren.util.PhoneUtil;
import com.soldaren.wallpaper.camera.WallpaperUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static com.soldaren.ui.home.RingtoneTabTest.clickText;
import static com.soldaren.ui.home.RingtoneTabTest.enterMain;
import static com.soldaren.ui.home.RingtoneTabTest.idle;
import static com.soldaren.ui.home.RingtoneTabTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.soldaren.ringtone.AppStart.tap;

/** The mine tab's rows and the screens behind them (settings, feedback, permission repair), as a user taps them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
public class MineTabTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        Activity main = mineTab();
        String[][] rows = {{"常见问题", "CommonWebActivity"}, {"修复工具", "PermissionFixActivity"},
                {"意见反馈", "CallShowHelperActivity"}, {"设置", "SettingActivity"}};
        for (String[] row : rows) {
            assertTrue(row[0], clickText(main.getWindow().getDecorView(), row[0]));
            Activity screen = open(main);
            assertEquals(row[1], screen.getClass().getSimpleName());
            AppStart.shot(screen, "mine-" + row[1]);
            if (screen instanceof CommonWebActivity) {
                assertEquals("http://www.ringapp.example/callshow/question/problem.html", shadowOf(webView(screen)).getLastLoadedUrl());
            }
        }
        tap(main.findViewById(R.id.video_home_head_permission));
        assertEquals("PermissionFixActivity", open(main).getClass().getSimpleName());
    }

    @Test
    public void settingsTogglesChangeWhatTheySay() throws Exception {
        Activity settings = settings();
        AppStart.shot(settings, "settings");
        Switch callShow = switchOf(settings, "来电秀开关");
        tap(callShow);   // the first change binds the call-show service
        idle(1);
        for (int i = 0; i < 2; i++) {   // then each change goes through it
            tap(callShow);
            idle(1);
            assertEquals(callShow.isChecked(), CallManager.getInstance().isSwitchOn());
        }

        boolean muted = WallpaperUtil.isMuted(settings);
        tap(switchOf(settings, "桌面声音开关"));
        assertEquals(!muted, "true".equals(WallpaperUtil.getWallpaperSetting(settings, "wp_mute")));

        boolean continuous = PhoneUtil.isContinuousPlayEnabled();
        tap(switchOf(settings, "连续播放开关"));
        assertEquals(!continuous, PhoneUtil.isContinuousPlayEnabled());

        tap(switchOf(settings, "替换来电页面"));
        Intent dialer = shadowOf(settings).getNextStartedActivity();
        assertEquals(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER, dialer.getAction());
        assertEquals(settings.getPackageName(), dialer.getStringExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME));
        shadowOf((TelecomManager) settings.getSystemService(Context.TELECOM_SERVICE)).setDefaultDialerPackage(settings.getPackageName());
        shadowOf(settings).receiveResult(dialer, Activity.RESULT_OK, null);   // the user agreed
        assertTrue(switchOf(settings, "替换来电页面").isChecked());

        tap(switchOf(settings, "自动切换视频"));
        assertFalse(SettingActivity.isAutoSwitchEnabled(settings));

        clickText(settings.getWindow().getDecorView(), "清空播放缓存");
        idle(2);
        assertEquals("清空缓存已完成!", ShadowToast.getTextOfLatestToast());
        clickText(settings.getWindow().getDecorView(), "定时停止播放");
        idle(1);
        Dialog timer = ShadowDialog.getLatestDialog();
        AppStart.shot(timer.getWindow().getDecorView(), "settings-timer");
        tap(timer.findViewById(R.id.timer_15m));
        idle(2);
        assertEquals(SleepTimer.TimerMode.minite15, SleepTimer.getInstance().getMode());

        clickText(settings.getWindow().getDecorView(), "隐私政策");
        Activity web = open(settings);
        AppStart.shot(web, "settings-privacy");
        assertEquals("http://www.soldaren.com/ringv1/xmldata/private_policy_laidianhh.html",
                shadowOf(webView(web)).getLastLoadedUrl());
    }

    @Test
    public void feedbackReachesTheServerAndEmptyIsRefused() throws Exception {
        Activity main = mineTab();
        clickText(main.getWindow().getDecorView(), "意见反馈");
        Activity feedback = open(main);
        tap(feedback.findViewById(R.id.commit_btn));
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.edit_contain)).setText("来电时视频不显示");
        ((EditText) feedback.findViewById(R.id.edit_contact)).setText("13800000000");
        AppStart.shot(feedback, "feedback");
        tap(feedback.findViewById(R.id.commit_btn));
        idle(2);
        assertEquals("反馈提交成功，多谢！", ShadowToast.getTextOfLatestToast());
        List<String> kept = AppStart.server().getData().getFeedbacks();
        assertTrue(kept.toString(), kept.contains("来电时视频不显示|13800000000"));
    }

    @Test
    public void permissionRepairListsRulesAndTapOpensSettingsWithGuide() throws Exception {
        Activity main = mineTab();
        clickText(main.getWindow().getDecorView(), "修复工具");
        Activity fix = open(main);
        List<String> shown = texts(fix.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("展示来电视频") && shown.contains("去修复"));
        tap(fix.findViewById(R.id.permission_set));   // row 1: the overlay permission
        Intent guide = shadowOf(fix).getNextStartedActivity();   // the latest first: the hint over the settings screen
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(fix).getNextStartedActivity().getAction());
        Activity hint = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        AppStart.shot(hint, "permission-guide");
        assertTrue(texts(hint.getWindow().getDecorView()).contains("【来电嗨嗨】 需要开启悬浮窗权限"));
    }

    @Test
    public void laterStartWithCallShowOnAsksForTheDefaultDialer() throws Exception {
        ResolveInfo telecom = new ResolveInfo();   // the device's screen for changing the default phone app
        telecom.activityInfo = new ActivityInfo();
        telecom.activityInfo.packageName = "com.android.server.telecom";
        telecom.activityInfo.name = "com.android.server.telecom.components.ChangeDefaultDialerDialog";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER), telecom);
        Activity settings = settings();
        tap(switchOf(settings, "来电秀开关"));
        idle(1);

        RingtoneTabTest.restartApp();
        Activity main = enterMain();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof VideoPermissionDialog && ask.isShowing());
        AppStart.shot(ask.getWindow().getDecorView(), "dialer-dialog");
        tap(((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE));
        idle(1);
        assertEquals(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER, shadowOf(main).getNextStartedActivity().getAction());

        tap(main.findViewById(R.id.buttonFour));
        idle(1);
        tap(main.findViewById(R.id.video_home_head_permission));
        Activity fix = open(main);
        assertTrue(texts(fix.getWindow().getDecorView()).contains("替换默认通话应用"));
    }

    @Test
    public void loggedInStartFetchesTheUserAndFeedsAndShowsTheMineRedPoint() throws Exception {
        CailingTest.login(enterMain(), "13800138000");
        try (InputStream in = new URL("https://www.ringapp.example/ring.php?type=follow&uid=phone_13900000000&tuid=phone_13800138000").openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("success"));   // another user follows
        }
        RingtoneTabTest.restartApp();
        Activity main = enterMain();   // the mine tab's page asks for the user, the feeds and the video favourites
        idle(2);
        AppStart.shot(main, "mine-red-point");
        assertEquals(1, ModMgr.getUserInfoMgr().getUserInfo().getFansNum());
        assertEquals("[true, true, false, false]", redPoints(main));   // the follow's feed, the new fan
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_four_red_point).getVisibility());
        tap(main.findViewById(R.id.buttonFour));
        idle(1);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_four_red_point).getVisibility());
        AppStart.shot(main, "mine-logged-in");
    }

    @Test
    public void backOnTheMainScreenShowsTheQuitDialog() throws Exception {
        Activity main = enterMain();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(1);
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit instanceof QuitAdDialog && quit.isShowing());
        AppStart.shot(quit.getWindow().getDecorView(), "quit-dialog");
    }

    /** The mine page's red points as its fetches set them: notification, fans, follow, private letter (the row showing them is never built). */
    static String redPoints(Activity main) throws Exception {
        List<Boolean> points = new ArrayList<>();
        for (Fragment page : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            for (String name : new String[]{"hasNotification", "hasFansRedPoint", "hasFollowRedPoint", "hasPrivateLetterRedPoint"}) {
                if (!(page instanceof MyRingtoneFrag)) break;
                Field field = MyRingtoneFrag.class.getDeclaredField(name);
                field.setAccessible(true);
                points.add(field.getBoolean(page));
            }
        }
        return points.toString();
    }

    static Activity mineTab() throws Exception {
        Activity main = enterMain();
        tap(main.findViewById(R.id.buttonFour));
        idle(2);
        AppStart.shot(main, "mine-tab");
        return main;
    }

    static Activity settings() throws Exception {
        Activity main = mineTab();
        clickText(main.getWindow().getDecorView(), "设置");
        return open(main);
    }

    /** Builds the activity that the given one started last, as the system does. */
    static Activity open(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        idle(1);
        return screen;
    }

    static Switch switchOf(Activity settings, String label) {
        ListView list = settings.findViewById(R.id.lv_setting);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(label)) return list.getChildAt(i).findViewById(R.id.switch_btn);
        }
        throw new AssertionError("no row " + label);
    }

    static WebView webView(Activity activity) {
        return webView(activity.getWindow().getDecorView());
    }

    static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
