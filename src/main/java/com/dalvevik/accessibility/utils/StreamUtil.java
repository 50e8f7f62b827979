/*
 * Reads an input stream fully into memory as text or bytes and closes it afterwards. Content that
 * TxtEncryptUtil recognises as encrypted can be decrypted before it becomes text. Failures are
 * logged and turned into "" or null rather than thrown.
 */
package com.dalvevik.accessibility.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

    /**
     * Always closes the stream. Any read failure, including a null stream, returns "" and drops
     * the text already read. All bytes read are decoded together with the platform charset.
     */
    public static String readString(InputStream inputStream) {
        try {
            try {
                byte buf[] = new byte[2048];
                int len;
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                // Reads in 2048-byte chunks until read returns -1.
                while ((len = inputStream.read(buf)) != -1) {
                    buffer.write(buf, 0, len);
                }
                return buffer.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    public static byte[] readBytes(InputStream in) {
        // Returns null on any read failure, including a null stream, whose read throws and is
        // caught; a non-null stream is closed whether or not reading succeeds.
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byte buffer[] = new byte[2048];
            byteArrayOutputStream = new ByteArrayOutputStream();
            int len;
            while ((len = in.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            final byte[] data = byteArrayOutputStream.toByteArray();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static String readDecryptedString(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        // A failed read gives null here, whereas readString gives "" in that case.
        byte describe[] = readBytes(inputStream);
        if (describe == null) {
            return null;
        }
        // Content flagged as encrypted is decrypted first, and a failed decryption gives null;
        // both paths decode with the platform default charset.
        if (TxtEncryptUtil.isEncrypt(describe)) {
            describe = TxtEncryptUtil.decrypt(describe);
            if (describe == null) {
                return null;
            }
            return new String(describe);
        } else {
            return new String(describe);
        }
    }
}
