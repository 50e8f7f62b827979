package com.soldaren.ui.home;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldaren.incallhh.R;
import com.soldaren.ringtone.AppStart;
import com.soldaren.util.CacheFile;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.NetworkStateUtil;
import com.soldaren.wallpaper.list.WallpaperListAdapter;
import com.soldaren.wallpaper.preview.PhotoViewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.soldaren.ringtone.AppStart.tap;

/** The wallpaper tab's jobs from the main screen, with the stand-in server answering. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTabTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @Test
    public void tabListsServerPhotosAndLoadsTheNextPage() throws Exception {
        Activity main = wallpaperTab();
        RecyclerView grid = shownGrid(main.getWindow().getDecorView());
        assertEquals(30, grid.getAdapter().getItemCount());   // the first page of list 0
        grid.smoothScrollToPosition(29);   // the user scrolls to the end
        RingtoneTabTest.idle(3);
        assertEquals(32, grid.getAdapter().getItemCount());
        AppStart.shot(main, "wallpaper-tab-page2");
    }

    @Test
    public void firstPageIsCachedForTheDay() throws Exception {
        wallpaperTab();   // the first page comes from the server
        RingtoneTabTest.restartApp();
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");   // later that day the list server can't be reached
        HttpUtils.getClient().connectionPool().evictAll();
        try {
            Activity main = RingtoneTabTest.enterMain();
            tap(main.findViewById(R.id.buttonTwo));
            RingtoneTabTest.idle(2);
            assertEquals(30, shownGrid(main.getWindow().getDecorView()).getAdapter().getItemCount());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void swipedPhotoSetAsHomeWallpaper() throws Exception {
        Activity photo = openPhoto(wallpaperTab(), 0);
        RecyclerView pager = (RecyclerView) photo.findViewById(R.id.photo_list);
        swipeLeft(pager);
        View page = pager.getLayoutManager().findViewByPosition(1);
        assertEquals(0, page.getLeft());   // the next photo fills the screen
        tap(page.findViewById(R.id.set_wallpaper));
        RingtoneTabTest.idle(1);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppStart.shot(menu.getContentView(), "wallpaper-menu");
        tap(menu.getContentView().findViewById(R.id.btn_set_system));
        RingtoneTabTest.idle(4);
        WallpaperManager manager = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
        assertNotNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_LOCK));
    }

    @Test
    public void photoViewerStillShowsThePhotosAfterRotation() throws Exception {
        Activity main = wallpaperTab();
        tap(shownGrid(main.getWindow().getDecorView()).findViewHolderForAdapterPosition(0).itemView);
        ActivityController<? extends Activity> viewer = Robolectric.buildActivity(PhotoViewActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        RingtoneTabTest.idle(2);
        int shown = ((RecyclerView) viewer.get().findViewById(R.id.photo_list)).getAdapter().getItemCount();
        assertTrue(shown > 0);
        viewer.recreate();   // the user turns the phone
        RingtoneTabTest.idle(2);
        RecyclerView pager = (RecyclerView) viewer.get().findViewById(R.id.photo_list);
        AppStart.shot(viewer.get(), "wallpaper-photo-rotated");
        assertEquals(shown, pager.getAdapter().getItemCount());
        assertNotNull(pager.getLayoutManager().findViewByPosition(0));   // the tapped photo is on screen
    }

    @Test
    public void savedPhotoIsAFileUnderDcim() throws Exception {
        Activity photo = openPhoto(wallpaperTab(), 1);
        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/3002.jpg");
        assertFalse(saved.exists());
        tap(photo.findViewById(R.id.download_btn));
        RingtoneTabTest.idle(3);
        assertTrue(saved.length() > 0);
    }

    @Test
    public void savedPhotoCanBeSavedAgainOffline() throws Exception {
        Activity photo = openPhoto(wallpaperTab(), 1);
        tap(photo.findViewById(R.id.download_btn));   // saved while online
        RingtoneTabTest.idle(3);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/3002.jpg").length() > 0);
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = net.getAllNetworks();
        NetworkInfo[] infos = new NetworkInfo[networks.length];
        for (int i = 0; i < networks.length; i++) infos[i] = net.getNetworkInfo(networks[i]);
        shadowOf(net).clearAllNetworks();   // the phone goes offline
        NetworkStateUtil.updateNetworkState(RuntimeEnvironment.getApplication());   // as on CONNECTIVITY_CHANGE
        try {
            ShadowToast.reset();
            tap(photo.findViewById(R.id.download_btn));   // the user saves the same photo again
            RingtoneTabTest.idle(1);
            assertEquals("已保存至手机相册", ShadowToast.getTextOfLatestToast());
        } finally {
            for (int i = 0; i < networks.length; i++) shadowOf(net).addNetwork(networks[i], infos[i]);
            NetworkStateUtil.updateNetworkState(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void collectedPhotoIsInMyFavouritesUntilUncollected() throws Exception {
        Activity main = wallpaperTab();
        Activity photo = openPhoto(main, 0);
        tap(photo.findViewById(R.id.collect_btn));
        RingtoneTabTest.idle(1);
        tap(main.findViewById(R.id.buttonFour));
        RingtoneTabTest.idle(1);
        AppStart.shot(main, "wallpaper-mine");
        assertEquals("1", favouriteCount(main));
        assertTrue(RingtoneTabTest.clickText(main.getWindow().getDecorView(), "我收藏的图片"));
        Intent next = shadowOf(main).getNextStartedActivity();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        Activity favourites = screen.get();
        RingtoneTabTest.idle(2);
        AppStart.shot(favourites, "wallpaper-favourites");
        RecyclerView grid = shownGrid(favourites.getWindow().getDecorView());
        assertEquals(1, grid.getAdapter().getItemCount());

        Activity again = openPhoto(favourites, 0);
        screen.pause();
        tap(again.findViewById(R.id.collect_btn));   // uncollect
        RingtoneTabTest.idle(1);
        screen.resume();   // back from the viewer
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals("0", favouriteCount(main));
    }

    @Test
    public void failedListShowsRetryAndRetryLoads() throws Exception {
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");   // the network is down: the list server can't be reached
        HttpUtils.getClient().connectionPool().evictAll();
        Activity main;
        try {
            main = wallpaperTab();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        RecyclerView grid = shownGrid(main.getWindow().getDecorView());
        View failed = ((View) grid.getParent().getParent()).findViewById(R.id.list_failed_view);
        assertEquals(View.VISIBLE, failed.getVisibility());
        AppStart.shot(main, "wallpaper-list-failed");
        tap(failed);
        RingtoneTabTest.idle(3);
        assertEquals(View.GONE, failed.getVisibility());
        assertEquals(30, grid.getAdapter().getItemCount());
    }

    // --- the user's steps ---

    static Activity wallpaperTab() throws Exception {
        RingtoneTabTest.host();
        new File(CacheFile.getCacheDir(), "wallpaper_photo_list_0.temp").delete();   // no list cached today yet
        Activity main = RingtoneTabTest.enterMain();
        tap(main.findViewById(R.id.buttonTwo));
        RingtoneTabTest.idle(3);
        AppStart.shot(main, "wallpaper-tab");
        return main;
    }

    /** Taps a photo of the grid on screen and opens the viewer it starts. */
    static Activity openPhoto(Activity from, int position) throws Exception {
        RecyclerView grid = shownGrid(from.getWindow().getDecorView());
        tap(grid.findViewHolderForAdapterPosition(position).itemView);
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity photo = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        RingtoneTabTest.idle(2);
        AppStart.shot(photo, "wallpaper-photo");
        return photo;
    }

    /** A finger drags from the right edge to the left one and lifts. */
    static void swipeLeft(RecyclerView pager) throws Exception {
        long down = SystemClock.uptimeMillis();
        int y = pager.getHeight() / 2;
        int[] xs = {pager.getWidth() - 20, pager.getWidth() * 3 / 4, pager.getWidth() / 2, pager.getWidth() / 4, 20};
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
        RingtoneTabTest.idle(2);
    }

    /** The number on the mine tab's "我收藏的图片" row. */
    static String favouriteCount(Activity main) {
        ListView rows = (ListView) main.findViewById(R.id.lv_mine_item);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (RingtoneTabTest.texts(rows.getChildAt(i)).contains("我收藏的图片")) {
                return ((TextView) rows.getChildAt(i).findViewById(R.id.tv_number)).getText().toString();
            }
        }
        throw new AssertionError("no row 我收藏的图片");
    }

    static RecyclerView shownGrid(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        if (v instanceof RecyclerView && v.isShown() && at[0] >= 0 && at[0] < v.getRootView().getWidth()
                && ((RecyclerView) v).getAdapter() instanceof WallpaperListAdapter) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = shownGrid(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
