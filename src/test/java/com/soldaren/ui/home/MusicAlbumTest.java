package com.soldaren.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.soldaren.incallhh.R;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.AppStart;
import com.soldaren.util.PlayerServiceHolder;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The music album web screen, as a push's music_album action opens it over a playing ring. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicAlbumTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @Test
    public void musicAlbumActionOpensTheServedAlbumPageAndPausesThePlayer() throws Exception {
        Activity main = RingtoneTabTest.ringTab();
        RingtoneTabTest.tapRing(main, 0);
        PlayerService player = PlayerServiceHolder.getInstance().getPlayerService();
        assertEquals(PlayerService.STATUS_PLAYING, player.getPlayStatus());

        // the push's intent reaches the running main screen
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, new Intent().putExtra("action", "music_album").putExtra("title", "音乐相册"));
        RingtoneTabTest.idle(2);
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity album = Robolectric.buildActivity(MusicAlbumActivity.class, next).setup().get();
        assertFalse(player.isPlaybackActive());

        WebView web = album.findViewById(R.id.webview_window);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://album.albumduoduo.com/malbum/serv/createalbum.php?"));
        String page = fetch(url);
        assertTrue(page, page.contains("<input type=\"file\" name=\"pic\" accept=\"image/*\">") && page.contains("清晨铃声"));
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("音乐相册", ((android.widget.TextView) album.findViewById(R.id.header_text)).getText().toString());
        AppStart.shot(album, "music-album");

        // the page's picture field opens the image chooser (handing the image back to the page takes
        // the WebView engine's FileChooserParams, which Robolectric doesn't have)
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
            }
        }, null);
        Intent chooser = shadowOf(album).getNextStartedActivity();
        Intent getImage = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getImage.getAction());
        assertEquals("image/*", getImage.getType());
    }

    /** The page as a browser gets it, through the proxy setting that points at the server stand-in. */
    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
