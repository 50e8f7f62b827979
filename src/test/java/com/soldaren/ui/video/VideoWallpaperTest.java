package com.soldaren.ui.video;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.service.wallpaper.WallpaperService;

import com.soldaren.incallhh.R;
import com.soldaren.ringtone.AppStart;
import com.soldaren.util.WallpaperSuccessDialog;
import com.soldaren.wallpaper.LiveWallpaperService;
import com.soldaren.wallpaper.camera.WallpaperUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import static com.soldaren.ui.video.VideoTabTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.soldaren.ringtone.AppStart.tap;

/** Set a video as live wallpaper from the player: the provider's wp_data, the system's picker, the engine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoWallpaperTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @Test
    public void setAsLiveWallpaperStoresTheFileAndTheEnginePlaysIt() throws Exception {
        Activity main = enterMain();
        subTab(main, "动态壁纸");
        Activity player = openVideo(main, 0);   // 海浪
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent picker = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        ResolveInfo pickerInfo = new ResolveInfo();
        pickerInfo.activityInfo = new android.content.pm.ActivityInfo();
        pickerInfo.activityInfo.packageName = "com.android.wallpaper.livepicker";
        pickerInfo.activityInfo.name = "com.android.wallpaper.livepicker.LiveWallpaperChange";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(picker, pickerInfo);

        tap(currentPage(player).findViewById(R.id.item_video_wallpaper_btn));
        idle(3);
        ShadowActivity.IntentForResult asked = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, asked.intent.getAction());
        String wpData = WallpaperUtil.getWallpaperSetting(app, "wp_data");
        assertEquals(md5("stubs/server-data/cdn/video/2002.mp4"), md5(wpData));

        // the system's picker: the user applies the app's live wallpaper
        ComponentName live = asked.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(app).setWallpaperComponent(live);
        shadowOf(player).receiveResult(asked.intent, Activity.RESULT_OK, null);
        idle(1);
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(success instanceof WallpaperSuccessDialog);
        AppStart.shot(success.getWindow().getDecorView(), "video-wallpaper-success");
        tap(success.findViewById(R.id.sound_switch));   // sound on: the engine plays unmuted
        assertEquals("false", WallpaperUtil.getWallpaperSetting(app, "wp_mute"));

        WallpaperService.Engine engine = Robolectric.setupService(LiveWallpaperService.class).onCreateEngine();
        engine.onSurfaceCreated(new android.view.SurfaceView(app).getHolder());
        idle(1);
        assertTrue(playedSources.toString(), playedSources.contains(DataSource.toDataSource(wpData)));
    }

}
