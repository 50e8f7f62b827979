package com.soldaren.ringtone.activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertNull;

/** A newer version with no download address offers nothing (its own JVM: the app checks once a process). */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateEmptyUrlTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SelfUpdateTest.serveUpdate("");
    }

    @Test
    public void newerVersionWithoutUrlShowsNoDialog() throws Exception {
        SelfUpdateTest.enterPastUpdateCheck();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
