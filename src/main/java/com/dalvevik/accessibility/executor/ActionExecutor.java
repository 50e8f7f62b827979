package com.dalvevik.accessibility.executor;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.dalvevik.accessibility.rules.OpenRuleManager;
import com.dalvevik.accessibility.task.ActionBean;
import com.dalvevik.accessibility.task.TaskStep;
import com.dalvevik.accessibility.task.node.CheckNode;
import com.dalvevik.accessibility.task.node.IdentifyNode;
import com.dalvevik.accessibility.task.node.LocateNode;
import com.dalvevik.accessibility.task.node.OperationNode;
import com.dalvevik.accessibility.ui.guide.GuideUi;
import com.dalvevik.accessibility.utils.NodeFinder;
import com.dalvevik.accessibility.utils.prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the steps of a permission fix through the accessibility service: each step opens its
 * settings screen, then its actions find the nodes they name in the active window and click them.
 */
public class ActionExecutor {

    /** Step number that asks the listener to show its guide for the screen being fixed. */
    public static final int STEP_SHOW_GUIDE = 20;

    private static final int DEFAULT_WAIT_TIME = 1000;

    public interface ExecutorListener {

        void onStep(int step);

        void onActionStart(TaskStep step);

        void onActionFinish(TaskStep step, boolean successful, int mode);

        void onResult(boolean isAllFixed);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AccessibilityService service;
    private final List<TaskStep> steps;
    private final ExecutorListener listener;
    private int index;
    private boolean allFixed = true;

    public ActionExecutor(AccessibilityService service, List<TaskStep> steps, ExecutorListener listener) {
        this.service = service;
        this.steps = steps;
        this.listener = listener;
    }

    public void start() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                nextStep();
            }
        });
    }

    private void nextStep() {
        if (index >= steps.size()) {
            listener.onResult(allFixed);
            return;
        }
        final TaskStep step = steps.get(index++);
        listener.onActionStart(step);
        GuideUi.setLastType(step.getType());
        Intent intent = OpenRuleManager.getInstance().getRuleIntent(step.getType());
        boolean opened = false;
        try {
            if (intent != null) {
                service.startActivity(intent);
                opened = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!opened) {
            finishStep(step, false);
            return;
        }
        List<ActionBean> actions = step.getActions();
        int wait = actions == null || actions.isEmpty() || actions.get(0).getNeedWaitTime() <= 0
                ? DEFAULT_WAIT_TIME : actions.get(0).getNeedWaitTime();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runActions(step);
            }
        }, wait);
    }

    private void runActions(TaskStep step) {
        List<ActionBean> actions = step.getActions();
        boolean successful = actions != null && !actions.isEmpty();
        boolean back = true;
        if (actions != null) {
            for (ActionBean action : actions) {
                back &= !action.isNotNeedPerformBack();
                if (!perform(action)) {
                    successful = false;
                    break;
                }
            }
        }
        if (back) {
            service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
        }
        finishStep(step, successful);
    }

    private void finishStep(TaskStep step, boolean successful) {
        if (successful) {
            record(step.getType());
        }
        allFixed &= successful;
        listener.onActionFinish(step, successful, 0);
        handler.post(new Runnable() {
            @Override
            public void run() {
                nextStep();
            }
        });
    }

    /** The switches no system call can read are remembered once clicked on. */
    private void record(int type) {
        if (type == 3) {
            PrefsHelper.getInstance(service).putBoolean("permission_auto_start", true);
        } else if (type == 32) {
            PrefsHelper.getInstance(service).putBoolean("screen_lock_display", true);
        }
    }

    private boolean perform(ActionBean action) {
        AccessibilityNodeInfo root = service.getRootInActiveWindow();
        if (root == null) {
            return false;
        }
        IdentifyNode identify = action.getIdentifyNode();
        if (identify != null && find(root, identify.getFindTexts(), null, null, 0) == null) {
            return identify.isAllowSkip();
        }
        LocateNode locate = action.getLocateNode();
        AccessibilityNodeInfo target = root;
        if (locate != null) {
            target = find(root, locate.getFindTexts(), locate.getIdName(), locate.getClassName(), locate.getItemIndex());
            for (int i = 0; target == null && i < locate.getScrollTimes() && action.getScrollNode() != null; i++) {
                AccessibilityNodeInfo scrollable = findScrollable(root);
                if (scrollable == null || !scrollable.performAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD)) {
                    break;
                }
                root = service.getRootInActiveWindow();
                target = find(root, locate.getFindTexts(), locate.getIdName(), locate.getClassName(), locate.getItemIndex());
            }
            if (target == null) {
                return false;
            }
        }
        Rect rect = new Rect();
        target.getBoundsInScreen(rect);
        GuideUi.setLastRect(rect);
        listener.onStep(STEP_SHOW_GUIDE);

        CheckNode check = action.getCheckNode();
        if (check != null) {
            AccessibilityNodeInfo base = target;
            for (int i = 0; i < check.getParentDeep() && base.getParent() != null; i++) {
                base = base.getParent();
            }
            target = NodeFinder.findNodeByClassName(base, check.getClassName());
            if (target == null) {
                return false;
            }
            if (target.isChecked() == check.isCorrectStatus()) {
                return true;
            }
        }
        OperationNode operation = action.getOperationNode();
        if (operation != null && "click".equals(operation.getBehavior())) {
            while (target != null && !target.isClickable()) {
                target = target.getParent();
            }
            return target != null && target.performAction(AccessibilityNodeInfo.ACTION_CLICK);
        }
        return true;
    }

    /** The index-th node, in tree order, whose text is one of texts and whose id and class match. */
    private static AccessibilityNodeInfo find(AccessibilityNodeInfo root, List<String> texts, String idName,
                                              String className, int itemIndex) {
        boolean noText = texts == null || texts.isEmpty();
        if (noText && TextUtils.isEmpty(idName) && TextUtils.isEmpty(className)) {
            return null;
        }
        List<AccessibilityNodeInfo> found = new ArrayList<>();
        collect(root, noText ? null : texts, idName, className, found);
        return itemIndex < found.size() ? found.get(itemIndex) : null;
    }

    private static void collect(AccessibilityNodeInfo node, List<String> texts, String idName, String className,
                                List<AccessibilityNodeInfo> found) {
        if (node == null) {
            return;
        }
        CharSequence text = node.getText();
        String viewId = node.getViewIdResourceName();
        if ((texts == null || (text != null && texts.contains(text.toString())))
                && (TextUtils.isEmpty(idName) || (viewId != null && viewId.endsWith(idName)))
                && (TextUtils.isEmpty(className) || TextUtils.equals(className, node.getClassName()))) {
            found.add(node);
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            collect(node.getChild(i), texts, idName, className, found);
        }
    }

    private static AccessibilityNodeInfo findScrollable(AccessibilityNodeInfo node) {
        if (node == null || node.isScrollable()) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo scrollable = findScrollable(node.getChild(i));
            if (scrollable != null) {
                return scrollable;
            }
        }
        return null;
    }
}
