package com.soldaren.ui.video;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.PopupWindow;

import com.soldaren.incallhh.R;
import com.soldaren.ringtone.AppStart;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.soldaren.ui.video.VideoTabTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static com.soldaren.ringtone.AppStart.tap;

/** From the player: save the video to the gallery, set its sound as the ringtone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoSaveTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @Test
    public void savesTheVideoToTheGalleryAndSetsItsSoundAsRingtone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity player = openVideo(enterMain(), 1);   // 海浪
        tap(currentPage(player).findViewById(R.id.item_video_download_btn));
        idle(3);
        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/2002.mp4");
        assertEquals(md5("stubs/server-data/cdn/video/2002.mp4"), md5(saved.getPath()));

        grantCallShowPermissions();
        Uri before = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        tap(currentPage(player).findViewById(R.id.item_video_show_btn));
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        tap(menu.getContentView().findViewById(R.id.set_ringtone));
        idle(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppStart.shot(dialog.getWindow().getDecorView(), "video-set-ringtone");
        tap(dialog.findViewById(R.id.set_ring__ok));   // the call row starts checked
        idle(4);
        Uri after = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        assertNotNull(after);
        assertNotEquals(before, after);
    }
}
