package com.yanzhenjie.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.yanzhenjie.permission.source.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for runtime permissions. Granted when all are held, otherwise denied with those missing.
 */
public class RuntimeRequest implements RequestExecutor, PermissionActivity.RequestListener {

    private Source source;
    private String[] permissions = new String[0];
    private Rationale<List<String>> rationale;
    private Action<List<String>> grantedAction;
    private Action<List<String>> deniedAction;
    private String[] deniedPermissions;

    RuntimeRequest(Source source) {
        this.source = source;
    }

    public RuntimeRequest permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public RuntimeRequest rationale(Rationale<List<String>> rationale) {
        this.rationale = rationale;
        return this;
    }

    public RuntimeRequest onGranted(Action<List<String>> granted) {
        this.grantedAction = granted;
        return this;
    }

    public RuntimeRequest onDenied(Action<List<String>> denied) {
        this.deniedAction = denied;
        return this;
    }

    /**
     * The rationale is shown only for denied permissions the system says need one.
     */
    public void start() {
        List<String> deniedList = getDeniedPermissions(source.getContext(), permissions);
        if (deniedList.isEmpty()) {
            dispatchResult();
            return;
        }
        deniedPermissions = deniedList.toArray(new String[deniedList.size()]);
        List<String> rationaleList = new ArrayList<>();
        for (String permission : deniedPermissions) {
            if (source.shouldShowRationale(permission)) rationaleList.add(permission);
        }
        if (rationale != null && !rationaleList.isEmpty()) {
            rationale.showRationale(source.getContext(), rationaleList, this);
        } else {
            execute();
        }
    }

    @Override
    public void execute() {
        PermissionActivity.requestPermission(source.getContext(), deniedPermissions, this);
    }

    @Override
    public void cancel() {
        dispatchResult();
    }

    @Override
    public void onRequestCallback() {
        dispatchResult();
    }

    private void dispatchResult() {
        List<String> deniedList = getDeniedPermissions(source.getContext(), permissions);
        if (deniedList.isEmpty()) {
            if (grantedAction != null) grantedAction.onAction(Arrays.asList(permissions));
        } else {
            if (deniedAction != null) deniedAction.onAction(deniedList);
        }
    }

    static List<String> getDeniedPermissions(Context context, String... permissions) {
        List<String> deniedList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permission);
            }
        }
        return deniedList;
    }
}
