package com.soldaren.ringtone.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.soldaren.ringtone.AppStart;
import com.soldaren.stub.server.StubServer;
import com.soldaren.util.AppConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's update check, with the server stand-in's config offering a newer version. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class SelfUpdateTest {
    static final byte[] APK = "incallhh 1.0.6.0".getBytes(StandardCharsets.UTF_8);

    @BeforeClass
    public static void startServer() throws Exception {
        serveUpdate("http://cdn.example/update/incallhh-1.0.6.0.apk");
    }

    @Test
    public void newerVersionOffersUpdateThatDownloadsAndInstalls() throws Exception {
        enterPastUpdateCheck();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        AppStart.shot(dialog.getWindow().getDecorView(), "update-dialog");
        AppStart.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent install = null;
        for (int i = 0; i < 100 && install == null; i++) {   // the download runs on a worker thread
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("incallhh-1.0.6.0.apk", apk.getName());
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
    }

    /** Starts the stand-in on a copy of its data whose config offers version 1.0.6.0 at url, and serves the file it names. */
    static void serveUpdate(String url) throws Exception {
        Path data = AppStart.dataCopy();
        Files.createDirectories(data.resolve("cdn/update"));
        Files.write(data.resolve("cdn/update/incallhh-1.0.6.0.apk"), APK);
        String config = new String(Files.readAllBytes(data.resolve("config.xml")), StandardCharsets.UTF_8);
        config = config.replace("</root>", "<item name=\"update\" ver=\"1.0.6.0\" url=\"" + url + "\"/>\n</root>");
        Files.write(data.resolve("config.xml"), config.getBytes(StandardCharsets.UTF_8));
        StubServer server = new StubServer(data.toFile());
        server.start(0);
        server.useAsProxy();
    }

    /** Enters the main screen from the start and waits past its update check, once the config has come. */
    static void enterPastUpdateCheck() throws Exception {
        AppStart.agreeAndEnter(AppStart.launch());
        for (int i = 0; i < 100 && AppConfig.getInstance().getString(AppConfig.updateVersion).isEmpty(); i++) {
            Thread.sleep(100);   // the config arrives on a worker thread
        }
        assertEquals("1.0.6.0", AppConfig.getInstance().getString(AppConfig.updateVersion));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);   // the check comes two seconds in
    }
}
