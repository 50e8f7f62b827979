package com.yanzhenjie.permission;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.yanzhenjie.permission.source.ActivitySource;
import com.yanzhenjie.permission.source.SupportFragmentSource;

import java.io.File;
import java.util.List;

/**
 * Entry point of permission requests and checks.
 */
public class AndPermission {

    public static Options with(Context context) {
        return new Options(new ActivitySource(context));
    }

    public static Options with(Fragment fragment) {
        return new Options(new SupportFragmentSource(fragment));
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        return RuntimeRequest.getDeniedPermissions(context, permissions).isEmpty();
    }

    /**
     * True if one of the denied permissions may no longer be asked for ("don't ask again").
     */
    public static boolean hasAlwaysDeniedPermission(Context context, List<String> deniedPermissions) {
        ActivitySource source = new ActivitySource(context);
        for (String permission : deniedPermissions) {
            if (!source.shouldShowRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A uri other apps may open; from Android N through the app's file provider.
     */
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".file.path.share", file);
        }
        return Uri.fromFile(file);
    }
}
