package com.melnodex.duonewslib.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 网络请求模块初始化
 */

public class HttpClientManager {

    private OkHttpClient client;

    public static HttpClientManager getInstance() {
        return instance.instance;
    }

    private static class instance {
        private static HttpClientManager instance = new HttpClientManager();
    }

    private HttpClientManager() {

    }

    /**
     * Null until init runs.
     */
    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Connect fails after 1 s, and reads or writes after 3 s. No HTTP response cache is kept. Each
     * call replaces the client.
     */
    public void init() {
        client = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .writeTimeout(3, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .cache(null)
                .build();
    }

}
