// Stand-in for China Telecom in-app pay's code listener (com.ffcs.inapppaylib, not on Maven
// Central).
package com.ffcs.inapppaylib.impl;

import com.ffcs.inapppaylib.bean.response.EmpResponse;

public interface OnRandomKeyListener {
    void onRefreshVcoBtnSuccess(EmpResponse response);

    void onRefreshVcoBtnFailure(EmpResponse response);
}
