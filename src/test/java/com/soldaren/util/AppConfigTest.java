package com.soldaren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Server config (ServerConfig in the callers): defaults first, then the values of the server's
 * config text, stored where fetchFromNetwork stores what fetchServerConfig returns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppConfigTest {

    @Test
    public void defaultsThenServerOverride() {
        Application app = RuntimeEnvironment.getApplication();
        PrefsUtils.setContext(app);
        File root = new File(app.getCacheDir(), "cfgroot");
        root.mkdirs();
        StoragePaths.cacheRootPath = root.getAbsolutePath() + "/";
        // A fresh timestamp keeps loadConfig from starting a download.
        PrefsUtils.putLong(app, AppConfig.updateConfigTime, System.currentTimeMillis());

        AppConfig cfg = AppConfig.getInstance();
        cfg.reset();
        assertEquals(3, cfg.getInt(AppConfig.screenAdGap, 0));
        assertTrue(cfg.getBoolean(AppConfig.screenAdEnable));
        assertEquals("10000", cfg.getString(AppConfig.adSwitchTime));

        String serverText = "<config><item name=\"screen_ad\" enable=\"false\" gap=\"7\"/></config>";
        assertTrue(FileUtils.writeFile(StoragePaths.getFilePath(0), serverText));
        cfg.loadConfig();

        assertEquals(7, cfg.getInt(AppConfig.screenAdGap, 0));
        assertFalse(cfg.getBoolean(AppConfig.screenAdEnable));
        assertEquals("10000", cfg.getString(AppConfig.adSwitchTime));
    }
}
