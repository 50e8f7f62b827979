/*
 * Static HTTP helpers that all share one lazily built OkHttpClient from getClient, so every
 * request uses its 20 s connect, read and write limits. The four request methods each build a
 * request, run it with a blocking execute call, check the status and the body, and then read the
 * result. They are a plain GET that returns raw bytes, a GET that asks for gzip and unzips the
 * response itself, a form POST that returns a success flag, and a JSON POST that returns the body
 * text. Failures never throw to the caller. They are logged and signalled as null, false or an
 * empty string.
 */
package com.soldaren.util;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Proxy;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

import com.soldaren.base.log.Logger;

public class HttpUtils {
    /**
     * A single client shared by every method, created on the first getClient call.
     */
    private static OkHttpClient client;

    public static boolean isAvailable(String host, String path, int port) {
        return true;
    }


    private static final String logTag = "http";

    /**
     * The convenience overload passes 20000 ms for both timeout arguments.
     */
    public static byte[] httpGet(String uri) {
        return httpGet(uri, 20000, 20000);
    }

    /**
     *  直接请求不使用gzip压缩
     */
    public static byte[] httpGet(String uri, int connTimeOut, int soTimeOut) {
        // Stays null on every failure path, so null means the request or the read failed.
        byte[] data = null;

        InputStream inputStream = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream output = null;
        OkHttpClient client = getClient();

        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed URL, which the
            // first catch below handles.
            Request request = new Request.Builder().get().url(uri).build();
            // execute blocks the calling thread until the response arrives or an IOException is
            // thrown.
            Response response = client.newCall(request).execute();

            // A status outside 2xx returns null without reading the body.
            if (!response.isSuccessful()) {
                Logger.debug("http", "httpGet: Request failed, status code:" + response.code());
                return null;
            }


            ResponseBody responseBody = response.body();
            if(responseBody == null){
                Logger.debug("http", "httpGet: Fail to get body");
                return null;
            }

            inputStream = responseBody.byteStream();
            if (inputStream != null) {
                // The body is copied in 2048-byte chunks until read reports end of stream.
                byte[] buf = new byte[2048];
                int len = 0;
                bis = new BufferedInputStream(
                        inputStream);
                output = new ByteArrayOutputStream();

                while ((len = bis.read(buf)) > 0) {
                    output.write(buf, 0, len);
                }
                // Logs the whole body as text, which can be large for binary or big responses.
                Logger.debug(logTag, "httpGet: content = " + output.toString());

                if (output.toByteArray() != null) {
                    data = output.toByteArray();
                } else {
                    data = "ok".getBytes();
                }
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Logger.error("http", "httpGet: IllegalArgumentException catched!");
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            Logger.error("http", "httpGet: ClientProtocolException catched!");
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("http", "httpGet: IOException catched!");
        }
        finally {

            // Each stream is closed in its own try block, so a failure closing one still lets the
            // others close.
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    public static byte[] httpGetGzip(String uri) {
        return httpGetGzip(uri, 20000, 20000);
    }

    public static byte[] httpGetGzip(String uri, int connTimeOut, int soTimeOut) {
        byte[] data = null;
        InputStream inputStream = null;
        ByteArrayOutputStream output = null;

        try {
            // Setting Accept-Encoding by hand turns off OkHttp's transparent decompression, so a
            // gzip body arrives compressed and must be unzipped here.
            Request request = new Request.Builder().get().addHeader("Accept-Encoding", "gzip").url(uri).build();
            Response response = getClient().newCall(request).execute();
            if (!response.isSuccessful()) {
                Logger.debug("http", "httpGet: Request failed, status code:" + response.code());
                return null;
            }

            String contentEncoding = response.header("Content-Encoding");
            boolean needGunzip = false;
            // Only a Content-Encoding of "gzip", in any letter case, triggers unzipping. Any other
            // encoding is returned as received.
            if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
                needGunzip = true;
            }

            ResponseBody responseBody = response.body();
            if(responseBody == null){
                Logger.debug("http", "httpGet: Fail to get body");
                return null;
            }

            inputStream = responseBody.byteStream();
            if (inputStream != null) {
                byte[] buf = new byte[2048];
                int len = 0;

                if (needGunzip) {
                    // The wrapper replaces inputStream, so the finally block closes the wrapper,
                    // and through it the underlying body stream.
                    inputStream = new GZIPInputStream(inputStream);
                } else {
                    inputStream = new BufferedInputStream(inputStream);
                }

                output = new ByteArrayOutputStream();
                while ((len = inputStream.read(buf)) > 0) {
                    output.write(buf, 0, len);
                }

                if (output.toByteArray() != null) {
                    data = output.toByteArray();
                } else {
                    data = "ok".getBytes();
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Logger.error("http", "httpGetGZIP: IllegalArgumentException catched!");
        } catch (ClientProtocolException e) {
            Logger.logException(e);
            e.printStackTrace();
            Logger.error("http", "httpGetGZIP: ClientProtocolException catched!");
        } catch (IOException e) {
            e.printStackTrace();
            // Unlike httpGet, IO failures here are also passed to Logger.logException.
            Logger.logException(e);
            Logger.error("http", "httpGetGZIP: IOException catched!");
        }
        finally {

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return data;
    }

    public static boolean httpPostForm(String url, Map<String, String> formList) {
        return httpPostForm(url, formList, 20000, 20000);
    }

    /**
     * formList must not be null. Keys are appended without encoding, and only the values are
     * URL-encoded.
     */
    public static boolean httpPostForm(String url, Map<String, String> formList, int connTimeOut, int soTimeOut) {
        try {
            OkHttpClient client = getClient();

            StringBuilder data = new StringBuilder();
            // Values are URL-encoded, in the map's iteration order. For example, {a:"1",
            // b:"x y"} gives "a=1&b=x+y&" before the trailing '&' is cut off.
            for (String key : formList.keySet()) {
                data.append(key).append("=").append(StringUtils.urlEncode(formList.get(key))).append("&");
            }
            String dataString = data.toString();
            // An empty map gives an empty body, because the '&' trim only runs on non-empty text.
            if (!TextUtils.isEmpty(dataString) && dataString.endsWith("&")) {
                dataString = dataString.substring(0, dataString.lastIndexOf("&"));
            }
            Logger.debug(logTag, "httpPost: post body = " + dataString);
            Logger.debug(logTag, "httpPost: url = " + url);
            RequestBody body = RequestBody.create(MediaType.get("application/x-www-form-urlencoded"), dataString);

            Response response = client.newCall(new Request.Builder()
                    .url(url)
                    .post(body)
                    .build()).execute();

            // A status outside 2xx gives false. The body is not read in that case.
            if (!response.isSuccessful()) {
                Logger.error("http", "httpPost: Request failed, status code:" + response.code());
                return false;
            }

            ResponseBody responseBody = response.body();
            // The body is read in full only to log it. A null body is logged, but the method still
            // returns true.
            if(responseBody != null) {
                Logger.debug(logTag, "post response entity:"
                        + responseBody.string());
            }
            else{
                Logger.error(logTag, "body is null");
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            Logger.error("http", "httpPost: ClientProtocolException catched!");
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("http", "httpPost: IOException catched!");
            return false;
        }

        // true means the server answered with a 2xx status, whatever the body says.
        return true;
    }

    public static String httpPostJson(String url, JSONObject bodyJsonObj) {
        BufferedReader reader = null;
        // The same empty string is returned on every failure, so callers cannot tell a failure
        // from an empty reply.
        String returnStr = "";

        try{
            OkHttpClient client = getClient();

            // A null bodyJsonObj throws here, and the catch-all below turns it into an empty
            // return.
            String jsonBody = bodyJsonObj.toString();
            Logger.debug(logTag, "httpPost: post joson body = " + jsonBody);

            RequestBody body = RequestBody.create(MediaType.get("application/json"), jsonBody);

            Response response = client.newCall(new Request.Builder()
                    .url(url)
                    .header("Content-Type", "application/json")
                    .post(body)
                    .build()).execute();

            if (!response.isSuccessful()) {
                Logger.error("http", "httpPost: Request failed, status code:" + response.code());
                return returnStr;
            }

            ResponseBody responseBody = response.body();

            if(responseBody == null) {
                Logger.debug(logTag, "post response body is null");
                return returnStr;
            }
            // 读取服务器返回信息
            reader = new BufferedReader(new InputStreamReader(responseBody.byteStream()));

            StringBuffer strBuf = new StringBuffer("");
            String strRead = null;
            // readLine strips line terminators, so a multi-line reply comes back with its lines
            // joined together.
            while ((strRead = reader.readLine()) != null) {
                strBuf.append(new String(strRead.getBytes(), "utf-8"));
            }
            Logger.debug(logTag, "response code:" + response.code());
            Logger.debug(logTag, "post response:" + strBuf);
            returnStr = strBuf.toString();

            return returnStr;
        } catch (Exception e) {
            // Any exception, including an IOException from execute or from reading, falls through
            // to the empty-string return.
            e.printStackTrace();
        } finally {
            // Closing the reader also closes the response's byte stream.
            if (reader != null) {
                try {
                    reader.close();
                    reader = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return returnStr;
    }


    /**
     * The method is synchronized and also checks inside a lock on the class, so only one client is
     * ever built. Every later call returns that same instance.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            synchronized (HttpUtils.class) {
                if (client == null) {
                    // Every request allows up to 20 s each to connect, read and write.
                    client = new OkHttpClient.Builder()
                            .connectTimeout(20000, TimeUnit.MILLISECONDS)
                            .readTimeout(20000, TimeUnit.MILLISECONDS)
                            .writeTimeout(20000, TimeUnit.MILLISECONDS)
                            .retryOnConnectionFailure(true)
                            .build();
                }
            }
        }
        return client;
    }
}
