package com.melnodex.duonewslib.http;

import java.util.Map;

/**
 * 通过JsonHttpListener接收从JsonHttpService传递的请求结果
 */
public class GetRequest implements HttpTask {

    private HttpService service;
    private StringCallback listener;
    private boolean cancelled = false;

    /**
     * run calls service.doGet, so service must not be null. The setters are applied once, here.
     */
    protected GetRequest(String url, Map<String, Object> params,
                         Map<String, Object> postBody, HttpService service,
                         StringCallback listener) {
        this.listener = listener;
        this.service = service;
        if (this.service != null) {
            this.service.setUrl(url);
            this.service.setListener(listener);
            this.service.setQueryParams(params);
            this.service.setPostBody(postBody);
        }
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        service.doGet();
    }

    /**
     * Stops doGet only when called before run starts; the listener is told at once either way.
     */
    @Override
    public void cancel() {
        cancelled = true;
        if (listener != null) {
            listener.onCancel();
        }
    }
}
