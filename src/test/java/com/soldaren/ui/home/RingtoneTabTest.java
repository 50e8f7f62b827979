package com.soldaren.ui.home;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.base.bean.RingCacheData;
import com.soldaren.core.ModMgr;
import com.soldaren.incallhh.R;
import com.soldaren.ringtone.AppStart;
import com.soldaren.player.PlayerService;
import com.soldaren.stub.server.StubServer;
import com.soldaren.util.DownloadManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.soldaren.ringtone.AppStart.tap;
import static com.soldaren.ringtone.AppStart.tapItem;

/** The ringtone tab's jobs from the main screen, with the stand-in server answering. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RingtoneTabTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @Test
    public void ringTabListsServerChartsAndRings() throws Exception {
        Activity main = ringTab();
        List<String> texts = texts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("热门") && texts.contains("全国榜"));
        assertTrue(texts.toString(), texts.contains("清晨铃声") && texts.contains("Morning Bell"));
    }

    @Test
    public void tappedRingPlaysAndControllerPausesAndSkips() throws Exception {
        Activity main = ringTab();
        tapRing(main, 0);
        PlayerService player = com.soldaren.util.PlayerServiceHolder.getInstance().getPlayerService();
        assertEquals("清晨铃声", player.getCurrentRing().name);
        assertEquals(PlayerService.STATUS_PLAYING, player.getPlayStatus());
        View controller = controllerBar(main);
        assertEquals(View.VISIBLE, controller.getVisibility());
        AppStart.shot(main, "ring-playing");

        tap(controller.findViewById(R.id.ringitem_pause));
        idle(1);
        assertEquals(PlayerService.STATUS_PAUSED, player.getPlayStatus());
        tap(controller.findViewById(R.id.iv_play_next));
        idle(3);
        assertEquals("Morning Bell", player.getCurrentRing().name);
        assertEquals(PlayerService.STATUS_PLAYING, player.getPlayStatus());
        assertEquals("Morning Bell", ((TextView) controller.findViewById(R.id.tv_play_controller_song_text)).getText().toString());
    }

    @Test
    public void partlyCachedRingIsCompletedIntactWhenTapped() throws Exception {
        Activity main = ringTab();
        // an earlier play of 来电提示 stopped after 100 bytes; the stand-in server answers Range with the whole file
        byte[] served = Files.readAllBytes(Paths.get("stubs/server-data/cdn/ring/1003.mp3"));
        RingCacheData partial = DownloadManager.getInstance(main.getApplication())
                .addDownloadInfo(1003, "来电提示", "小溪", "", 100, served.length, 8000, "mp3", "");
        Path cached = Paths.get(partial.getSongPath());
        Files.write(cached, Arrays.copyOf(served, 100));
        tapRing(main, 2);
        assertEquals("来电提示", com.soldaren.util.PlayerServiceHolder.getInstance().getPlayerService().getCurrentRing().name);
        assertArrayEquals(served, Files.readAllBytes(cached));
    }

    @Test
    public void likedRingIsInMyFavouritesAfterRestart() throws Exception {
        Activity main = ringTab();
        tapRing(main, 0);
        tap(rowOf(main, "清晨铃声").findViewById(R.id.ring_item_button1));
        idle(2);

        restartApp();
        main = enterMain();
        tap(main.findViewById(R.id.buttonFour));
        idle(2);
        clickText(main.getWindow().getDecorView(), "我收藏的铃声");
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity favourites = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        idle(2);
        AppStart.shot(favourites, "ring-favourites");
        assertTrue(texts(favourites.getWindow().getDecorView()).contains("清晨铃声"));
    }

    @Test
    public void setAsCallRingtoneChangesTheDefaultRingtone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Uri before = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        Activity main = ringTab();
        tapRing(main, 0);
        tap(rowOf(main, "清晨铃声").findViewById(R.id.ring_item_button2));
        idle(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppStart.shot(dialog.getWindow().getDecorView(), "ring-set-dialog");
        tap(dialog.findViewById(R.id.set_ring__ok));   // the call row starts checked
        idle(4);
        Uri after = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        assertNotNull(after);
        assertNotEquals(before, after);
    }

    @Test
    public void artistPageListsThatArtistsRingsAndOnePlays() throws Exception {
        Activity main = ringTab();
        assertTrue(clickText(main.getWindow().getDecorView(), "歌手"));
        idle(3);
        AppStart.shot(main, "ring-artists");   // the draw moves the pager to the tab
        Activity page = null;
        for (String[] artist : new String[][] {{"小溪", "清晨铃声", "Morning Bell"}, {"River", "Morning Bell", "清晨铃声"}}) {
            View row = rowOf(main, artist[0]);
            ListView artists = (ListView) row.getParent();
            tapItem(artists, row, artists.getPositionForView(row));
            page = Robolectric.buildActivity(ArtistRingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            idle(3);
            List<String> texts = texts(page.getWindow().getDecorView());
            assertTrue(texts.toString(), texts.contains(artist[1]) && !texts.contains(artist[2]));
        }
        tapRing(page, 0);
        AppStart.shot(page, "ring-artist");
        PlayerService player = com.soldaren.util.PlayerServiceHolder.getInstance().getPlayerService();
        assertEquals("Morning Bell", player.getCurrentRing().name);
        assertEquals(PlayerService.STATUS_PLAYING, player.getPlayStatus());
    }

    @Test
    public void failedListShowsRetryAndRetryLoads() throws Exception {
        Activity main = enterMain();
        String port = System.getProperty("https.proxyPort");
        Intent intent = new Intent(main, com.soldaren.ui.user.RingListActivity.class).putExtra("list_id", "101").putExtra("title", "精选集");
        System.setProperty("https.proxyPort", "1");   // the network is down: the server can't be reached
        System.setProperty("http.proxyPort", "1");
        com.soldaren.util.HttpUtils.getClient().connectionPool().evictAll();
        Activity list;
        try {
            list = Robolectric.buildActivity(com.soldaren.ui.user.RingListActivity.class, intent).setup().get();
            idle(3);
        } finally {
            System.setProperty("https.proxyPort", port);
            System.setProperty("http.proxyPort", port);
        }
        View failed = list.findViewById(R.id.network_fail_layout);
        assertNotNull(failed);
        AppStart.shot(list, "ring-list-failed");
        tap(failed);
        List<String> texts = texts(list.getWindow().getDecorView());
        for (int i = 0; i < 10 && !texts.contains("Soft Chime"); i++) {
            idle(1);
            texts = texts(list.getWindow().getDecorView());
        }
        assertTrue(texts.toString(), texts.contains("Soft Chime"));
    }

    // --- the host: the device, the launcher and the user's taps ---

    /** The device: storage mounted; the media player knows every source (Robolectric decodes none). */
    static void host() {
        ShadowLog.stream = System.out;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** The launcher, the privacy dialog agreed, then the main activity with its player service bound (AppStart). */
    static Activity enterMain() throws Exception {
        host();
        Activity main = AppStart.agreeAndEnter(AppStart.launch());
        idle(1);
        return main;
    }

    static Activity ringTab() throws Exception {
        Activity main = enterMain();
        tap(main.findViewById(R.id.buttonThree));
        idle(3);
        AppStart.shot(main, "ring-tab");
        return main;
    }

    /** Taps a row of the ring list on screen and waits for the ring to download and play. */
    static void tapRing(Activity main, int position) throws Exception {
        ListView list = shownList(main.getWindow().getDecorView());
        tapItem(list, list.getChildAt(position), position);
        idle(3);
    }

    /** A process restart: the app's module singletons are gone, its files and databases stay. */
    static void restartApp() throws Exception {
        for (Field f : ModMgr.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive() && !Modifier.isFinal(f.getModifiers())
                    && f.getType().isInterface()) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
    }

    static void idle(int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);   // network threads post back to the main looper
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    static ListView shownList(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        if (v instanceof ListView && v.isShown() && at[0] == 0 && ((ListView) v).getChildCount() > 0) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = shownList(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The main activity's play-controller bar (the ring lists have their own, inside the pager). */
    static View controllerBar(Activity main) {
        ViewGroup root = (ViewGroup) main.findViewById(R.id.vPager).getParent();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getId() == R.id.play_controller) return root.getChildAt(i);
        }
        throw new AssertionError("no play controller");
    }

    public static View rowOf(Activity main, String name) {
        ListView list = shownList(main.getWindow().getDecorView());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    public static boolean clickText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p.getParent() instanceof ListView) {
                    ListView lv = (ListView) p.getParent();
                    int pos = lv.getPositionForView(p);
                    return tapItem(lv, p, pos);
                }
                if (p.hasOnClickListeners()) {
                    tap(p);
                    return true;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
