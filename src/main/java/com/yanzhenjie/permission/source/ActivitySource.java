/*
 * Backs a request with a plain Context that may or may not be an Activity. An Activity gets direct
 * calls; any other Context adds FLAG_ACTIVITY_NEW_TASK for launches and asks the PackageManager
 * reflectively for the rationale.
 */
package com.yanzhenjie.permission.source;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * <p>Activity Source.</p>
 */

public class ActivitySource extends Source {

    private Context context;

    public ActivitySource(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void startActivity(Intent intent) {
        if (context instanceof Activity) {
            context.startActivity(intent);
        } else {
            // Starting an activity from a non-Activity context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            // Without an Activity there is no result channel, so requestCode is dropped and the
            // launch returns no result.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public boolean shouldShowRationale(String permission) {
        // Runtime permissions begin at API 23, so earlier versions never show a rationale.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                return activity.shouldShowRequestPermissionRationale(permission);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        } else {
            // The reflective lookup swallows every failure, a missing method included, and then
            // answers false.
            PackageManager pm = context.getPackageManager();
            Class<? extends PackageManager> pmCls = pm.getClass();
            try {
                Method method = pmCls.getMethod("shouldShowRequestPermissionRationale", String.class);
                if (!method.isAccessible()) method.setAccessible(true);
                Object object = method.invoke(pm, permission);
                return (boolean) object;
            } catch (Exception e) {
            }

            return false;
        }
    }
}
