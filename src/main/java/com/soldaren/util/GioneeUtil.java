package com.soldaren.util;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.soldaren.ringtone.RingDDApp;

/**
 * Gionee phones: detection, dual SIM, and ringtone setting by RingtoneSetter type flags.
 */
public class GioneeUtil {

	public static boolean isGionee() {
		String m = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase(java.util.Locale.US);
		return m.contains("gionee") || m.contains("amigo");
	}

	public static boolean isDualSim() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		}
		TelephonyManager tm = (TelephonyManager) RingDDApp.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getPhoneCount() > 1;
	}

	/** Sets uri for every type flag (RingtoneSetter.TYPE_*) in setType. */
	public static void setRingTone(Context context, Uri uri, int setType) {
		if ((setType & RingtoneSetter.TYPE_INCOMING_CALL) != 0) {
			RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
		}
		if ((setType & RingtoneSetter.TYPE_MESSAGE) != 0) {
			RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
		}
		if ((setType & RingtoneSetter.TYPE_ALARM) != 0) {
			RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);
		}
	}
}
