package com.soldaren.ui.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.soldaren.incallhh.R;
import com.soldaren.ringtone.AppStart;
import com.soldaren.ringtone.phonecall.incallui.manager.CallManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.soldaren.ui.home.RingtoneTabTest.texts;
import static com.soldaren.ui.video.VideoTabTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.soldaren.ringtone.AppStart.tap;

/** The player started by another app (the ringtone plugin) with the video in its extras. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoExternalStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @Test
    public void externalStartRefusesAFileInsideTheAppsData() throws Exception {
        enterMain();   // the app was started once before: its permissions allowed at the start
        grantCallShowPermissions();
        android.app.Application app = RuntimeEnvironment.getApplication();
        java.io.File inside = new java.io.File(app.getFilesDir(), "x.mp4");
        java.nio.file.Files.copy(new java.io.File("stubs/server-data/cdn/video/2001.mp4").toPath(), inside.toPath());
        // another app (the ringtone plugin) hands the player a video
        Intent intent = new Intent(app, VideoPlayActivity.class).putExtra("from", "ring_tone").putExtra("list_id", "call_show_list")
                .putExtra("rid", "2001").putExtra("name", "星空来电").putExtra("vurl", "file:" + inside).putExtra("aspect", 0.5625);
        Activity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        idle(1);
        assertTrue(texts(currentPage(player)).contains("星空来电"));
        Dialog tip = ShadowDialog.getLatestDialog();
        AppStart.shot(tip.getWindow().getDecorView(), "video-external-tip");
        tap(tip.findViewById(R.id.open_btn));
        idle(1);
        assertEquals("设置失败", ShadowToast.getTextOfLatestToast());
        assertEquals(null, CallManager.getInstance().getVideoPath());
    }
}
