package com.dalvevik.accessibility.ui;

import android.app.Activity;
import android.os.Bundle;

import com.dalvevik.accessibility.ui.dialog.PermissionListDialog;

/**
 * Shown when the one-key fix left permissions off: the list of them, to open one by one. Answers
 * 1 once all are on.
 */
public class FixFailActivity extends Activity implements PermissionListDialog.DismissCallback {

    public static final int RESULT_ALL_GRANTED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new PermissionListDialog(this, this).show();
    }

    @Override
    public void onAllPermissionsGranted() {
        setResult(RESULT_ALL_GRANTED);
        finish();
    }

    @Override
    public void onPermissionsPending() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
