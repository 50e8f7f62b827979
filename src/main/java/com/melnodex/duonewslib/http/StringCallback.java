package com.melnodex.duonewslib.http;

/**
 * {@link JsonHttpService}之上的请求接口
 */
public interface StringCallback {

    /**
     * JsonHttpService calls these on the worker thread that runs the request.
     */
    void onSuccess(String result);

    void onFailure();

    void onCancel();

}
