package com.soldaren.mod.ad;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.soldaren.incallhh.R;
import com.soldaren.ringtone.AppStart;
import com.soldaren.ui.settings.QuitAdDialog;
import com.soldaren.ui.utils.RingListAdapter;
import com.soldaren.ui.video.adapter.VideoHomeAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.soldaren.ringtone.AppStart.tap;

/** With the ads switched off the app's lists and its quit dialog hold no ad, and quitting ends the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsOffTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @Test
    public void listsAndQuitDialogShowNoAdAndQuitEndsTheApp() throws Exception {
        Activity main = AppStart.agreeAndEnter(AppStart.launch());
        tap(main.findViewById(AppStart.TABS[0]));
        idle(3);
        List<VideoHomeAdapter> videoLists = find(main.getWindow().getDecorView(), RecyclerView.class, VideoHomeAdapter.class);
        int videoRows = 0;
        for (VideoHomeAdapter videos : videoLists) {
            videoRows += videos.getItemCount();
            for (int i = 0; i < videos.getItemCount(); i++) assertEquals(1, videos.getItemViewType(i));   // 0 is an ad row
        }
        assertTrue(videoRows > 0);
        tap(main.findViewById(AppStart.TABS[2]));
        idle(3);
        List<RingListAdapter> ringLists = find(main.getWindow().getDecorView(), ListView.class, RingListAdapter.class);
        int ringRows = 0;
        for (RingListAdapter rings : ringLists) {
            ringRows += rings.getCount();
            for (int i = 0; i < rings.getCount(); i++) assertTrue(rings.getItemViewType(i) != 3);   // 3 is an ad row
        }

        assertTrue(ringRows > 0);

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit instanceof QuitAdDialog && quit.isShowing());
        AppStart.shot(quit.getWindow().getDecorView(), "quit-dialog");
        for (int id : new int[]{R.id.ad_view, R.id.ad_icon, R.id.ad_image, R.id.ad_hint}) {
            assertFalse(quit.findViewById(id).isShown());
        }

        final int[] exitStatus = {-1};
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {   // the process's end, kept from ending the test's JVM
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            tap(quit.findViewById(R.id.ok));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        } catch (SecurityException | IllegalStateException ended) {
            // the app called System.exit
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals(0, exitStatus[0]);
    }

    private static void idle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);   // list requests run on their own threads
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> find(View view, Class<? extends ViewGroup> listClass, Class<T> adapterClass) {
        List<T> found = new ArrayList<>();
        if (listClass.isInstance(view)) {
            Object adapter = view instanceof ListView ? ((ListView) view).getAdapter() : ((RecyclerView) view).getAdapter();
            if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            if (adapterClass.isInstance(adapter) && view.isShown()) found.add((T) adapter);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(find(((ViewGroup) view).getChildAt(i), listClass, adapterClass));
        }
        return found;
    }
}
