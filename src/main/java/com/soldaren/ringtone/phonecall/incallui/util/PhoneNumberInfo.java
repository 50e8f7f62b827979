/*
 * Static helpers that read telephony values, the voicemail alpha tag and a country code, from the
 * system TelephonyManager, looking the service up from the given context on each call.
 */
package com.soldaren.ringtone.phonecall.incallui.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

public class PhoneNumberInfo {
    private static final String TAG = "x";

    /**
     * Returns true for any context; the argument is never read.
     */
    public static boolean isAvailable(Context context) {
        return true;
    }

    public static String getVoicemailAlphaTag(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String alphaTag;

        alphaTag = tm.getVoiceMailAlphaTag();
        return alphaTag;
    }

    public static String getCountryIso(Context context, Locale defaultLocale) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The network ISO is upper-cased, so "de" becomes "DE"; when it is empty, the country of
        // defaultLocale is used instead and a warning is logged.
        String countryIso = tm.getNetworkCountryIso().toUpperCase();
        if (TextUtils.isEmpty(countryIso)) {
            countryIso = defaultLocale.getCountry();
            Log.w(TAG, "No CountryDetector; falling back to countryIso based on locale: "
                    + countryIso);
        }

        return countryIso;
    }
}
