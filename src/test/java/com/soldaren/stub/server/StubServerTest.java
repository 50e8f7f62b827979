package com.soldaren.stub.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's ring list request (no native cipher: plain parameters to ring.php) goes through the
 * proxy setting to the stand-in server, over http and https, and comes back from its data folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StubServerTest {

    private static final String LIST = "://www.ringapp.example/ring.php?user=u1&prod=p&type=getlist&uid=&unionid="
            + "&listid=1&pagesize=3&ptime=2023-02-11&page=";

    private StubServer server;
    private Properties saved;
    private SSLContext savedContext;
    private SSLSocketFactory savedFactory;

    @Before
    public void setUp() throws Exception {
        saved = (Properties) System.getProperties().clone();
        savedContext = SSLContext.getDefault();
        savedFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        server = new StubServer(new File("stubs/server-data"));
        server.start(0);
        server.useAsProxy();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        System.setProperties(saved);
        SSLContext.setDefault(savedContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(savedFactory);
    }

    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(StubServer.readAll(in), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void ringListOverHttpsAndHttp() throws Exception {
        String first = get("https" + LIST + "0");
        assertTrue(first, first.contains("<list num=\"3\" hasmore=\"true\" page=\"0\""));
        assertTrue(first.contains("rid=\"1001\"") && first.contains("rid=\"1002\"") && first.contains("rid=\"1003\""));
        assertTrue(first.contains("name=\"清晨铃声\""));
        assertTrue(first.contains("mp3url=\"/ring/1001.mp3\""));
        assertFalse(first.contains("rid=\"1004\""));   // not in list 1

        String second = get("http" + LIST + "1");
        assertTrue(second, second.contains("<list num=\"1\" hasmore=\"false\" page=\"1\""));
        assertTrue(second.contains("rid=\"1006\""));

        String sig = first.replaceAll("(?s).*sig=\"([^\"]+)\".*", "$1");
        assertEquals("no change", get("http" + LIST + "0&sig=" + sig));
    }

    @Test
    public void okHttpClientTrustsTheStandIn() throws Exception {
        // the app's HTTP client library, with the proxy taken from the JVM's setting
        OkHttpClient client = new OkHttpClient.Builder().build();
        Response r = client.newCall(new Request.Builder()
                .url("https://ring.example/ring_enc.php?cmd=getconfig&q=user=u1&type=getconfig").build()).execute();
        String body = r.body().string();
        assertEquals(200, r.code());
        assertTrue(body, body.contains("<item name=\"dd_server_ip\" domain=\"ring.example\""));

        r = client.newCall(new Request.Builder().url("http://cdnringbd.app.example/ring/1001.mp3").build()).execute();
        assertEquals(504, r.body().bytes().length);
    }
}
