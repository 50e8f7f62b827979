package com.soldaren.util;

/**
 * Whether a warm start may skip the splash screen.
 */
public class SplashPolicy {

	/** The splash only carries the splash ad, so it is skipped while that ad is switched off. */
	public static boolean shouldSkipSplash() {
		return !AppConfig.getInstance().getBoolean(AppConfig.splashAdEnable);
	}
}
