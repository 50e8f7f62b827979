package com.soldaren.ringtone.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.AppStart;
import com.soldaren.ringtone.phonecall.incallui.service.VideoDataService;
import com.soldaren.stub.push.PushServer;
import com.soldaren.ui.search.SearchActivity;
import com.soldaren.ui.settings.SetRingDialog;
import com.soldaren.util.MiPushHelper;
import com.soldaren.util.PlayerServiceHolder;
import com.soldaren.util.widget.WebViewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The actions that a push, a notification or a deep link hands to the app, through the welcome screen to the main one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IntentActionTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @Test
    public void searchActionOpensSearchOnItsKey() throws Exception {
        Activity main = enter(new Intent(Intent.ACTION_MAIN).putExtra("action", "search").putExtra("para", "星空"));
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("push", search.getStringExtra("from"));
        assertEquals("星空", search.getStringExtra("key"));
    }

    @Test
    public void webviewActionOpensTheWebScreenOnItsUrl() throws Exception {
        String url = "http://main.example/share/index.php";
        Activity main = enter(new Intent(Intent.ACTION_MAIN).putExtra("action", "webview").putExtra("para", url));
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void ddappSetringLinkPlaysTheRingAndOffersToSetIt() throws Exception {
        Uri link = Uri.parse("ddapp://open?action=setring&params=" + Uri.encode("{\"rid\":\"1003\",\"name\":\"来电提示\",\"artist\":\"小溪\"}"));
        enter(new Intent(Intent.ACTION_VIEW, link));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SetRingDialog && dialog.isShowing());
        AppStart.shot(dialog.getWindow().getDecorView(), "intent-setring");
        assertEquals("来电提示", PlayerServiceHolder.getInstance().getPlayerService().getCurrentRing().name);
    }

    @Test
    public void pushedSearchMessageOpensSearchOnItsWordAndAnUnsupportedOneNothing() throws Exception {
        Activity main = enter(new Intent(Intent.ACTION_MAIN));
        push(main, "<push><msg action=\"search\" para=\"星空\"/></push>");
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("星空", search.getStringExtra("key"));
        AppStart.shot(Robolectric.buildActivity(SearchActivity.class, search).setup().get(), "push-search");
        push(main, "<push><msg action=\"share\" para=\"星空\"/></push>");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The push service passes the message through to the app (registered at its start); the running main screen gets what the app starts as its new intent. */
    private static void push(Activity main, String content) throws Exception {
        assertTrue(PushServer.passThrough(MiPushHelper.APP_ID, content));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(main.getApplication()).getNextStartedActivity();
        if (started != null) {
            assertEquals(RingToneMelnodexActivity.class.getName(), started.getComponent().getClassName());
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, started);
        }
        Thread.sleep(200);   // the main screen posts the action from a thread of its own
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /** The launcher's start with this intent's action, data and extras; returns the main screen 1 s after it opened. */
    private static Activity enter(Intent intent) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppStart.hostBoundServices(PlayerService.class, VideoDataService.class);
        Activity main = AppStart.agreeAndEnter(Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return main;
    }
}
