package com.yanzhenjie.permission.d.a;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.yanzhenjie.permission.source.Source;

/**
 * Starts the app details settings page from a source; -1 starts it without waiting for a result.
 */
public class RequestExecutor {

    private Source source;

    public RequestExecutor(Source source) {
        this.source = source;
    }

    public void execute(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", source.getContext().getPackageName(), null));
        if (requestCode == -1) {
            source.startActivity(intent);
        } else {
            source.startActivityForResult(intent, requestCode);
        }
    }
}
