/*
 * Byte-level wrappers around a native library that detects, encrypts and decrypts text content.
 * The library is loaded in the static initializer on first use of the class, so a load failure
 * surfaces at that first use. File variants read the whole file with readFileBytes before calling
 * the native routine. String variants convert with the platform default charset.
 */
package com.dalvevik.accessibility.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Description TXT加解密的封装
 */

public class TxtEncryptUtil {

    static {
        System.loadLibrary("TXTEncrypt");
    }

    public static byte[] encryptFile(String path) {
        return encryptFile(new File(path));
    }

    public static byte[] encryptFile(File file) {
        byte[] content = readFileBytes(file);
        return encrypt(content);
    }

    public static byte[] encryptString(String str) {
        // A null string returns null without calling the native routine.
        if (str == null) {
            return null;
        }
        return encrypt(str.getBytes());
    }

    public static byte[] decryptFile(String path) {
        return decryptFile(new File(path));
    }

    public static byte[] decryptFile(File file) {
        byte[] content = readFileBytes(file);
        return decrypt(content);
    }

    public static byte[] decryptString(String str) {
        if (str == null) {
            return null;
        }
        return decrypt(str.getBytes());
    }

    public static byte[] readFileBytes(File file) {
        byte[] result = null;
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        int len = 0;
        try {
            fis = new FileInputStream(file);
            bos = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1. On any exception the result stays
            // null, and encryptFile and decryptFile pass that null on to the native call.
            while ((len = fis.read(bytes)) != -1) {
                bos.write(bytes, 0, len);
            }
            bos.flush();
            result = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    public static native boolean isEncrypt(byte[] source);

    public static native byte[] encrypt(byte[] source);

    public static native byte[] decrypt(byte[] source);

}
