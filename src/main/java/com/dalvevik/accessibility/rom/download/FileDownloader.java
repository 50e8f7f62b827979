/*
 * Fetches the given URL with HTTP GET and writes the body to cm_cn_permission.json in the
 * permission SDK directory, the file RomInfoParser reads before its bundled asset. It returns true
 * only for a 200 response whose body was fully copied and flushed. For a non-200 response it
 * returns false before the output stream is opened, so an existing file is left intact. If an
 * exception occurs after the file was opened, the file is deleted.
 */
package com.dalvevik.accessibility.rom.download;

import com.dalvevik.accessibility.utils.PermissionSdkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {

    public static boolean downloadFile(String link) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        java.io.File file = new File(PermissionSdkUtil.getPermissionSdkDir() + File.separator + "cm_cn_permission.json");
        try {
            connection = (HttpURLConnection) new URL(link).openConnection();
            connection.setRequestMethod("GET");
            // A 10-second limit applies to both connecting and reading; a timeout surfaces as an
            // exception and the method returns false.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            // Checked before the FileOutputStream is created, because creating it truncates the
            // existing file.
            if (connection.getResponseCode() != 200) {
                if (connection != null) {
                    connection.disconnect();
                }
                return false;
            }
            inputStream = connection.getInputStream();
            outputStream = new FileOutputStream(file);
            // Copies in 1 KB chunks; read returns -1 at end of stream.
            byte[] buf = new byte[1024];
            while (true) {
                int read = inputStream.read(buf);
                if (read == -1) {
                    break;
                }
                outputStream.write(buf, 0, read);
            }
            outputStream.flush();
            if (connection != null) {
                connection.disconnect();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                outputStream.close();
                // A failure to close still reports success because the data was already written
                // and flushed.
                return true;
            } catch (IOException e2) {
                e2.printStackTrace();
                return true;
            }
        } catch (Exception e3) {
            e3.printStackTrace();
            if (connection != null) {
                connection.disconnect();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e22) {
                    e22.printStackTrace();
                }
            }
            if (outputStream != null) {
                // Opening the stream emptied the file; a partial one would be parsed instead of
                // the bundled asset.
                file.delete();
                try {
                    outputStream.close();
                    return false;
                } catch (IOException e222) {
                    e222.printStackTrace();
                    return false;
                }
            } else {
                return false;
            }
        } catch (Throwable th) {
            if (connection != null) {
                connection.disconnect();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2222) {
                    e2222.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e22222) {
                    e22222.printStackTrace();
                }
            }
            throw th;
        }
    }
}
