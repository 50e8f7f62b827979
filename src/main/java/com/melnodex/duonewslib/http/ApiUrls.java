package com.melnodex.duonewslib.http;

public class ApiUrls {

    /**
     * Each path is relative to BASE_URL and ends in a slash, so they join by plain concatenation.
     */
    public static final String BASE_URL = "https://open.snssdk.com/";
    public static final String REGISTER_DEVICE_PATH = "access_token/register/device/v2/";
    public static final String STREAM_PATH = "data/stream/v3/";
    public static final String SEARCH_PATH = "data/stream/search/v1/";


    private ApiUrls() {
    }

}
