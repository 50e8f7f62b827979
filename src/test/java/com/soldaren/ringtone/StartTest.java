package com.soldaren.ringtone;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.soldaren.incallhh.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ui.home.HomepageFrag;
import com.soldaren.ui.mine.MyRingtoneFrag;
import com.soldaren.ui.video.DuoVideoFragment;
import com.soldaren.wallpaper.home.WallpaperHomeFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.soldaren.ui.home.RingtoneTabTest.texts;
import static com.soldaren.ringtone.AppStart.tap;

/**
 * The launcher opens the app; agreeing to the privacy dialog, the app asks for its permissions and, allowed, leads to
 * the main screen and its four tabs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @BeforeClass
    public static void server() throws Exception {
        AppStart.startServer();
    }

    @Test
    public void launcherLeadsToMainScreenWithFourTabs() throws Exception {
        Activity main = AppStart.agreeAndEnter(AppStart.launch());
        assertTrue(main instanceof RingToneMelnodexActivity);
        // held only through the start's request, allowed at the system's dialog
        assertEquals(PackageManager.PERMISSION_GRANTED, main.checkSelfPermission(Manifest.permission.READ_CONTACTS));
        ViewPager pager = main.findViewById(R.id.vPager);
        Class<?>[] tabs = {DuoVideoFragment.class, WallpaperHomeFragment.class, HomepageFrag.class, MyRingtoneFrag.class};
        for (int i = 0; i < tabs.length; i++) {
            tap(main.findViewById(AppStart.TABS[i]));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(i, pager.getCurrentItem());
            Fragment tab = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            assertEquals(tabs[i], tab.getClass());
            assertNotNull(tab.getView());
        }
    }

    @Test
    public void refusedStorageShowsTheRationaleWhoseSettingsButtonOpensTheAppsSettings() throws Exception {
        Activity welcome = AppStart.launch();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.sureButton));
        AppStart.answerPermissions(shadowOf(welcome).getNextStartedActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowLooper.idleMainLooper();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        AppStart.shot(rationale.getWindow().getDecorView(), "start-permission-rationale");
        assertTrue(texts(rationale.getWindow().getDecorView()).toString().contains("(存储空间)权限"));
        // refused with "don't ask again" (the system no longer shows a rationale): 去设置 opens the app's settings
        tap(rationale.getButton(AlertDialog.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult settings = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // the user allows storage there and comes back: the app enters
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(welcome).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(RingToneMelnodexActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
