package com.soldaren.util;

/**
 * Switches read from the server config.
 */
public class CommonUtils {

	/** Screen ad on, and this install's channel among the screen_ad flavors. */
	public static boolean isScreenAdEnabled() {
		AppConfig cfg = AppConfig.getInstance();
		if (!cfg.getBoolean(AppConfig.screenAdEnable)) {
			return false;
		}
		String channel = PhoneUtil.getChannel();
		for (String flavor : cfg.getString(AppConfig.screenAdFlavor).split("\\|")) {
			if (flavor.equals(channel)) {
				return true;
			}
		}
		return false;
	}
}
