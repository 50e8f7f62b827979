// Stand-in for China Telecom in-app pay's verification code response (com.ffcs.inapppaylib, not
// on Maven Central). No fee is ever charged here, so the fee type is null.
package com.ffcs.inapppaylib.bean.response;

public class EmpRandomKeyResponse extends EmpResponse {
    public EmpRandomKeyResponse(String resCode, String resMessage) {
        super(resCode, resMessage);
    }

    public String getFee_type() {
        return null;
    }
}
