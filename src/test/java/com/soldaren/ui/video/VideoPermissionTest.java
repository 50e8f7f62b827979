package com.soldaren.ui.video;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvevik.accessibility.service.LinAccessibilityService;
import com.dalvevik.accessibility.ui.FixFailActivity;
import com.dalvevik.accessibility.ui.OneKeyPermissionActivity;
import com.dalvevik.accessibility.utils.prefs.PrefsHelper;
import com.soldaren.incallhh.R;
import com.soldaren.ringtone.AppStart;
import com.soldaren.ui.utils.PermissionExplainDialog;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

import static com.soldaren.ui.home.RingtoneTabTest.texts;
import static com.soldaren.ui.video.VideoTabTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.soldaren.ringtone.AppStart.tap;

/**
 * Set as call show through the permission chain: the runtime permissions asked through AndPermission,
 * then, with the accessibility helper off, the one-key fix and the fix-fail list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPermissionTest {

    private static final String[] RUNTIME = {Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_STATE};

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    /** Taps the player's call-show button and the menu's "set as call show", then the explanation's open button. */
    private static Activity askForPermissions(Activity player) throws Exception {
        tap(currentPage(player).findViewById(R.id.item_video_show_btn));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(menu.getContentView().findViewById(R.id.set_call_show));
        idle(1);
        Dialog explain = ShadowDialog.getLatestDialog();
        assertTrue(explain instanceof PermissionExplainDialog);
        AppStart.shot(explain.getWindow().getDecorView(), "permission-explain");
        tap(explain.findViewById(R.id.openButton));
        idle(1);
        Intent request = shadowOf(player).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());
        return Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
    }

    @Test
    public void grantedPermissionsGoOnToTheOneKeyFixAndAMissingNodeEndsInFixFail() throws Exception {
        Activity player = openVideo(enterMain(), 0);
        Activity request = askForPermissions(player);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RUNTIME);   // the user allows them
        request.onRequestPermissionsResult(1, RUNTIME, new int[RUNTIME.length]);
        idle(1);
        // accessibility off: the one-key permission page opens, and asks for the helper service
        ShadowActivity.IntentForResult oneKey = shadowOf(player).peekNextStartedActivityForResult();
        assertEquals(OneKeyPermissionActivity.class.getName(), oneKey.intent.getComponent().getClassName());
        Activity fix = Robolectric.buildActivity(OneKeyPermissionActivity.class, oneKey.intent).setup().get();
        AppStart.shot(fix, "permission-one-key");
        assertEquals("请在无障碍中开启【来电嗨嗨】的服务", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS,
                shadowOf(fix).getNextStartedActivityForResult().intent.getAction());
        // the user turns the service on; the settings screens it finds lack the rows the rules name
        LinAccessibilityService service = Robolectric.setupService(LinAccessibilityService.class);
        shadowOf(service).setRootInActiveWindow(android.view.accessibility.AccessibilityNodeInfo.obtain());
        java.lang.reflect.Method connected = android.accessibilityservice.AccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service);   // as the system does once the user turns the service on
        shadowOf(fix).receiveResult(new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS), Activity.RESULT_CANCELED, null);
        idle(20);
        assertTrue(fix.isFinishing());
        assertEquals(1, shadowOf(player).getNextStartedActivity().getIntExtra("vivo_guide_ui", 0));   // the run brings the app back
        // the system hands the page's answer back under the player's request code (Robolectric keys request
        // codes by intent, and the run's bring-to-front start of the same page replaced it there)
        ((VideoPlayActivity) player).onActivityResult(VideoPlayActivity.REQUEST_ONE_KEY_PERMISSION, shadowOf(fix).getResultCode(), null);
        idle(1);
        Intent failed = shadowOf(player).getNextStartedActivity();
        assertEquals(FixFailActivity.class.getName(), failed.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(FixFailActivity.class, failed).setup().get();
        AppStart.shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "permission-fix-fail");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fixFailListWithEveryPermissionAlreadyOpenClosesAsAllGranted() throws Exception {
        // the user has opened all the list would ask for on SDK 35: overlay, write settings, notification access, auto-start
        android.app.Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        android.provider.Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.soldaren.ringtone.show.helper.AboveAPI21NotifyMonitorService");
        PrefsHelper prefs = PrefsHelper.getInstance(app);
        prefs.refresh(app);   // the singleton outlives the test's app: write to this one's file, not an earlier test's
        prefs.putBoolean("permission_auto_start", true);   // as the fix records the switch no system call reads
        Activity list = Robolectric.buildActivity(FixFailActivity.class).setup().get();
        idle(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse("list left showing: " + texts(dialog.getWindow().getDecorView()), dialog.isShowing());
        assertTrue(list.isFinishing());
        assertEquals(FixFailActivity.RESULT_ALL_GRANTED, shadowOf(list).getResultCode());   // not pending: the list was not empty of rules
    }

    @Test
    public void refusedPermissionsShowTheExplanationToOpenThemInSettings() throws Exception {
        Activity player = openVideo(enterMain(), 0);
        Activity request = askForPermissions(player);
        request.onRequestPermissionsResult(1, RUNTIME, new int[RUNTIME.length]);   // nothing granted
        idle(1);
        Dialog explanation = ShadowDialog.getLatestDialog();
        AppStart.shot(explanation.getWindow().getDecorView(), "permission-refused");
        List<String> texts = texts(explanation.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.toString().contains("权限中开启"));
        assertTrue(texts.toString(), texts.toString().contains("麦克风"));   // the rest allowed at the start
    }
}
