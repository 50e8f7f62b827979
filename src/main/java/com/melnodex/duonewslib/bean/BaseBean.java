package com.melnodex.duonewslib.bean;

/**
 * Base of the API response beans. ret 0 is success; JsonHttpListener treats ret 1 as an expired
 * token.
 */
public abstract class BaseBean {

    private int ret;

    public int getRet() {
        return ret;
    }
}
