package com.melnodex.duonewslib.http;

import com.melnodex.duonewslib.bean.BaseBean;

import java.util.Map;

/**
 * 对外的请求接口
 */
public class HttpRequests {

    private HttpRequests() {

    }

    /**
     * Each call builds a new listener, service and task, then queues the task on the shared
     * ThreadPool. The caller can cancel the returned task.
     */
    public static <T extends BaseBean> HttpTask get(String url, Map<String, Object> params,
                                                    Class<T> beanClass, BeanCallback<T> callback) {
        HttpTask task;
        HttpService service;
        StringCallback listener;

        listener = new JsonHttpListener<>(callback, beanClass);
        service = new JsonHttpService();
        // GET passes no post body.
        task = new GetRequest(url, params, null, service, listener);
        ThreadPool.getInstance().execute(task);
        return task;
    }

    public static <T extends BaseBean> HttpTask post(String url, Map<String, Object> params,
                                                     Map<String, Object> postBody, Class<T> beanClass,
                                                     BeanCallback<T> callback) {
        HttpTask task;
        HttpService service;
        StringCallback listener;

        listener = new JsonHttpListener<>(callback, beanClass);
        service = new JsonHttpService();
        task = new PostRequest(url, params, postBody, service, listener);
        ThreadPool.getInstance().execute(task);
        return task;
    }
}
