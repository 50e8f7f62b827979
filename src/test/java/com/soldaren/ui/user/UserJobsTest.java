package com.soldaren.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.core.ModMgr;
import com.soldaren.incallhh.R;
import com.soldaren.ringtone.AppStart;
import com.soldaren.util.crypto.CailingManager;
import com.soldaren.util.cucc.CucRingService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.soldaren.ui.home.RingtoneTabTest.clickText;
import static com.soldaren.ui.home.RingtoneTabTest.rowOf;
import static com.soldaren.ui.home.RingtoneTabTest.texts;
import static com.soldaren.ringtone.AppStart.tap;
import static com.soldaren.ringtone.AppStart.tapItem;

/** The user's jobs from the start: login, comments on a ring, follows, uploads; the server stand-in answering. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserJobsTest {
    static final String PHONE = "13800138000";

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @Test
    public void phoneLoginTakesTheSmsCodeRefusesAWrongOneAndSurvivesARestart() throws Exception {
        Activity main = enterMain();
        Activity comments = openRingComments(main, "清晨铃声");
        tap(comments.findViewById(R.id.btn_follow));   // logged out: asks for login
        Activity login = next(comments);
        assertTrue(login instanceof UserLoginActivity);
        AppStart.shot(login, "user-login");
        tap(login.findViewById(R.id.weixin_login));   // third-party sign-in is unavailable here
        idle(1);
        assertEquals("登录失败 登录错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        sendCode(login, PHONE);
        String code = AppStart.smsInbox(PHONE);
        ((EditText) login.findViewById(R.id.et_auth_code)).setText(code.equals("000000") ? "000001" : "000000");
        tap(login.findViewById(R.id.login));
        idle(1);
        assertFalse(login.isFinishing());
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(ModMgr.getUserInfoMgr().isLogin());

        ((EditText) login.findViewById(R.id.et_auth_code)).setText(code);
        tap(login.findViewById(R.id.login));
        idle(2);
        assertTrue(login.isFinishing());
        assertTrue(ModMgr.getUserInfoMgr().isLogin());

        enterMain();   // the app restarted
        assertTrue(ModMgr.getUserInfoMgr().isLogin());
        assertEquals("phone_" + PHONE, ModMgr.getUserInfoMgr().getUid());
    }

    @Test
    public void ringCommentAsksLoginWhenLoggedOutThenThePostedCommentIsListed() throws Exception {
        Activity main = enterMain();
        Activity comments = openRingComments(main, "清晨铃声");
        AppStart.shot(comments, "user-ring-comments");
        assertTrue(listTexts(comments).contains("早上听这个很舒服"));

        post(comments, "好听的铃声");
        Activity login = next(comments);
        assertTrue(login instanceof UserLoginActivity);
        logIn(login, PHONE);

        Thread.sleep(10_000);   // the code's least interval between two posts (the first one asked for login)
        post(comments, "早上就用这个");
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
        assertTrue(listTexts(comments).toString(), listTexts(comments).contains("早上就用这个"));
        AppStart.shot(comments, "user-ring-comment-posted");
    }

    @Test
    public void lyricUploadedFromTheCommentListLeadsTheList() throws Exception {
        Activity comments = openRingComments(enterMain(), "清晨铃声");
        tap(comments.findViewById(R.id.btn_upload_lyric2));   // the ring has no lyric yet
        Activity upload = next(comments);
        ((EditText) upload.findViewById(R.id.et_song_name)).setText("Soft Chime");
        ((EditText) upload.findViewById(R.id.et_artist)).setText("Lake");
        ((EditText) upload.findViewById(R.id.et_lyric)).setText("轻轻的铃声响起");
        AppStart.shot(upload, "user-lyric-upload");
        tap(upload.findViewById(R.id.positiveButton));   // logged out: asks for login
        logIn(next(upload), PHONE);
        tap(upload.findViewById(R.id.positiveButton));
        idle(2);
        assertEquals("歌词提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(upload.isFinishing());
        idle(2);
        assertTrue(listTexts(comments).toString(), listTexts(comments).contains("轻轻的铃声响起"));
        AppStart.shot(comments, "user-lyric-listed");
    }

    @Test
    public void commentMenuReportsOnceUpvotesAndLetsASuperUserBlacklistAndDelete() throws Exception {
        Activity comments = openRingComments(enterMain(), "Morning Bell");
        tap(comments.findViewById(R.id.btn_follow));
        logIn(next(comments), "13900000000");   // a super user of the stand-in's users.txt
        idle(1);
        View row = commentRow(comments, "Morning Bell 真好听");
        tap(row.findViewById(R.id.vote_layout));
        idle(1);
        assertTrue(serverComments("1002").contains("upvote=\"1\""));

        android.app.Dialog menu = openCommentMenu(comments, "Morning Bell 真好听");
        AppStart.shot(menu.getWindow().getDecorView(), "user-comment-menu");
        tap(menu.findViewById(R.id.complain));
        idle(1);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        tap(openCommentMenu(comments, "Morning Bell 真好听").findViewById(R.id.complain));
        idle(1);
        assertEquals("已经举报过啦", ShadowToast.getTextOfLatestToast());

        tap(openCommentMenu(comments, "Morning Bell 真好听").findViewById(R.id.blacklist));
        tap(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        idle(1);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        tap(openCommentMenu(comments, "Morning Bell 真好听").findViewById(R.id.del_comment));
        idle(1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(serverComments("1002").contains("Morning Bell 真好听"));
    }

    @Test
    public void followingTheUploaderFromCommentsListsThemInFollowing() throws Exception {
        Activity main = enterMain();
        Activity comments = openRingComments(main, "Morning Bell");
        tap(comments.findViewById(R.id.btn_follow));
        logIn(next(comments), PHONE);
        tap(comments.findViewById(R.id.btn_follow));
        idle(2);
        assertEquals("取消关注", ((TextView) comments.findViewById(R.id.btn_follow)).getText().toString());

        // the user's own "following", as the mine tab's follow row opens it
        Intent intent = new Intent(main, com.soldaren.ui.mine.FollowAndFansActivity.class).putExtra("type", "follow")
                .putExtra("tuid", ModMgr.getUserInfoMgr().getUid()).putExtra("followNum", 1);
        Activity following = Robolectric.buildActivity(com.soldaren.ui.mine.FollowAndFansActivity.class, intent).setup().get();
        idle(2);
        AppStart.shot(following, "user-following");
        assertTrue(texts(following.getWindow().getDecorView()).contains("River"));
    }

    @Test
    public void unfollowingAUserKeepsAFollowedUserWhoseUidStartsTheSame() throws Exception {
        Activity comments = openRingComments(enterMain(), "Morning Bell");
        tap(comments.findViewById(R.id.btn_follow));
        logIn(next(comments), PHONE);
        ModMgr.getUserInfoMgr().setFollowings("90021");   // followed earlier: a uid that starts with River's (9002)
        tap(comments.findViewById(R.id.btn_follow));   // follow River, the uploader
        idle(2);
        assertEquals("90021|9002", ModMgr.getUserInfoMgr().getFollowings());
        tap(comments.findViewById(R.id.btn_follow));   // and unfollow
        idle(2);
        assertEquals("关注TA", ((TextView) comments.findViewById(R.id.btn_follow)).getText().toString());
        assertEquals("90021", ModMgr.getUserInfoMgr().getFollowings());
    }

    @Test
    public void ringLikedByALoggedInUserWithOnlyServerFavouritesIsListedOnce() throws Exception {
        Activity main = enterMain();
        Activity comments = openRingComments(main, "清晨铃声");
        tap(comments.findViewById(R.id.btn_follow));   // logged out: asks for login
        logIn(next(comments), PHONE);
        comments.finish();
        clickText(main.getWindow().getDecorView(), "我收藏的铃声");
        Activity favourites = next(main);
        for (ListView list; (list = shownList(favourites.getWindow().getDecorView())).getChildAt(0).isShown(); ) {   // takes every ring out again
            tapItem(list, list.getChildAt(0), 0);   // selects the row
            idle(2);
            tap(list.getChildAt(0).findViewById(R.id.ring_item_button1));   // 删除
            tap(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
            idle(1);
        }
        readUrl("https://www.ringapp.example/ring.php?type=adduserfavorite&uid=phone_" + PHONE + "&rid=1002");   // liked on another phone

        main = enterMain();   // the app restarted: no local favourites, the server's are fetched
        tap(main.findViewById(R.id.buttonThree));
        idle(3);
        View row = rowOf(main, "来电提示");
        tapItem((ListView) row.getParent(), row, ((ListView) row.getParent()).getPositionForView(row));   // selects the row
        idle(2);
        tap(rowOf(main, "来电提示").findViewById(R.id.ring_item_button1));   // like
        tap(main.findViewById(R.id.buttonFour));
        idle(2);
        clickText(main.getWindow().getDecorView(), "我收藏的铃声");
        favourites = next(main);
        idle(2);
        List<String> rows = texts(shownList(favourites.getWindow().getDecorView()));
        assertTrue(rows.toString(), rows.contains("Morning Bell"));
        assertEquals(rows.toString(), 1, java.util.Collections.frequency(rows, "来电提示"));
    }

    @Test
    public void superUsersUploadButtonSendsAPickedLocalVideoServedBackAndListedOnTheirPage() throws Exception {
        Activity main = enterMain();
        File video = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/clip.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), "a local video from the camera".getBytes(StandardCharsets.UTF_8));
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        tap(main.findViewById(R.id.buttonOne));   // the call-show tab
        idle(1);
        assertFalse(main.findViewById(R.id.upload_btn).isShown());   // logged out: no upload button
        Activity comments = openRingComments(main, "清晨铃声");
        tap(comments.findViewById(R.id.btn_follow));   // logged out: asks for login
        logIn(next(comments), "13900000000");   // a super user of the stand-in's users.txt
        comments.finish();

        RoboCursor media = new RoboCursor();   // the device's media database
        media.setColumnNames(Arrays.asList(MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DURATION));
        media.setResults(new Object[][]{{video.getPath(), "Camera", 15000L}});
        shadowOf(main.getContentResolver()).setCursor(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, media);
        tap(main.findViewById(R.id.buttonOne));
        idle(1);
        AppStart.shot(main, "user-upload-button");
        tap(main.findViewById(R.id.upload_btn));
        Activity select = next(main);
        idle(1);
        AppStart.shot(select, "user-upload-select");
        tap(((RecyclerView) select.findViewById(R.id.recyclerView_local)).getChildAt(0).findViewById(R.id.simpleDraweeView));
        tap(select.findViewById(R.id.btn_next));
        Activity upload = next(select);
        ((EditText) upload.findViewById(R.id.share_text)).setText("我的第一个来电秀视频");
        tap(upload.findViewById(R.id.upload_share));
        android.app.Dialog done = null;
        for (int i = 0; i < 20 && (done == null || done.findViewById(android.R.id.button1) == null); i++) {
            idle(1);   // the upload runs in the background; the success dialog ends it
            done = ShadowDialog.getLatestDialog();
        }
        AppStart.shot(upload, "user-upload-video");
        AppStart.shot(done.getWindow().getDecorView(), "user-upload-done");
        tap(done.findViewById(android.R.id.button1));

        Intent page = new Intent(main, com.soldaren.ui.mine.UserMainPageActivity.class)
                .putExtra("tuid", ModMgr.getUserInfoMgr().getUid()).putExtra("video_first", true);
        Activity userPage = Robolectric.buildActivity(com.soldaren.ui.mine.UserMainPageActivity.class, page).setup().get();
        idle(3);
        AppStart.shot(userPage, "user-main-page");
        tap(userPage.findViewById(R.id.pic_left));   // the first of the user's videos
        assertNotNull(shadowOf(userPage).getNextStartedActivity());
        com.soldaren.base.bean.DDList videos = (com.soldaren.base.bean.DDList) com.soldaren.ringtone.RingDDApp.getInstance().getExtra("video_list");
        assertEquals("我的第一个来电秀视频", ((com.soldaren.base.bean.RingData) videos.get(0)).name);
        String list = new String(readUrl("https://www.ringapp.example/ring.php?type=uservideolist&tuid=" + ModMgr.getUserInfoMgr().getUid()),
                StandardCharsets.UTF_8);
        java.util.regex.Matcher url = java.util.regex.Pattern.compile("video_url=\"([^\"]+)\"").matcher(list);
        assertTrue(list, url.find());
        assertEquals("a local video from the camera", new String(readUrl(url.group(1)), StandardCharsets.UTF_8));
    }

    // --- the user's steps ---

    /** A ring's comments, the user's way: liked on the ring tab, then mine tab → 我收藏的铃声 → the row's comment icon. */
    public static Activity openRingComments(Activity main, String ring) throws Exception {
        tap(main.findViewById(R.id.buttonThree));
        idle(3);
        View row = rowOf(main, ring);
        tapItem((ListView) row.getParent(), row, ((ListView) row.getParent()).getPositionForView(row));   // selects the row
        idle(2);
        tap(rowOf(main, ring).findViewById(R.id.ring_item_button1));   // like
        tap(main.findViewById(R.id.buttonFour));
        idle(2);
        clickText(main.getWindow().getDecorView(), "我收藏的铃声");
        Activity favourites = next(main);
        idle(2);
        row = rowOf(favourites, ring);
        tapItem((ListView) row.getParent(), row, ((ListView) row.getParent()).getPositionForView(row));   // selects the row
        idle(2);
        tap(rowOf(favourites, ring).findViewById(R.id.iv_comment));
        Activity comments = next(favourites);
        idle(2);
        return comments;
    }

    static void post(Activity comments, String text) throws Exception {
        ((EditText) comments.findViewById(R.id.et_write_comment)).setText(text);
        tap(comments.findViewById(R.id.btn_commit));
        idle(3);
    }

    static void sendCode(Activity login, String phone) throws Exception {
        tap(login.findViewById(R.id.phone_login));
        ((EditText) login.findViewById(R.id.et_phone_no)).setText(phone);
        tap(login.findViewById(R.id.get_sms_code));
        idle(2);
        AppStart.shot(login, "user-login-code");
    }

    /** The phone login: the number, the code from the SMS the stand-in (the app server's, or the carrier's) sent, login. */
    public static void logIn(Activity login, String phone) throws Exception {
        sendCode(login, phone);
        String code = AppStart.smsInbox(phone);
        if (code == null) code = CailingManager.smsInbox(phone);   // China Telecom numbers
        if (code == null) code = CucRingService.smsInbox(phone);   // China Unicom numbers
        assertNotNull(code);
        ((EditText) login.findViewById(R.id.et_auth_code)).setText(code);
        tap(login.findViewById(R.id.login));
        idle(2);
        assertTrue(login.isFinishing());
    }

    // --- the host ---

    static Activity enterMain() throws Exception {
        restartApp();   // a new process: no user manager left from an earlier test
        ShadowLog.stream = System.out;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Activity main = AppStart.agreeAndEnter(AppStart.launch());
        idle(1);
        return main;
    }

    /** The activity that the given one started, created as the system would. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        if (intent.getComponent() == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        idle(1);
        return a;
    }

    /** A process restart: the app's module singletons and its cached preferences are gone, its files stay. */
    static void restartApp() throws Exception {
        for (Class<?> c : new Class<?>[]{ModMgr.class, com.soldaren.util.PrefsUtils.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()
                        && (c != ModMgr.class || f.getType().isInterface())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    static View commentRow(Activity comments, String text) {
        ListView list = shownList(comments.findViewById(R.id.comment_layout));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no comment " + text);
    }

    /** Taps the comment's row: the comment's menu opens. */
    static android.app.Dialog openCommentMenu(Activity comments, String text) throws Exception {
        ListView list = shownList(comments.findViewById(R.id.comment_layout));
        View row = commentRow(comments, text);
        int position = list.getPositionForView(row);
        tapItem(list, row, position);
        idle(1);
        return ShadowDialog.getLatestDialog();
    }

    /** The ring's comments as the server stand-in lists them now. */
    static String serverComments(String rid) throws Exception {
        return new String(readUrl("https://www.ringapp.example/ring.php?type=getcommentlist&rid=" + rid), StandardCharsets.UTF_8);
    }

    static byte[] readUrl(String url) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void idle(int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);   // network threads post back to the main looper
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    static ListView shownList(View v) {
        if (v instanceof ListView && v.isShown() && ((ListView) v).getChildCount() > 0) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = shownList(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the comment list's rows. */
    static List<String> listTexts(Activity comments) {
        return texts(comments.findViewById(R.id.comment_layout));
    }
}
