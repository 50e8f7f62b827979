package com.dalvevik.accessibility.rules;

import android.provider.Settings;
import android.widget.Switch;

import com.dalvevik.accessibility.task.ActionBean;
import com.dalvevik.accessibility.task.IntentBean;
import com.dalvevik.accessibility.task.TaskStep;
import com.dalvevik.accessibility.task.node.CheckNode;
import com.dalvevik.accessibility.task.node.LocateNode;
import com.dalvevik.accessibility.task.node.OperationNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
        add(1, "悬浮窗", "用于展示来电视频", Settings.ACTION_MANAGE_OVERLAY_PERMISSION, PACKAGE_DATA,
                "允许显示在其他应用的上层", "悬浮窗");
        add(2, "通知使用权", "用于读取来电时的通知", "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", null,
                "$product_name");
        add(3, "自启动", "用于保持来电秀正常启动", Settings.ACTION_APPLICATION_DETAILS_SETTINGS, PACKAGE_DATA,
                "自启动", "允许自启动");
        add(31, "修改系统设置", "用于修改手机来电铃声", Settings.ACTION_MANAGE_WRITE_SETTINGS, PACKAGE_DATA,
                "允许修改系统设置");
        add(32, "锁屏显示", "用于在锁屏时展示来电秀", Settings.ACTION_APPLICATION_DETAILS_SETTINGS, PACKAGE_DATA,
                "锁屏显示");
    }

    public static RuleRepository getInstance() {
        return instance;
    }

    /**
     * A rule and its one action for the accessibility service: find the row that shows one of
     * rowTexts on the settings screen, and click the switch in that row unless it is on already.
     */
    private void add(int type, String title, String label, String action, String data, String... rowTexts) {
        LocateNode locate = new LocateNode();
        locate.setFindTexts(new ArrayList<>(Arrays.asList(rowTexts)));
        CheckNode check = new CheckNode();
        check.setClassName(Switch.class.getName());
        check.setParentDeep(1);
        check.setCorrectStatus(true);
        OperationNode click = new OperationNode();
        click.setBehavior("click");
        ActionBean bean = new ActionBean();
        bean.setLocateNode(locate);
        bean.setCheckNode(check);
        bean.setOperationNode(click);
        IntentBean intent = new IntentBean();
        intent.setAction(action);
        intent.setData(data);
        TaskStep step = new TaskStep();
        step.setType(type);
        step.setTitle(title);
        step.setIntent(intent);
        step.setActions(Collections.singletonList(bean));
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
