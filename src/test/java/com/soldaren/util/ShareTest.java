package com.soldaren.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.Button;

import com.soldaren.base.bean.CommentData;
import com.soldaren.incallhh.R;
import com.soldaren.ringtone.AppStart;
import com.soldaren.ui.video.VideoTabTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Sharing through the share stand-in's board, from the places the app shares. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @Test
    public void videoAndCommentSharesOpenTheBoardAndTheChosenPlatformReportsFailure() throws Exception {
        Activity main = VideoTabTest.enterMain();
        assertTrue(AppConfig.getInstance().getBoolean("video_share_enable"));   // from the stand-in's config
        AppStart.tap(VideoTabTest.currentPage(VideoTabTest.openVideo(main, 0)).findViewById(R.id.item_video_share_btn));
        assertEquals("[微信]", boardButtons().toString());
        AppStart.shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "share-board-video");
        tap("微信");
        assertEquals("分享失败!", ShadowToast.getTextOfLatestToast());

        CommentData comment = new CommentData();
        comment.rid = "2001";
        comment.cid = "7";
        comment.comment = "好听";
        // as a comment's share row does
        SocialShareUtils.getInstance().showCommentShareBoard(main, comment, "http://cdnringbd.app.example/ring/1001.mp3", "");
        assertEquals("[微信, 朋友圈, QQ, QQ空间, 新浪微博]", boardButtons().toString());
        ShadowToast.reset();
        tap("新浪微博");
        assertEquals("分享失败!", ShadowToast.getTextOfLatestToast());
    }

    private static List<String> boardButtons() {
        ShadowLooper.idleMainLooper();
        Dialog board = ShadowDialog.getLatestDialog();
        assertTrue(board.isShowing());
        ViewGroup buttons = (ViewGroup) ((ViewGroup) board.findViewById(android.R.id.content)).getChildAt(0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++) texts.add(((Button) buttons.getChildAt(i)).getText().toString());
        return texts;
    }

    private static void tap(String platform) {
        Dialog board = ShadowDialog.getLatestDialog();
        ViewGroup buttons = (ViewGroup) ((ViewGroup) board.findViewById(android.R.id.content)).getChildAt(0);
        AppStart.tap(buttons.getChildAt(boardButtons().indexOf(platform)));
        ShadowLooper.idleMainLooper();
        assertFalse(board.isShowing());
    }
}
