package com.soldaren.util;

import com.soldaren.mod.ad.sdk.TtAdManager;
import com.soldaren.ringtone.RingDDApp;

/**
 * Start-up of the third-party SDKs, split by the privacy agreement.
 */
public class SdkInitializer {
	// Set by WelcomeActivity once the user accepts the privacy policy.
	private static final String PREF_FIRST_START = "ringtone_melnodex_first_start_app";

	public static boolean isFirstStart() {
		return PrefsUtils.getInt(RingDDApp.getContext(), PREF_FIRST_START, 0) == 0;
	}

	/** What runs before the privacy policy is accepted. */
	public static void init() {
	}

	/** SDKs that may start only after the privacy policy is accepted. */
	public static void initSdks() {
		TtAdManager.getInstance().init();
		MiPushHelper.initialize();
	}
}
