package com.soldaren.stub.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.WallpaperData;
import com.soldaren.base.mvp.MvpResult;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.ListContentParser;
import com.soldaren.util.PrefsUtils;
import com.soldaren.wallpaper.camera.HttpUtil;
import com.soldaren.wallpaper.camera.WallpaperSources;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's own requests (HttpRequestUtil, HttpUtils, the wallpaper list) go through the proxy
 * setting to the stand-in server, over https (ring.php, no native cipher) and http (CDN, APIs),
 * and come back computed from its data folder.
 */
@RunWith(RobolectricTestRunner.class)
public class StubServerTest {
    static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new StubServer(new File("stubs/server-data"));
            server.start(0);
            server.useAsProxy();
        }
    }

    private static List<String> rids(String xml) {
        ListContent content = ListContentParser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        assertNotNull(xml, content);
        List<String> rids = new ArrayList<>();
        for (Object o : content.data) rids.add(((RingData) o).rid);
        return rids;
    }

    @Test
    public void configTabsAndRingListOverHttps() {
        assertTrue(HttpRequestUtil.fetchServerConfig().contains("<item name=\"dd_server_ip\" domain=\"ring.example\""));
        assertTrue(HttpRequestUtil.userRequest("gettabs", "").contains("name=\"全国榜\" type=\"list\" id=\"24\""));

        String first = HttpRequestUtil.userRequest("getlist", "&listid=1&page=0&pagesize=3");
        assertEquals("[1001, 1002, 1003]", rids(first).toString());
        assertEquals("[1006]", rids(HttpRequestUtil.userRequest("getlist", "&listid=1&page=1&pagesize=3")).toString());
        String sig = first.replaceAll("(?s).*sig=\"([^\"]+)\".*", "$1");
        assertEquals("no change", HttpRequestUtil.userRequest("getlist", "&listid=1&page=0&pagesize=3&sig=" + sig));

        List<String> videos = rids(HttpRequestUtil.userRequest("getcallshowlist", "&tuid=&page=0&pagesize=25"));
        assertEquals("[2001, 2002, 2004]", videos.toString());
    }

    @Test
    public void ringAudioUrlServedOverHttp() {
        String res = HttpRequestUtil.getAntiStealUrl("&rid=1002&fmt=mp3&cdn=cdn-ring-2.example");
        assertEquals("8\tmp3\thttp://cdn-ring-2.example/ring/1002.mp3", res);
        assertEquals(720, HttpUtils.httpGet(res.split("\t")[2]).length);
    }

    @Test
    public void favouriteAddedIsListed() {
        PrefsUtils.putString(RingDDApp.getContext(), "user_uid", "u7");
        assertEquals("0", HttpRequestUtil.addUserFavorite("1004|1005", ""));
        HttpRequestUtil.delUserFavorite("1005", "");
        assertEquals("[1004]", rids(HttpRequestUtil.getUserFavorite("", "", "")).toString());
    }

    @Test
    public void wallpaperListOverHttp() throws Exception {
        final List<MvpResult<List<WallpaperData>>> got = new ArrayList<>();
        HttpUtil.requestWallpaperList("风景", 30, 0, 0, WallpaperSources.createSource(),
                new HttpUtil.Callback<MvpResult<List<WallpaperData>>>() {
                    public void onSuccess(MvpResult<List<WallpaperData>> result) {
                        got.add(result);
                    }

                    public void onFailure(int errcode, String errmsg) {
                    }
                });
        for (int i = 0; i < 200 && got.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<WallpaperData> list = got.get(0).getData();
        assertEquals(2, list.size());
        assertEquals("http://cdn-ring-1.example/img/w3001.png", list.get(0).getLink());
    }
}
