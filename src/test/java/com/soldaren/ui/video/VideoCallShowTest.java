package com.soldaren.ui.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.telecom.TelecomManager;
import android.widget.PopupWindow;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.incallhh.R;
import com.soldaren.ringtone.AppStart;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.phonecall.incallui.manager.CallManager;
import com.soldaren.ui.utils.VideoPermissionDialog;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.StoragePaths;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static com.soldaren.ui.video.VideoTabTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.soldaren.ringtone.AppStart.tap;

/** Set a video as call show from the player, through the permission chain to the in-call side's service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoCallShowTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @Test
    public void setAsCallShowStoresTheCheckedFileAndHandsItToTheService() throws Exception {
        Activity player = openVideo(enterMain(), 0);   // 星空来电
        grantCallShowPermissions();
        // a broken earlier download in the cache: its md5 doesn't match the list's vmd5, so it is fetched again
        RingData video = (RingData) ((DDList) RingDDApp.getInstance().getExtra("video_list")).get(0);
        File cached = new File(StoragePaths.getDirPath(17) + PhoneUtil.toFileName(video.getVideoUrl()) + ".mp4");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), "broken".getBytes());
        ResolveInfo dialerChange = new ResolveInfo();   // the system's screen to change the default phone app
        dialerChange.activityInfo = new ActivityInfo();
        dialerChange.activityInfo.packageName = "com.android.server.telecom";
        dialerChange.activityInfo.name = "com.android.server.telecom.settings.ChangeDefaultDialerDialog";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER), dialerChange);
        Uri ringBefore = RingtoneManager.getActualDefaultRingtoneUri(player, RingtoneManager.TYPE_RINGTONE);
        tap(currentPage(player).findViewById(R.id.item_video_show_btn));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.view.View menuView = menu.getContentView();
        menuView.measure(android.view.View.MeasureSpec.makeMeasureSpec(menu.getWidth(), android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(menu.getHeight(), android.view.View.MeasureSpec.EXACTLY));
        menuView.layout(0, 0, menu.getWidth(), menu.getHeight());
        AppStart.shot(menuView, "video-callshow-menu");
        tap(menu.getContentView().findViewById(R.id.set_call_show));
        idle(4);
        AppStart.shot(player, "video-callshow-set");
        Dialog prompt = ShadowDialog.getLatestDialog();   // not the default phone app yet: the prompt
        assertTrue(prompt instanceof VideoPermissionDialog);
        AppStart.shot(prompt.getWindow().getDecorView(), "video-callshow-dialer-prompt");
        String path = CallManager.getInstance().getVideoPath();
        assertTrue(path, path.endsWith("default_call_show_video.mp4"));
        assertEquals(md5("stubs/server-data/cdn/video/2001.mp4"), md5(path));
        Uri ring = RingtoneManager.getActualDefaultRingtoneUri(player, RingtoneManager.TYPE_RINGTONE);   // the video's sound
        assertNotNull(ring);
        assertNotEquals(ringBefore, ring);
    }

}
