package com.dalvevik.accessibility.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.dalvevik.accessibility.AppResources;
import com.dalvevik.accessibility.executor.ActionExecutor;
import com.dalvevik.accessibility.rules.OpenRuleManager;
import com.dalvevik.accessibility.service.LinAccessibilityService;
import com.dalvevik.accessibility.task.TaskStep;
import com.dalvevik.accessibility.ui.guide.GuideUi;
import com.dalvevik.accessibility.utils.PermissionChecker2;

import java.util.ArrayList;
import java.util.List;

/**
 * One-key permission fix: opens the accessibility settings so the helper service can be turned
 * on; once the service is connected, runs the steps of each rule that is still off through it,
 * with the guide shown, and answers 3 when done. Started with "vivo_guide_ui" after a fix run, it
 * only brings the app to the front.
 */
public class OneKeyPermissionActivity extends Activity implements ActionExecutor.ExecutorListener {

    public static final int RESULT_RETURNED = 3;
    private static final int REQUEST_ACCESSIBILITY = 1;

    private GuideUi guideUi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra("vivo_guide_ui", 0) == 1) {
            finish();
            return;
        }
        if (savedInstanceState != null) {
            return;
        }
        if (LinAccessibilityService.getInstance() != null) {
            fix();
            return;
        }
        try {
            startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), REQUEST_ACCESSIBILITY);
            Toast.makeText(this, AppResources.string.guide_tip_accessibility, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_RETURNED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (LinAccessibilityService.getInstance() != null) {
            fix();
            return;
        }
        setResult(RESULT_RETURNED);
        finish();
    }

    private void fix() {
        List<TaskStep> steps = new ArrayList<>();
        for (TaskStep rule : OpenRuleManager.getInstance().getSupportedRules()) {
            if (PermissionChecker2.checkPermission(this, rule.getType(), 2) != 3) {
                steps.add(rule);
            }
        }
        guideUi = new GuideUi(getApplicationContext());
        new ActionExecutor(LinAccessibilityService.getInstance(), steps, this).start();
    }

    @Override
    public void onStep(int step) {
        guideUi.onStep(step);
    }

    @Override
    public void onActionStart(TaskStep step) {
        guideUi.onActionStart(step);
    }

    @Override
    public void onActionFinish(TaskStep step, boolean successful, int mode) {
        guideUi.onActionFinish(step, successful, mode);
    }

    @Override
    public void onResult(boolean isAllFixed) {
        guideUi.onResult(isAllFixed);
        setResult(RESULT_RETURNED);
        finish();
    }
}
