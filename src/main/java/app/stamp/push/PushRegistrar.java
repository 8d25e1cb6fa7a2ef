/*
 * Registers the Firebase token with the push API and sets up the notification channel.
 * registerPushToken does nothing unless AppPrefs already holds a token. Otherwise it posts a JSON
 * registration on a new thread and saves the current token when a reply stream is read. It then
 * parses the reply header, and only if isSuccessful is true does it call ServerUtil.registerToken
 * with the app code and uid. The raw reply always goes to the caller's callback at the end, from
 * the worker thread.
 */
package app.stamp.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import app.prefs.AppPrefs;
import app.stamp.AppConfig;

import com.google.firebase.iid.FirebaseInstanceId;
import com.waldget.stamp.util.ServerUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PushRegistrar {
    /**
     * Cleared at the start of each registration.
     */
    public static HashMap<String, Object> tokenCache = new HashMap<String, Object>();

    public static String readStreamToString(InputStream in) {

        StringBuffer result = new StringBuffer();

        // Each chunk is turned into a String on its own, using the default charset, and then
        // appended.
        byte[] buffer = new byte[1024 * 4]; // Adjust if you want
        int bytesRead;
        try {
            while ((bytesRead = in.read(buffer)) != -1) {
                result.append(new String(buffer, 0, bytesRead));
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Any read error discards what was already read and yields "fail".
            return "fail";
        }
        return result.toString();
    }

    public static void createPushChannel(Context context) {
        Log.d("test", "createPushChannel");
        // Notification channels exist only from API 26, so older versions skip this whole block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A channel is created only when none with this id exists, so the settings below never
            // change an existing channel.
            if(notificationManager.getNotificationChannel("Channel_ID") == null){
                NotificationChannel notificationChannel = new NotificationChannel("Channel_ID", "Channel",
                        NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.BLACK);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationChannel.enableVibration(true);//진동 설정
                notificationChannel.setVibrationPattern(new long[]{100, 200, 100, 200});//진동패턴 설정
                // This second call overrides the PUBLIC setting above, so the channel is created
                // with private lock-screen visibility.
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    public static void registerPushToken(Context context, final ServerUtil.ResultInterface callback, final String uid) throws IOException {
        String appToken = AppPrefs.getToken(context);
        if (appToken == null || appToken.isEmpty()) {
            return;
        }

        tokenCache.clear();

        // The network work runs on a new thread, so this method returns before registration
        // finishes.
        new Thread(new Runnable() {
            public void run() {
                HttpURLConnection con = null;
                InputStream is = null;
                String output = "";
                try {
                    con = (HttpURLConnection) ( new URL(AppConfig.pushServerUrl + "/push/v2.0/appkeys/YOUR_APP_KEY/tokens")).openConnection();

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.accumulate("token", FirebaseInstanceId.getInstance().getToken());
                    jsonObject.accumulate("isNotificationAgreement", true);
                    jsonObject.accumulate("isAdAgreement", false);
                    jsonObject.accumulate("isNightAdAgreement", false);
                    jsonObject.accumulate("pushType", "GCM");
                    jsonObject.accumulate("timezoneId", "Asia/Seoul");
                    jsonObject.accumulate("uid", uid);
                    jsonObject.accumulate("country", "KR");
                    jsonObject.accumulate("language", "ko");

                    String jsonData = jsonObject.toString();
                    con.setRequestProperty("charset", "UTF-8");
                    con.setRequestProperty("Content-Type", "application/json");
                    // Enabling output makes HttpURLConnection send the body as a POST.
                    con.setDoOutput(true);
                    con.setDoInput(true);
                    OutputStream os = con.getOutputStream();
                    os.write(jsonData.getBytes("euc-kr"));
                    os.flush();
                    try {
                        // read the response
                        is = con.getInputStream();
                        if (is != null) {
                            output = readStreamToString(is);
                            // The saved token is read again from FirebaseInstanceId, not the value
                            // found in AppPrefs at the start.
                            AppPrefs.saveToken(context, FirebaseInstanceId.getInstance().getToken());
                        } else {
                            output = "Did not work!";
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        con.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // If the request failed, output is empty or "fail". Either one throws
                    // JSONException here and skips the server registration.
                    JSONObject jsonObject = new JSONObject(output);
                    String header = jsonObject.getString("header");
                    // getString returns the nested header object as JSON text, which is parsed
                    // again to read isSuccessful.
                    JSONObject jHeader = new JSONObject(header);
                    if (jHeader.getBoolean("isSuccessful")) {
                        ServerUtil.registerToken(new ServerUtil.ResultInterface() {
                            @Override
                            public void callbackResult(String result) {
                                Log.d("test", "token result : " + result);
                            }
                        }, AppConfig.appCode, uid);
                    } else {
                        Log.d("test", "token register error");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after every path above and receives "", "fail", "Did not work!" or the
                // reply body.
                callback.callbackResult(output);
            }
        }).start();
    }
}
