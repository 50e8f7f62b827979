package com.melnodex.duonewslib.http;

import java.util.Map;

public class PostRequest implements HttpTask {

    private HttpService service;
    private StringCallback listener;
    private boolean cancelled;

    /**
     * run calls service.doPost, so service must not be null. The setters are applied once, here.
     */
    protected PostRequest(String url, Map<String, Object> params,
                          Map<String, Object> postBody, HttpService service,
                          StringCallback listener) {
        this.service = service;
        this.listener = listener;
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
        service.doPost();
    }

    /**
     * Stops doPost only when called before run starts; the listener is told at once either way.
     */
    @Override
    public void cancel() {
        cancelled = true;
        if (listener != null) {
            listener.onCancel();
        }
    }
}
