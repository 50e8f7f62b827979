// Stand-in for China Telecom in-app pay's code refresh response (com.ffcs.inapppaylib, not on
// Maven Central).
package com.ffcs.inapppaylib.bean.response;

public class VerifyResponse {
    private final int resCode;

    public VerifyResponse(int resCode) {
        this.resCode = resCode;
    }

    public int getRes_code() {
        return resCode;
    }
}
