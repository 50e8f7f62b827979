package com.dalvevik.accessibility.service;

import android.app.Activity;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Switch;
import android.widget.TextView;

import com.dalvevik.accessibility.ui.OneKeyPermissionActivity;
import com.dalvevik.accessibility.utils.PermissionChecker2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One-key permission: with the service connected, each rule's steps click the switch of its row. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyPermissionTest {

    private final List<AccessibilityNodeInfo> switches = new ArrayList<>();

    /** A settings screen: one row a label, each row a text and an unchecked switch. */
    private AccessibilityNodeInfo screen(String... labels) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setClassName("android.widget.ListView");
        for (String label : labels) {
            AccessibilityNodeInfo row = AccessibilityNodeInfo.obtain();
            row.setClassName("android.widget.LinearLayout");
            AccessibilityNodeInfo text = AccessibilityNodeInfo.obtain();
            text.setClassName(TextView.class.getName());
            text.setText(label);
            AccessibilityNodeInfo toggle = AccessibilityNodeInfo.obtain();
            toggle.setClassName(Switch.class.getName());
            toggle.setCheckable(true);
            toggle.setClickable(true);
            shadowOf(row).addChild(text);
            shadowOf(row).addChild(toggle);
            shadowOf(root).addChild(row);
            switches.add(toggle);
        }
        return root;
    }

    private Activity runFix(AccessibilityNodeInfo root) {
        LinAccessibilityService service = Robolectric.setupService(LinAccessibilityService.class);
        service.onServiceConnected();
        shadowOf(service).setRootInActiveWindow(root);
        Activity activity = Robolectric.buildActivity(OneKeyPermissionActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        ShadowSettings.setCanDrawOverlays(true);   // the first rule turned the overlay on: the guide floats from now on
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        return activity;
    }

    @Test
    public void eachRuleClicksItsSwitchAndCountsAsDone() {
        Activity activity = runFix(screen("允许显示在其他应用的上层", "来电嗨嗨", "自启动", "允许修改系统设置", "锁屏显示"));
        // overlay, notification access and auto start are off on this device; the three rows' switches are clicked
        for (int i = 0; i < 3; i++) {
            assertEquals(switches.get(i).getText() + "", Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK),
                    shadowOf(switches.get(i)).getPerformedActions());
        }
        assertTrue(activity.isFinishing());
        assertEquals(OneKeyPermissionActivity.RESULT_RETURNED, shadowOf(activity).getResultCode());
        assertEquals(3, PermissionChecker2.checkPermission(activity, 3, 2));   // auto start counts as done
    }
}
