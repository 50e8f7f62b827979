package com.dalvevik.accessibility.rules;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dalvevik.accessibility.AppContext;
import com.dalvevik.accessibility.task.IntentBean;
import com.dalvevik.accessibility.task.TaskStep;
import com.yanzhenjie.permission.special.checker.DelegatingChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules that apply on this device, and the intents that open their settings screens.
 */
public class OpenRuleManager {

    private static final OpenRuleManager instance = new OpenRuleManager();

    private OpenRuleManager() {
    }

    public static OpenRuleManager getInstance() {
        return instance;
    }

    /**
     * Copies of the rules this system has a switch for.
     */
    public List<TaskStep> getSupportedRules() {
        Context context = AppContext.getInstance().getContext();
        List<TaskStep> steps = new ArrayList<>();
        for (TaskStep rule : RuleRepository.getInstance().getRules()) {
            if (isSupported(context, rule.getType())) {
                steps.add((TaskStep) rule.clone());
            }
        }
        return steps;
    }

    private boolean isSupported(Context context, int type) {
        switch (type) {
            case 1:
            case 31:
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
            case 2:
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
            case 3:
                return context != null && new DelegatingChecker().isPermissionGranted(context, "permission_auto_start");
            case 32:
                return context != null && new DelegatingChecker().isPermissionGranted(context, "display_when_lock");
            default:
                return false;
        }
    }

    /**
     * The settings screen of a supported rule, for this app; null for any other type.
     */
    public Intent getRuleIntent(int type) {
        Context context = AppContext.getInstance().getContext();
        for (TaskStep rule : getSupportedRules()) {
            if (rule.getType() != type) {
                continue;
            }
            IntentBean bean = rule.getIntent();
            if (RuleRepository.PACKAGE_DATA.equals(bean.getData()) && context != null) {
                bean.setData(RuleRepository.PACKAGE_DATA + context.getPackageName());
            }
            Intent intent = bean.buildIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }
        return null;
    }
}
