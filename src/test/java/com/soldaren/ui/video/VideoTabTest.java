package com.soldaren.ui.video;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaren.incallhh.R;
import com.soldaren.ringtone.AppStart;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.soldaren.ui.home.RingtoneTabTest.texts;
import static com.soldaren.ringtone.AppStart.tap;

/** The call-show video tab from the main screen: its sub-tabs' grids and the video player. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTabTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @Test
    public void subTabsListTheServersVideos() throws Exception {
        Activity main = enterMain();
        assertEquals(Arrays.asList("星空来电", "海浪", "雨夜"), gridTitles(main));   // 来电秀: getcallshowlist
        subTab(main, "动态壁纸");
        assertEquals(Arrays.asList("海浪", "晨光"), gridTitles(main));   // getwallpaperlist
        subTab(main, "最新");
        AppStart.shot(main, "video-tab-latest");
        assertEquals(Arrays.asList("星空来电", "海浪", "晨光"), gridTitles(main));   // getvideolist

        subTab(main, "铃声");   // getringtonelist: 26 videos, pages of 25
        RecyclerView grid = shownGrid(main.getWindow().getDecorView());
        assertEquals(25, grid.getAdapter().getItemCount());
        grid.smoothScrollToPosition(24);   // the user scrolls to the end: the next page loads
        idle(3);
        assertEquals(26, grid.getAdapter().getItemCount());
    }

    @Test
    public void tappedVideoOpensThePlayerAndPlays() throws Exception {
        Activity player = openVideo(enterMain(), 1);
        View page = currentPage(player);
        assertTrue(texts(page).toString(), texts(page).contains("海浪"));
        assertEquals(View.GONE, page.findViewById(R.id.video_cover_img).getVisibility());   // first frame shown
        AppStart.shot(player, "video-play");
        View share = page.findViewById(R.id.item_video_share_btn);   // video_share_enable is on
        assertTrue(share.isShown());
        tap(share);
        idle(1);
    }

    @Test
    public void endOfAVideoSwitchesToTheNextAsConfigAndSettingSay() throws Exception {
        Activity main = enterMain();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));   // 1 s videos
        Activity player = openVideo(main, 0);   // 星空来电
        RecyclerView pages = player.findViewById(R.id.video_play_rv);
        idle(3);   // one pass of the video ends
        View shown = pages.getLayoutManager().findViewByPosition(((android.support.v7.widget.LinearLayoutManager) pages.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
        assertFalse(texts(shown).toString(), texts(shown).contains("星空来电"));   // moved on down the list
    }

    // --- the host and the user's taps ---

    /** What the media players were given to play. */
    static final List<DataSource> playedSources = new ArrayList<>();

    static void host() {
        ShadowLog.stream = System.out;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            playedSources.add(source);
            return new ShadowMediaPlayer.MediaInfo(15000, 0);
        });
    }

    public static Activity enterMain() throws Exception {
        host();
        Activity main = AppStart.agreeAndEnter(AppStart.launch());
        idle(2);
        return main;
    }

    /** Taps a video of the shown grid; the player opens and its surface becomes available, as on a device. */
    public static Activity openVideo(Activity main, int position) throws Exception {
        RecyclerView grid = shownGrid(main.getWindow().getDecorView());
        tap(grid.findViewHolderForAdapterPosition(position).itemView);
        return play(shadowOf(main).getNextStartedActivityForResult().intent);
    }

    /** The player that the intent starts, created as the system would; its surface becomes available, as on a device. */
    public static Activity play(Intent next) throws Exception {
        Activity player = Robolectric.buildActivity(VideoPlayActivity.class, next).setup().get();
        idle(1);
        ViewGroup container = currentPage(player).findViewById(R.id.video_texture_container);
        TextureView texture = (TextureView) container.getChildAt(0);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 360, 640);
        idle(1);
        return player;
    }

    /** The user grants the runtime permissions and the settings the call show asks for. */
    static void grantCallShowPermissions() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);   // the rest allowed at the start
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.soldaren.ringtone.show.helper.AboveAPI21NotifyMonitorService");
        // auto-start has no system state: the repair tool records the user's "已经打开" (PermissionFixActivity)
        com.soldaren.util.PrefsUtils.putBoolean(app, "permission_auto_start", true);
        com.dalvevik.accessibility.utils.prefs.PrefsHelper.getInstance(app).putBoolean("permission_auto_start", true);
    }

    static String md5(String path) throws Exception {
        byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(java.nio.file.Files.readAllBytes(new java.io.File(path).toPath()));
        return java.util.Base64.getEncoder().encodeToString(digest);
    }

    public static View currentPage(Activity player) {
        RecyclerView pages = player.findViewById(R.id.video_play_rv);
        return pages.getChildAt(0);
    }

    static List<String> gridTitles(Activity main) {
        RecyclerView grid = shownGrid(main.getWindow().getDecorView());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.item_video_home_title)).getText().toString());
        }
        return titles;
    }

    /** The grid of the sub-tab the pager shows. */
    static RecyclerView shownGrid(View root) {
        android.support.v4.view.ViewPager pager = root.findViewById(R.id.duo_video_view_pager);
        android.support.v4.app.FragmentStatePagerAdapter pages = (android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter();
        // the page the pager holds (after the tabs are rebuilt, getItem makes a new one that isn't shown)
        return ((android.support.v4.app.Fragment) pages.instantiateItem(pager, pager.getCurrentItem())).getView().findViewById(R.id.fragment_video_home_rv);
    }

    /** Taps a sub-tab's title; the pager shows that sub-tab. */
    static void subTab(Activity main, String title) throws Exception {
        clickText(main.getWindow().getDecorView(), title);
        idle(2);
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.duo_video_view_pager);
        assertEquals(title, pager.getAdapter().getPageTitle(pager.getCurrentItem()));
    }

    static boolean clickText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            tap(v);
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static void idle(int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);   // network threads post back to the main looper
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }
}
