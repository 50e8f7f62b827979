package com.soldaren.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.incallhh.R;
import com.soldaren.ringtone.AppStart;
import com.soldaren.ui.home.RingtoneTabTest;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.mine.UserMainPageActivity;
import com.soldaren.ui.video.VideoPlayActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.soldaren.ringtone.AppStart.tap;

/** A video's comments and its uploader's page, from the player opened in the call-show tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoCommentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @Test
    public void videoCommentsAreListedAndAPostAsksLoginThenIsListed() throws Exception {
        Activity player = openVideo(UserJobsTest.enterMain(), 0);
        tap(currentPage(player).findViewById(R.id.item_video_comm_btn));
        UserJobsTest.idle(2);
        View panel = player.findViewById(R.id.video_comment_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(RingtoneTabTest.texts(panel).toString(), RingtoneTabTest.texts(panel).contains("这个来电秀好看"));

        send(player, "来电的时候好看");
        UserJobsTest.logIn(UserJobsTest.next(player), UserJobsTest.PHONE);
        Thread.sleep(10_000);   // the code's least interval between two posts (the first one asked for login)
        send(player, "设成来电秀了");
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
        assertTrue(RingtoneTabTest.texts(panel).toString(), RingtoneTabTest.texts(panel).contains("设成来电秀了"));
        AppStart.shot(player, "user-video-comments");
    }

    @Test
    public void uploaderIconOpensTheUploadersPageWithTheirVideos() throws Exception {
        Activity player = openVideo(UserJobsTest.enterMain(), 0);
        tap(currentPage(player).findViewById(R.id.item_video_user_icon));
        Activity page = UserJobsTest.next(player);
        assertTrue(page instanceof UserMainPageActivity);
        UserJobsTest.idle(2);
        AppStart.shot(page, "user-uploader-page");
        assertEquals("小溪", ((TextView) page.findViewById(R.id.screen_title)).getText().toString());
        tap(page.findViewById(R.id.pic_left));
        assertTrue(shadowOf(page).getNextStartedActivityForResult().intent.getBooleanExtra("from_userpage", false));
        DDList videos = (DDList) RingDDApp.getInstance().getExtra("video_list");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < videos.size(); i++) names.add(((RingData) videos.get(i)).name);
        assertEquals("[雨夜, 星空来电]", names.toString());
    }

    static void send(Activity player, String text) throws Exception {
        ((EditText) player.findViewById(R.id.video_comment_edit)).setText(text);
        tap(player.findViewById(R.id.video_comment_send));
        UserJobsTest.idle(3);
    }

    /** Taps a video of the call-show tab's grid; the player opens and its surface becomes available, as on a device. */
    static Activity openVideo(Activity main, int position) throws Exception {
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.duo_video_view_pager);
        android.support.v4.app.FragmentStatePagerAdapter pages = (android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter();
        RecyclerView grid = pages.getItem(pager.getCurrentItem()).getView().findViewById(R.id.fragment_video_home_rv);
        tap(grid.findViewHolderForAdapterPosition(position).itemView);
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity player = Robolectric.buildActivity(VideoPlayActivity.class, next).setup().get();
        UserJobsTest.idle(1);
        ViewGroup container = currentPage(player).findViewById(R.id.video_texture_container);
        TextureView texture = (TextureView) container.getChildAt(0);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 360, 640);
        UserJobsTest.idle(1);
        return player;
    }

    static View currentPage(Activity player) {
        return ((RecyclerView) player.findViewById(R.id.video_play_rv)).getChildAt(0);
    }
}
