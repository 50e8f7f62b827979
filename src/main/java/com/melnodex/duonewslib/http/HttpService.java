package com.melnodex.duonewslib.http;

import java.util.Map;

/**
 * 请求接口
 */
public interface HttpService {

    /**
     * GetRequest or PostRequest sets these once, before doGet or doPost.
     */
    void setUrl(String url);

    void setQueryParams(Map<String, Object> map);

    void setPostBody(Map<String, Object> map);

    void setListener(StringCallback listener);

    void doGet();

    void doPost();

}
