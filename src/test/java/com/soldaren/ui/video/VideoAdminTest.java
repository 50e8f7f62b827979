package com.soldaren.ui.video;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import com.soldaren.incallhh.R;
import com.soldaren.ringtone.AppStart;
import com.soldaren.ui.user.UserJobsTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static com.soldaren.ui.video.VideoTabTest.currentPage;
import static com.soldaren.ui.video.VideoTabTest.enterMain;
import static com.soldaren.ui.video.VideoTabTest.gridTitles;
import static com.soldaren.ui.video.VideoTabTest.idle;
import static com.soldaren.ui.video.VideoTabTest.openVideo;
import static com.soldaren.ui.video.VideoTabTest.shownGrid;
import static com.soldaren.ui.video.VideoTabTest.subTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.soldaren.ringtone.AppStart.tap;

/** A super user's video tab: the tabs by uploader type, deleting a video, marking it newest and setting its category. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoAdminTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @Test
    public void superUserDeletesAVideoPicksOneAsNewestAndSetsItsCategory() throws Exception {
        Activity main = enterMain();
        Activity comments = UserJobsTest.openRingComments(main, "清晨铃声");
        tap(comments.findViewById(R.id.btn_follow));   // logged out: asks for login
        UserJobsTest.logIn(UserJobsTest.next(comments), "13900000000");   // a super user of users.txt
        comments.finish();
        tap(main.findViewById(R.id.buttonOne));
        idle(2);

        subTab(main, "来2");   // usertype 1: super users' uploads
        assertEquals(Arrays.asList("审核样片"), gridTitles(main));
        subTab(main, "来1");   // usertype 0: the users' videos
        AppStart.shot(main, "video-admin-tabs");
        assertEquals("星空来电", gridTitles(main).get(0));
        tap(shownGrid(main.getWindow().getDecorView()).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.item_video_home_del));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        idle(1);
        assertEquals("海浪", gridTitles(main).get(0));

        Activity player = openVideo(main, 2);   // 雨夜, not among the newest
        View page = currentPage(player);
        tap(page.findViewById(R.id.item_video_tag).findViewWithTag("wallpaper"));   // setvideoinfo
        idle(1);
        tap(page.findViewById(R.id.hot_or_new).findViewWithTag("0"));   // pickring: newest
        idle(1);
        AppStart.shot(player, "video-admin-play");
        player.finish();

        subTab(main, "最新");
        tap(main.findViewById(R.id.buttonOne));   // the nav button again: refresh
        idle(2);
        assertEquals(Arrays.asList("海浪", "晨光", "雨夜"), gridTitles(main));
        View picked = currentPage(openVideo(main, 2));   // as the server lists it now
        AppStart.shot(picked, "video-admin-picked");
        assertTrue(((RadioButton) picked.findViewById(R.id.item_video_tag).findViewWithTag("wallpaper")).isChecked());
        assertTrue(((RadioButton) picked.findViewById(R.id.hot_or_new).findViewWithTag("0")).isChecked());
    }
}
