package com.soldaren.util;

import com.soldaren.base.log.Logger;

/**
 * Loads a native library by name; reports false when the library is not present.
 */
public class NativeLibLoader {
	private static final String TAG = "NativeLibLoader";

	public static boolean load(String libName) {
		try {
			System.loadLibrary(libName);
			return true;
		} catch (Throwable e) {
			Logger.error(TAG, "load lib" + libName + " failed: " + e.getMessage());
			return false;
		}
	}
}
