package com.melnodex.duonewslib.http;

import com.soldaren.base.log.Logger;
import com.soldaren.util.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求服务
 */

public class JsonHttpService implements HttpService {

    private static final String TAG = "JsonHttpService";

    private String url;
    private Map<String, Object> queryParams;
    private Map<String, Object> postBody;
    private StringCallback listener;

    public JsonHttpService() {

    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void setListener(StringCallback listener) {
        this.listener = listener;
    }

    @Override
    public void setPostBody(Map<String, Object> postBody) {
        this.postBody = postBody;
    }

    @Override
    public void setQueryParams(Map<String, Object> queryParams) {
        this.queryParams = queryParams;
    }

    @Override
    public void doPost() {
        // Without a listener no request is sent.
        if (listener == null) {
            return;
        }
        String params = buildQuery(queryParams);
        String bodyString = buildQuery(postBody);
        OkHttpClient client = HttpClientManager.getInstance().getClient();
        MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
        RequestBody body = RequestBody.create(mediaType, bodyString);

        // "?" is always appended. Empty params give a URL ending in "?".
        Request request = new Request.Builder().url(url + "?" + params).post(body).build();

        Call call = client.newCall(request);
        try {
            Response response = call.execute();
            // Only status 200 counts as success; any other code, including other 2xx, reports
            // onFailure.
            if (response != null && response.code() == 200) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    String result = responseBody.string();
                    Logger.log(TAG, "doPost: success --- " + result);
                    if (!StringUtils.isEmpty(result)) {
                        listener.onSuccess(result);
                    }
                    // A 200 with an empty body returns here without calling onSuccess or
                    // onFailure.
                    return;
                }
            }
            listener.onFailure();
            Logger.log(TAG, "doPost: fail");
        } catch (IOException e) {
            e.printStackTrace();
            listener.onFailure();
            Logger.log(TAG, "doPost: request error " + e.getMessage());
        }
    }

    @Override
    public void doGet() {
        if (listener == null) {
            return;
        }
        String params = buildQuery(queryParams);
        OkHttpClient client = HttpClientManager.getInstance().getClient();
        // call.execute blocks, so this must run off the main thread, as it does inside ThreadPool.
        String queryStr = url + "?" + params;
        Logger.log(TAG, "doGet: " + queryStr);
        Request request = new Request.Builder().url(queryStr).get().build();
        Call call = client.newCall(request);
        try {
            Response response = call.execute();
            if (response != null && response.code() == 200) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    String result = responseBody.string();
                    Logger.log(TAG, "doGet: success --- " + result);
                    // Unlike doPost, an empty 200 body falls through to onFailure.
                    if (!StringUtils.isEmpty(result)) {
                        listener.onSuccess(result);
                        return;
                    }
                }
            }
            listener.onFailure();
            Logger.log(TAG, "doGet: fail");
        } catch (IOException e) {
            e.printStackTrace();
            listener.onFailure();
            Logger.log(TAG, "doGet: request error " + e.getMessage());
        }
    }

    //根据请求的参数组装请求用的字符串
    private String buildQuery(Map<String, Object> paramsMap) {
        // A null map gives "", so the URL ends in "?" and the POST body is empty.
        if (paramsMap == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        // Values are appended with their string form, URL-encoded as UTF-8. For example, {a=1, b=2} gives
        // "&a=1&b=2".
        for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
            sb.append("&" + entry.getKey() + "=" + encodeValue(entry.getValue()));
        }
        String param = sb.toString();
        // Drops the leading "&": "&a=1&b=2" becomes "a=1&b=2". An empty map stays "".
        if (!StringUtils.isEmpty(param)) {
            param = param.substring(1);
        }
        Logger.log(TAG, "params String: " + param);
        return param;
    }

    private static String encodeValue(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }
}
