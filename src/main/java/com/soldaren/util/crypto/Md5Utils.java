package com.soldaren.util.crypto;

import android.util.Base64;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex or Base64.
 */
public class Md5Utils {

	public static String md5Hex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : digest().digest(data)) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** Hex MD5 of the text's UTF-8 bytes. */
	public static String md5OfText(String text) {
		try {
			return md5Hex((text == null ? "" : text).getBytes("UTF-8"));
		} catch (IOException e) {
			return "";
		}
	}

	/** Base64 MD5 of the file's content, or "" when it can't be read. */
	public static String base64Md5OfFile(String path) {
		MessageDigest md = digest();
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
			return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
		} catch (IOException e) {
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	private static MessageDigest digest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
