package com.soldaren.ui.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads images from URLs in the background and keeps them in a soft cache.
 */
public class AsyncImageLoader {

    public interface ImageLoadCallback {
        /** Called on the main thread; the drawable is null when loading failed. */
        void onImageLoaded(Drawable drawable, String url);
    }

    private static final Map<String, SoftReference<Drawable>> cache = new HashMap<String, SoftReference<Drawable>>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Returns the cached image at once, or null and hands the image to the callback when it is
     * loaded.
     */
    public static Drawable loadDrawable(final String url, final ImageLoadCallback callback) {
        synchronized (cache) {
            SoftReference<Drawable> ref = cache.get(url);
            if (ref != null && ref.get() != null) {
                return ref.get();
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Drawable drawable = download(url);
                if (drawable != null) {
                    synchronized (cache) {
                        cache.put(url, new SoftReference<Drawable>(drawable));
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onImageLoaded(drawable, url);
                        }
                    }
                });
            }
        }).start();
        return null;
    }

    public static Drawable load(String url, ImageLoadCallback callback) {
        return loadDrawable(url, callback);
    }

    private static Drawable download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            try {
                return Drawable.createFromStream(in, url);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
