package com.yanzhenjie.permission;

import android.os.Build;

import com.yanzhenjie.permission.source.Source;
import com.yanzhenjie.permission.request.ActivityRequestFactory;
import com.yanzhenjie.permission.request.FallbackActivityRequestFactory;
import com.yanzhenjie.permission.request.Request;

/**
 * The kinds of request that can be made from one source.
 */
public class Options {

    public interface RequestFactory {

        Request create(Source source);
    }

    private static final RequestFactory SETTING_FACTORY = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            ? new ActivityRequestFactory() : new FallbackActivityRequestFactory();

    private Source source;

    Options(Source source) {
        this.source = source;
    }

    public RuntimeRequest runtime() {
        return new RuntimeRequest(source);
    }

    /**
     * Asks for the write-settings permission.
     */
    public Request setting() {
        return SETTING_FACTORY.create(source);
    }
}
