/*
 * Wraps native string encryption and decryption. The static block loads the native library once
 * and records whether it loaded, and callers can check that through isUrlEncodeLoaded.
 */
package com.soldaren.util;

import com.soldaren.base.log.Logger;

/**
 * 封装本地JNI，将加解密算法封装到native中
 */
public class NativeDES {
	private static String tag = "NativeDES";
	private static boolean urlEncodeLoaded = false;

	static {
		urlEncodeLoaded = NativeLibLoader.load("url_encode");
		Logger.log(tag, "load url_encode lib, res:" + urlEncodeLoaded);
	}

	public static boolean isUrlEncodeLoaded() {
		return urlEncodeLoaded;
	}

    /**
     * 根据输入字符串进行加密
     */
    public native String Encrypt(String rStr);

    /**
     * 根据字节数组进行加密
     */
	public native String EncryptByteArray(byte[] encryptArr);

    /**
     * 根据输入字符串进行解密
     */
	public native String Decrypt(String rStr);

}
