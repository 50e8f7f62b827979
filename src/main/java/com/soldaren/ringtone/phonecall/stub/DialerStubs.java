/*
 * Gives fixed answers for dialer-related lookups, and every method ignores its arguments. The
 * object and Intent getters return null, isAvailable and isSupported return true, and the two
 * authority getters return constant provider authority strings. Callers of the getters must handle
 * a null result.
 */
package com.soldaren.ringtone.phonecall.stub;

import android.content.Context;
import android.content.Intent;

import com.soldaren.ringtone.phonecall.incallui.CallFactory;
import com.soldaren.ringtone.phonecall.incallui.CallList;
import com.soldaren.ringtone.phonecall.incallui.CallManager;
import com.soldaren.ringtone.phonecall.incallui.CallPresenter;
import com.soldaren.ringtone.phonecall.incallui.service.InCallServiceProvider;

public class DialerStubs {
    public static CallFactory createCall(Context appContext, CallFactory.CallFactoryListener listener) {
        // Returns null whatever listener is passed, so no call object is created here.
        return null;
    }

    public static String getVoicemailArchiveAuthority() {
        return "com.android.dialer.database.voicemailarchiveprovider";
    }

    public static InCallServiceProvider getInCallService(Context appContext) {
        return null;
    }

    public static CallList getCallList() {
        return null;
    }

    public static CallPresenter.CallStateListener getPresenterListener() {
        return null;
    }

    public static Intent getEndCallIntent(Context context) {
        return null;
    }

    /**
     * Reports true without looking at the context.
     */
    public static boolean isAvailable(Context context) {
        return true;
    }

    public static Intent getCallIntent(Context appContext) {
        return null;
    }

    public static CallManager getCallManager(Context context) {
        return null;
    }

    /**
     * Returns true on every device and API level.
     */
    public static boolean isSupported() {
        return true;
    }

    public static String getFilteredNumberAuthority() {
        return "com.android.dialer.database.filterednumberprovider";
    }
}
