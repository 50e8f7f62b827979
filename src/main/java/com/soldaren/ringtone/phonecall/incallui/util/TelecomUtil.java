/*
 * Wraps TelecomManager calls behind permission checks so callers get a neutral result instead of a
 * failure. Each guarded method first asks one of the has*Permission helpers. These pass when this
 * app is the default dialer or holds the named permission. When a check fails, the method returns
 * false, null or an empty list, and several also catch SecurityException and log it.
 * isDefaultDialer underlies every helper and shares a static flag that limits its not-default
 * warning to once each time the app stops being the default dialer.
 */
package com.soldaren.ringtone.phonecall.incallui.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.CallLog;
import android.support.v4.content.ContextCompat;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;


import java.util.ArrayList;
import java.util.List;

public class TelecomUtil {
    /**
     * Shared by every caller of isDefaultDialer; set once the not-default warning has been logged,
     * and cleared whenever the app is found to be the default dialer again.
     */
    private static boolean dialerWarningShown;
    private static final String TAG = "TelecomUtil";

    /**
     * Needs read-phone-state access; without it nothing happens, and a SecurityException raised
     * anyway is logged rather than thrown.
     */
    public static void showInCallScreen2(Context context, boolean showDialpad) {
        if (!hasReadPhoneStatePermission(context)) {
            return;
        }

        try {
            getTelecomManager(context).showInCallScreen(showDialpad);
        } catch (SecurityException e) {
            Log.w(TAG, "TelecomManager.showInCallScreen called without permission.");
        }
    }

    /**
     * Guarded by the modify-phone-state check, the same one used by
     * cancelMissedCallsNotification2, getAdnUriForPhoneAccount and handleMmi.
     */
    public static void silenceRinger(Context context) {
        if (!hasModifyPhoneStatePermission(context)) {
            return;
        }

        try {
            getTelecomManager(context).silenceRinger();
        } catch (SecurityException e) {
            Log.w(TAG, "TelecomManager.silenceRinger called without permission.");
        }
    }

    public static void cancelMissedCallsNotification2(Context context) {
        if (!hasModifyPhoneStatePermission(context)) {
            return;
        }

        try {
            getTelecomManager(context).cancelMissedCallsNotification();
        } catch (SecurityException e) {
            Log.w(TAG, "TelecomManager.cancelMissedCalls called without permission.");
        }
    }

    /**
     * Returns null both when the permission check fails and when TelecomManager throws
     * SecurityException.
     */
    public static Uri getAdnUriForPhoneAccount(Context context, PhoneAccountHandle accountHandle) {
        if (!hasModifyPhoneStatePermission(context)) {
            return null;
        }

        try {
            return getTelecomManager(context).getAdnUriForPhoneAccount(
                    accountHandle);
        } catch (SecurityException e) {
            Log.w(TAG, "TelecomManager.getAdnUriForPhoneAccount called without permission.");
        }
        return null;
    }

    /**
     * Reports false if the check fails or a SecurityException is caught, so false alone does not
     * tell the caller whether the number was handled as an MMI code.
     */
    public static boolean handleMmi(Context context, String number,
                                    PhoneAccountHandle accountHandle) {
        if (!hasModifyPhoneStatePermission(context)) {
            return false;
        }

        try {
            return getTelecomManager(context).handleMmi(number, accountHandle);
        } catch (SecurityException e) {
            Log.w(TAG, "TelecomManager.handleMmi called without permission.");
        }

        return false;
    }

    /**
     * Scans the call-capable accounts in order and returns the first whose id equals accountId; a
     * null or unmatched id, or no read-phone-state access, yields null.
     */
    public static PhoneAccountHandle getPhoneAccountHandle(Context context, String accountId) {
        if (!hasReadPhoneStatePermission(context)) {
            return null;
        }

        for (PhoneAccountHandle handle : getTelecomManager(context).getCallCapablePhoneAccounts()) {
            if (handle.getId().equals(accountId)) {
                return handle;
            }
        }
        return null;
    }

    /**
     * Unlike the other lookups, this one runs no permission check first.
     */
    public static PhoneAccount getPhoneAccount(Context context, PhoneAccountHandle accountHandle) {
        return getTelecomManager(context).getPhoneAccount(accountHandle);
    }

    /**
     * Returns a new empty list rather than null when read-phone-state access is missing, so
     * callers can iterate the result directly.
     */
    public static List<PhoneAccountHandle> getCallCapablePhoneAccounts(Context context) {
        if (!hasReadPhoneStatePermission(context)) {
            return new ArrayList<>();
        }

        return getTelecomManager(context).getCallCapablePhoneAccounts();
    }

    public static boolean isInCall2(Context context) {
        if (!hasReadPhoneStatePermission(context)) {
            return false;
        }

        return getTelecomManager(context).isInCall();
    }

    /**
     * True only when the account exists, is enabled and supports the given URI scheme; a null
     * account from TelecomManager gives false.
     */
    public static boolean isPhoneAccountEnabled(Context context, PhoneAccountHandle handle,
                                                String scheme) {
        if (!hasReadPhoneStatePermission(context)) {
            return false;
        }

        PhoneAccount account = getTelecomManager(context).getPhoneAccount(handle);
        return account != null && account.isEnabled() && account.supportsUriScheme(scheme);
    }

    public static String getVoicemailNumber(Context context, PhoneAccountHandle accountHandle) {
        if (!hasReadPhoneStatePermission(context)) {
            return null;
        }

        return getTelecomManager(context).getVoiceMailNumber(accountHandle);
    }

    /**
     * Passes the intent's data URI and extras to TelecomManager.placeCall; returns true once the
     * call is handed off, and false without call-phone access.
     */
    public static boolean placeCall(Activity activity, Intent intent) {
        if (!hasCallPhonePermission(activity)) {
            return false;
        }

        getTelecomManager(activity).placeCall(intent.getData(), intent.getExtras());
        return true;
    }

    /**
     * Returns the URI for the call log based on permissions. If we have voicemail permissions, the
     * unified URI including voicemails will be returned.
     */
    public static Uri getCallLogUri(Context context) {
        return hasVoicemailPermissions(context) ? CallLog.Calls.CONTENT_URI_WITH_VOICEMAIL
                : CallLog.Calls.CONTENT_URI;
    }

    /**
     * The default dialer passes outright; otherwise READ_VOICEMAIL and WRITE_VOICEMAIL must both
     * be granted, and one alone is not enough.
     */
    public static boolean hasVoicemailPermissions(Context context) {
        return isDefaultDialer(context) ||
                (hasPermission(context, Manifest.permission.READ_VOICEMAIL) &&
                        hasPermission(context, Manifest.permission.WRITE_VOICEMAIL));
    }

    public static boolean hasModifyPhoneStatePermission(Context context) {
        return isDefaultDialer(context) ||
                hasPermission(context, Manifest.permission.MODIFY_PHONE_STATE);
    }

    public static boolean hasReadPhoneStatePermission(Context context) {
        return isDefaultDialer(context) ||
                hasPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean hasCallPhonePermission(Context context) {
        return isDefaultDialer(context) ||
                hasPermission(context, Manifest.permission.CALL_PHONE);
    }

    private static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Compares this app's package name with TelecomManager's default dialer package, where
     * TextUtils.equals also treats two nulls as equal. Because every permission helper calls it,
     * its update of dialerWarningShown runs on each check.
     */
    public static boolean isDefaultDialer(Context context) {
        final boolean isDefaultDialer = TextUtils.equals(context.getPackageName(),
                getTelecomManager(context).getDefaultDialerPackage());

        if (isDefaultDialer) {
            // We are currently the default dialer; reset the warning so that the next time we stop
            // being the default dialer we'll show the warning.
            dialerWarningShown = false;
        } else if (!dialerWarningShown) {
            // We are not currently the default dialer, and the warning hasn't been shown yet, so
            // show it but then flip the flag so it is not shown again.
            Log.w(TAG, "Dialer is not currently set to be default dialer");
            dialerWarningShown = true;
        }
        return isDefaultDialer;
    }

    private static TelecomManager getTelecomManager(Context context) {
        return (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
