package com.soldaren.ringtone.show;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.soldaren.ringtone.phonecall.incallui.floating.FloatingTipsManager;
import com.soldaren.ringtone.show.helper.CallHelper;
import com.soldaren.ringtone.show.ui.PhoneCallView;

/**
 * Watches the phone state and shows the call show window over an incoming call; answer and reject
 * go to the phone, and the window goes when the call is picked up or ends. A call answered here
 * gets the floating tip back to the in-call screen until it ends.
 */
public class CallShowService extends Service implements PhoneCallView.CallActionListener {

    private static CallShowService instance;

    private PhoneCallView callView;
    private TelephonyManager telephonyManager;
    private boolean answered;

    private final PhoneStateListener stateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                callView.show(phoneNumber, PhoneCallView.STATE_SHOWING);
            } else {
                callView.hide();
                if (state == TelephonyManager.CALL_STATE_OFFHOOK && answered) {
                    FloatingTipsManager.getInstance().show(CallShowService.this);
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    answered = false;
                    FloatingTipsManager.getInstance().hide();
                }
            }
        }
    };

    public static void start(Context context) {
        context.startService(new Intent(context, CallShowService.class));
    }

    /**
     * The running service, or null.
     */
    public static CallShowService getInstance() {
        return instance;
    }

    /**
     * Shows the number of the call now ringing, when the window is up.
     */
    public void setIncomingNumber(String number) {
        if (callView.isVisible() && !TextUtils.isEmpty(number)) {
            callView.setIncomingNumber(number);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        callView = new PhoneCallView(this);
        callView.setCallback(this);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (telephonyManager != null) {
            telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_NONE);
        }
        callView.hide();
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onAnswer() {
        CallHelper.answerCall(this);
        answered = true;
        callView.hide();
    }

    @Override
    public void onReject() {
        CallHelper.rejectCall(this);
        callView.hide();
    }
}
