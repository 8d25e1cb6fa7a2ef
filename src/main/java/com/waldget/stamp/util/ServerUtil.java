/*
 * Sends the app's API calls to the server and hands each raw response body to a callback. The
 * public calls build URLs from WaldNDK's shared server address and API version, encode their
 * parameters and go through request, which does a GET or a form POST on the calling thread and
 * returns the body as text. getAppInfo and getIsMStore pass IOException on to their caller, while
 * registerToken posts the messaging token and keeps its failure to itself.
 */
package com.waldget.stamp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.iid.FirebaseInstanceId;
import com.waldget.stamp.WaldNDK;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the app server's API. Each call is synchronous, so callers run it on a worker thread,
 * and hands the response body to the callback.
 */
public class ServerUtil {
    public interface ResultInterface {
        void callbackResult(String result);
    }

    public static void getAppInfo(ResultInterface callback, String appCode, String appKey) throws IOException {
        callback.callbackResult(request(WaldNDK.titleUrl + WaldNDK.version + "/app_info?app_code="
                + encode(appCode) + "&app_key=" + encode(appKey), null));
    }

    public static void getIsMStore(ResultInterface callback, String serverUrl, double lon, double lat) throws IOException {
        // The coordinates go in as Java's double text without encoding, for example
        // lon=127.0276&lat=37.4979.
        callback.callbackResult(request(serverUrl + WaldNDK.version + "/mstore?lon=" + lon + "&lat=" + lat, null));
    }

    /** Its caller catches no IOException, so a failed call is only printed. */
    public static void registerToken(ResultInterface callback, String appCode, String uid) {
        try {
            // A body makes request POST it as a form; a null token is sent as an empty value.
            callback.callbackResult(request(WaldNDK.titleUrl + WaldNDK.version + "/token", "app_code=" + encode(appCode)
                    + "&uid=" + encode(uid) + "&token=" + encode(FirebaseInstanceId.getInstance().getToken())));
        } catch (IOException e) {
            // On failure the callback is not called at all.
            e.printStackTrace();
        }
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A missing value is sent empty. */
    private static String encode(String value) throws IOException {
        // Spaces become + and non-ASCII text becomes UTF-8 percent escapes.
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    /** GET, or a form POST when there is a body. */
    private static String request(String url, String formBody) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (formBody != null) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = con.getOutputStream();
                os.write(formBody.getBytes("UTF-8"));
                os.close();
            }
            // Codes of 400 and above read the error stream, so the callback gets error bodies as
            // text instead of an exception; a null error stream leaves the body empty.
            InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies up to 4096 bytes at a time until the stream ends.
            for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            // The finally block releases the connection whether reading succeeded or threw.
            con.disconnect();
        }
    }
}
