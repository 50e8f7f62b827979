package com.soldaren.ringtone;

import android.os.Process;

import com.soldaren.incallhh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.soldaren.ringtone.AppStart.tap;

/** Refusing the privacy dialog on the first start ends the app (its process is killed and it exits). */
@RunWith(RobolectricTestRunner.class)
public class PrivacyRefusalTest {

    @Test
    public void refusingPrivacyEndsTheApp() throws Exception {
        AppStart.launch();
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.refuseButton));
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            fail("the app went on after the privacy dialog was refused");
        } catch (SecurityException exit) {
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        } finally {
            System.setSecurityManager(before);
        }
    }
}
