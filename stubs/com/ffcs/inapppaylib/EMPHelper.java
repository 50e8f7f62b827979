// Stand-in for China Telecom in-app pay (com.ffcs.inapppaylib.EMPHelper, vendor jar, not on Maven
// Central): carrier billing is not available here. Every request fails, so nothing is ever paid;
// the failure goes to the caller's handler or listener with the SDK's failure codes.
package com.ffcs.inapppaylib;

import android.content.Context;
import android.os.Handler;

import com.ffcs.inapppaylib.bean.response.BaseResponse;
import com.ffcs.inapppaylib.bean.response.EmpRandomKeyResponse;
import com.ffcs.inapppaylib.bean.response.EmpResponse;
import com.ffcs.inapppaylib.bean.response.VerifyResponse;
import com.ffcs.inapppaylib.impl.OnRandomKeyListener;
import com.ffcs.inapppaylib.impl.OnVCodeListener;

public class EMPHelper {
    /** Handler codes the app reads. */
    private static final int GET_CODE_FAILURE = 962;
    private static final int ONE_KEY_FAILURE = 972;
    private static final int PAY_FAILURE = 293;

    private static final String UNAVAILABLE_CODE = "unavailable";
    private static final String UNAVAILABLE_MSG = "carrier billing is not available";

    private static EMPHelper instance;
    private Handler handler;

    public static synchronized EMPHelper getInstance(Context context) {
        if (instance == null) {
            instance = new EMPHelper();
        }
        return instance;
    }

    public void init(String appId, String clientId, String appSecret, Handler handler, int timeout) {
        this.handler = handler;
    }

    private void send(int what, Object obj) {
        if (handler != null) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }

    public void getTradeId(String phone, String productId, String channelId) {
        send(GET_CODE_FAILURE, new EmpResponse(UNAVAILABLE_CODE, UNAVAILABLE_MSG));
    }

    public void colorRing_empRandomKey(String phone, String channelId, String a, String b, String c,
                                       OnRandomKeyListener listener) {
        EmpRandomKeyResponse response = new EmpRandomKeyResponse(UNAVAILABLE_CODE, UNAVAILABLE_MSG);
        if (listener != null) {
            listener.onRefreshVcoBtnFailure(response);
        } else {
            send(GET_CODE_FAILURE, response);
        }
    }

    public void refreshVCode(String tradeId, String productId, OnVCodeListener listener) {
        if (listener != null) {
            listener.onRefreshVcoBtnFailure(new VerifyResponse(1));
        }
    }

    public void colorRing_subscribebyemp(String phone, String code, String a, int type) {
        send(ONE_KEY_FAILURE, new EmpResponse(UNAVAILABLE_CODE, UNAVAILABLE_MSG));
    }

    public void confirmPayment(String tradeId, String code, boolean lowTariff) {
        send(PAY_FAILURE, new BaseResponse(UNAVAILABLE_CODE, UNAVAILABLE_MSG));
    }
}
