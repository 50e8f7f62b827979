// Stand-in for China Telecom in-app pay's one-key order response (com.ffcs.inapppaylib, not on
// Maven Central).
package com.ffcs.inapppaylib.bean.response;

public class EmpResponse extends BaseResponse {
    public EmpResponse(String resCode, String resMessage) {
        super(resCode, resMessage);
    }
}
