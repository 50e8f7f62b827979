package com.soldaren.util.cmcc;

/**
 * Process-wide helper instance, created on first use and dropped by release().
 */
public class DualSimHelper {
	private static DualSimHelper sInstance;

	public static synchronized DualSimHelper getInstance() {
		if (sInstance == null) {
			sInstance = new DualSimHelper();
		}
		return sInstance;
	}

	public void release() {
		synchronized (DualSimHelper.class) {
			sInstance = null;
		}
	}
}
