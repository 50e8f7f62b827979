package com.soldaren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.listener.AutoRefreshListener;
import com.soldaren.stub.server.StubServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Server config (ServerConfig in the callers): the defaults the app starts with, then the
 * server's getconfig answer, fetched as WelcomeActivity refreshes it, written to the cache file
 * and read back by loadConfig on the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new StubServer(new File("stubs/server-data"));
            server.start(0);
            server.useAsProxy();
        }
    }

    @Test
    public void defaultsThenServerOverride() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A first start leaves the defaults (RingDDApp.onCreate resets the config).
        AppConfig cfg = AppConfig.getInstance();
        assertTrue(cfg.getBoolean(AppConfig.splashAdEnable));
        assertTrue(cfg.getBoolean(AppConfig.quitAdEnable));
        assertEquals(3, cfg.getInt(AppConfig.screenAdGap, 0));
        assertEquals("10000", cfg.getString(AppConfig.adSwitchTime));

        final List<Boolean> refreshed = new ArrayList<>();
        EventCenter.getInstance().addObserver(ObserverType.OBSERVER_CONFIG,
                (AutoRefreshListener) autoRefresh -> refreshed.add(autoRefresh));
        cfg.loadServerConfig(true);
        for (int i = 0; i < 200 && refreshed.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[true]", refreshed.toString());
        assertTrue(cfg.isLoaded());
        String cached = new String(Files.readAllBytes(Paths.get(StoragePaths.getFilePath(0))), StandardCharsets.UTF_8);
        assertTrue(cached, cached.contains("<item name=\"splash_ad\" enable=\"false\"/>"));
        // config.xml turns both ads off and leaves the other keys at their defaults.
        assertFalse(cfg.getBoolean(AppConfig.splashAdEnable));
        assertFalse(cfg.getBoolean(AppConfig.quitAdEnable));
        assertEquals(3, cfg.getInt(AppConfig.screenAdGap, 0));
        assertEquals("10000", cfg.getString(AppConfig.adSwitchTime));

        // The next start reads the fresh cache file over the defaults, without a download.
        cfg.reset();
        assertTrue(cfg.getBoolean(AppConfig.splashAdEnable));
        cfg.loadConfig();
        assertFalse(cfg.getBoolean(AppConfig.splashAdEnable));
        assertFalse(cfg.getBoolean(AppConfig.quitAdEnable));
        assertFalse(cfg.isLoaded());
    }
}
