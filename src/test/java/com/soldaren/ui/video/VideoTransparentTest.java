package com.soldaren.ui.video;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AlertDialog;

import com.soldaren.incallhh.R;
import com.soldaren.ringtone.AppStart;
import com.soldaren.ringtone.phonecall.incallui.manager.CallManager;
import com.soldaren.ui.video.callshow.CallShowManager;
import com.soldaren.wallpaper.CameraWallpaperService;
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

import static com.soldaren.ui.video.VideoTabTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.soldaren.ringtone.AppStart.tap;

/** The mine tab's transparent call show (set, then restore) and transparent wallpaper (set). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTransparentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @Test
    public void transparentCallShowIsSetAndRestored() throws Exception {
        Activity main = enterMain();
        grantCallShowPermissions();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(main.findViewById(R.id.buttonFour));
        idle(1);
        setTransparent(main, "video-transparent");
        assertTrue(CallShowManager.getInstance().isTypeSet());
        restore(main);
        assertFalse(CallShowManager.getInstance().isTypeSet());

        setTransparent(main, "video-transparent-again");   // the service is bound now: it hears each change
        assertEquals(1, CallManager.getInstance().getShowType());   // the in-call side shows the camera
        restore(main);
        assertEquals(0, CallManager.getInstance().getShowType());
    }

    @Test
    public void transparentWallpaperIsSetAndRestored() throws Exception {
        Activity main = enterMain();
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, "android.permission.SET_WALLPAPER_COMPONENT");
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.android.wallpaper.livepicker";
        picker.activityInfo.name = "com.android.wallpaper.livepicker.LiveWallpaperChange";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER), picker);
        tap(main.findViewById(R.id.buttonFour));
        idle(1);
        tap(main.findViewById(R.id.video_home_head_wallpaper));
        idle(1);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        ComponentName camera = asked.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(CameraWallpaperService.class.getName(), camera.getClassName());
        WallpaperManager.getInstance(app).setWallpaperComponent(camera);   // the user applies it in the picker
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
        idle(1);
        AppStart.shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "video-transparent-wallpaper-set");
        assertTrue(WallpaperUtil.isWallpaperServiceSet(app, CameraWallpaperService.class.getName()));
        // 恢复 calls WallpaperManager.clear(), which Robolectric's wallpaper shadow doesn't model for
        // a live wallpaper: not checked here
    }

    /** The header's 透明来电秀, the camera preview's set button, the success dialog. */
    static void setTransparent(Activity main, String shot) throws Exception {
        tap(main.findViewById(R.id.video_home_head_callshow));
        idle(1);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        Activity preview = Robolectric.buildActivity(TransparentCSPreviewActivity.class, asked.intent).setup().get();
        idle(1);
        AppStart.shot(preview, shot + "-preview");
        tap(preview.findViewById(R.id.local_video_set));
        idle(1);
        assertTrue(preview.isFinishing());
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
        idle(1);
        AppStart.shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), shot + "-set");
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** Tapped again once set, the header offers 恢复. */
    static void restore(Activity main) throws Exception {
        tap(main.findViewById(R.id.video_home_head_callshow));
        idle(1);
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        idle(1);
    }
}
