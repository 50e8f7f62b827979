package com.soldaren.ringtone;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.soldaren.ringtone.AppStart.tap;

/** The launcher opens the app; agreeing to the privacy dialog leads to the main screen and its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() throws Exception {
        AppStart.startServer();
    }

    @Test
    public void launcherLeadsToMainScreenWithFourTabs() throws Exception {
        Activity main = AppStart.agreeAndEnter(AppStart.launch());
        assertTrue(main instanceof RingToneMelnodexActivity);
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
}
