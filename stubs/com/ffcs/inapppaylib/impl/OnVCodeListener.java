// Stand-in for China Telecom in-app pay's code listener (com.ffcs.inapppaylib, not on Maven
// Central).
package com.ffcs.inapppaylib.impl;

import com.ffcs.inapppaylib.bean.response.VerifyResponse;

public interface OnVCodeListener {
    void onRefreshVcoBtnSuccess(VerifyResponse response);

    void onRefreshVcoBtnFailure(VerifyResponse response);
}
