package com.dalvevik.accessibility;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Holds the application context for the accessibility library; init takes it from the running
 * process.
 */
public class AppContext {

    private static final AppContext instance = new AppContext();

    private Context context;

    private AppContext() {
    }

    public static AppContext getInstance() {
        return instance;
    }

    public void init() {
        if (context != null) {
            return;
        }
        try {
            Method method = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            Context app = (Context) method.invoke(null);
            if (app != null) {
                context = app.getApplicationContext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Context getContext() {
        if (context == null) {
            init();
        }
        return context;
    }

    public Context getAppContext() {
        return getContext();
    }
}
