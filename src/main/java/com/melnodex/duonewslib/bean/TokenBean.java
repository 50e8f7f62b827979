package com.melnodex.duonewslib.bean;

/**
 * Response of the device registration API (access_token/register/device/v2/).
 */
public class TokenBean extends BaseBean {

    private Data data;

    public String getAccessToken() {
        return data != null ? data.accessToken : null;
    }

    private static class Data {
        private String accessToken;
    }
}
