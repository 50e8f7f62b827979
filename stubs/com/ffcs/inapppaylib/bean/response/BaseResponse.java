// Stand-in for China Telecom in-app pay's response (com.ffcs.inapppaylib, vendor jar, not on
// Maven Central).
package com.ffcs.inapppaylib.bean.response;

public class BaseResponse {
    private final String resCode;
    private final String resMessage;

    public BaseResponse(String resCode, String resMessage) {
        this.resCode = resCode;
        this.resMessage = resMessage;
    }

    public String getRes_code() {
        return resCode;
    }

    public String getRes_message() {
        return resMessage;
    }
}
