package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.yanzhenjie.permission.d.a.RequestExecutor;
import com.yanzhenjie.permission.source.ActivitySource;

/**
 * Invisible activity that asks the system for permissions or opens a settings page, and reports
 * back when the user returns.
 */
public final class PermissionActivity extends Activity {

    private static final String KEY_TYPE = "KEY_TYPE";
    private static final String KEY_PERMISSIONS = "KEY_PERMISSIONS";

    private static final int TYPE_PERMISSION = 1;
    private static final int TYPE_WRITE_SETTING = 2;
    private static final int TYPE_APP_SETTING = 3;

    private static final int REQUEST_CODE = 1;

    private static RequestListener sRequestListener;
    private static Callback sCallback;

    public interface RequestListener {

        void onRequestCallback();
    }

    public interface Callback {

        void deliverCallback();
    }

    public static void requestPermission(Context context, String[] permissions, RequestListener listener) {
        sRequestListener = listener;
        Intent intent = newIntent(context, TYPE_PERMISSION);
        intent.putExtra(KEY_PERMISSIONS, permissions);
        context.startActivity(intent);
    }

    public static void requestSetting(Context context, RequestListener listener) {
        sRequestListener = listener;
        context.startActivity(newIntent(context, TYPE_WRITE_SETTING));
    }

    public static void start(Context context, Callback callback) {
        sCallback = callback;
        context.startActivity(newIntent(context, TYPE_APP_SETTING));
    }

    private static Intent newIntent(Context context, int type) {
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(KEY_TYPE, type);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;

        switch (getIntent().getIntExtra(KEY_TYPE, 0)) {
            case TYPE_PERMISSION:
                String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
                if (permissions != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(permissions, REQUEST_CODE);
                } else {
                    finishWithResult();
                }
                break;
            case TYPE_WRITE_SETTING:
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                try {
                    startActivityForResult(intent, REQUEST_CODE);
                } catch (Exception e) {
                    finishWithResult();
                }
                break;
            case TYPE_APP_SETTING:
                new RequestExecutor(new ActivitySource(this)).execute(REQUEST_CODE);
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        finishWithResult();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        finishWithResult();
    }

    private void finishWithResult() {
        RequestListener listener = sRequestListener;
        Callback callback = sCallback;
        sRequestListener = null;
        sCallback = null;
        if (listener != null) listener.onRequestCallback();
        if (callback != null) callback.deliverCallback();
        finish();
    }
}
