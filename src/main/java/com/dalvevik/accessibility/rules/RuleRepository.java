package com.dalvevik.accessibility.rules;

import android.provider.Settings;

import com.dalvevik.accessibility.task.IntentBean;
import com.dalvevik.accessibility.task.TaskStep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The permission rules the library knows: type, title, what it is for, and the settings screen
 * that opens it.
 */
public class RuleRepository {

    static final String PACKAGE_DATA = "package:";

    private static final RuleRepository instance = new RuleRepository();

    private final List<TaskStep> rules = new ArrayList<>();
    private final Map<Integer, String> idToLabel = new HashMap<>();

    private RuleRepository() {
        add(1, "悬浮窗", "用于展示来电视频", Settings.ACTION_MANAGE_OVERLAY_PERMISSION, PACKAGE_DATA);
        add(2, "通知使用权", "用于读取来电时的通知", "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", null);
        add(3, "自启动", "用于保持来电秀正常启动", Settings.ACTION_APPLICATION_DETAILS_SETTINGS, PACKAGE_DATA);
        add(31, "修改系统设置", "用于修改手机来电铃声", Settings.ACTION_MANAGE_WRITE_SETTINGS, PACKAGE_DATA);
        add(32, "锁屏显示", "用于在锁屏时展示来电秀", Settings.ACTION_APPLICATION_DETAILS_SETTINGS, PACKAGE_DATA);
    }

    public static RuleRepository getInstance() {
        return instance;
    }

    private void add(int type, String title, String label, String action, String data) {
        IntentBean intent = new IntentBean();
        intent.setAction(action);
        intent.setData(data);
        TaskStep step = new TaskStep();
        step.setType(type);
        step.setTitle(title);
        step.setIntent(intent);
        rules.add(step);
        idToLabel.put(type, label);
    }

    List<TaskStep> getRules() {
        return rules;
    }

    public Map<Integer, String> getIdToLabel() {
        return idToLabel;
    }
}
