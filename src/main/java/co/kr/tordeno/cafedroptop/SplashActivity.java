/*
 * Shows the splash screen while app settings are fetched, then chooses the next screen. onCreate
 * starts the settings request on a worker thread, reads the user id, registers the push token, and
 * starts location where permission allows. A reply with result "200" is saved, and after a minimum
 * splash time proceedNext runs; on other replies or failures it runs only if earlier settings
 * exist. proceedNext sends a user to FirstActivity after a version change or when there is no id
 * and the login type is "0"; otherwise startMainFlow either opens MainActivity directly or runs
 * the store check, which reads this activity's gpsInfo.
 */
package co.kr.tordeno.cafedroptop;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.stamp.AppConfig;
import app.stamp.push.PushRegistrar;
import app.prefs.AppPrefs;

import co.kr.tordeno.cafedroptop.util.GpsInfo;

import com.waldget.stamp.WaldNDK;
import com.waldget.stamp.util.ServerUtil;

import d.b.e.f.d_2;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    /**
     * Set in onCreate before the request starts. It measures how long the settings request takes
     * and anchors the minimum splash time.
     */
    public long startTime;
    public String userId;
    public GpsInfo gpsInfo = null;

    public void requestAppInfo()
    {
        Log.e("test", "getAppinfo" + startTime);
        // The network call runs on its own thread. Its callback may also arrive off the UI thread,
        // which is why every path to proceedNext is moved onto the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ServerUtil.getAppInfo(new ServerUtil.ResultInterface() {
                            @Override
                            public void callbackResult(String result) {
                                result = result.trim();
                                Log.e("test", "result app info : " + result);

                                JSONObject appInfo = null;

                                try {
                                    appInfo = new JSONObject(result);

                                    // On any result other than "200", or on a JSON error, the
                                    // app goes on with the settings that an earlier start saved.
                                    if (appInfo.getString("result").equalsIgnoreCase("200")) {
                                        // The whole reply string is stored, not only selected
                                        // fields.
                                        AppPrefs.saveSettings(getApplicationContext(), result);

                                        Log.e("test", "getAppinfo end : " + (System.currentTimeMillis() - startTime));

                                        // Keep the splash visible for at least 800 ms in total
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                SplashActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The delay is what remains of 800 ms since
                                                        // startTime. For example, a reply after 300 ms waits
                                                        // another 500 ms. If more than 800 ms have already
                                                        // passed, the delay is negative and proceedNext runs
                                                        // as soon as the looper gets to it. A Handler
                                                        // created with no argument on the UI thread uses the
                                                        // main looper.
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                proceedNext();
                                                            }
                                                        }, 800 - (System.currentTimeMillis() - startTime));
                                                    }
                                                });
                                            }
                                        }).start();
                                    } else {
                                        proceedWithSavedSettings();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    proceedWithSavedSettings();
                                }
                            }
                        }, AppConfig.appCode, "kokonut");
                } catch (IOException e) {
                    e.printStackTrace();
                    proceedWithSavedSettings();
                }
            }
        }).start();

        // Logged right after the thread starts, before any reply arrives.
        Log.e("test", "getAppinfo end");
    }

    /**
     * Goes on when the settings can't be loaded, but only with settings saved by an earlier start;
     * without them the splash screen stays up.
     */
    public final void proceedWithSavedSettings() {
        // A saved login type is taken as the sign that an earlier start stored settings.
        // proceedNext is posted to the UI thread because this is called from the network thread.
        if (AppPrefs.getValue(this, AppPrefs.LOGIN_TYPE) != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    proceedNext();
                }
            });
        }
    }

    public String getSignatureHash(Context context) {
        PackageInfo packageInfo = d_2.f(context, PackageManager.GET_SIGNATURES);
        if (packageInfo == null)
            return null;

        android.content.pm.Signature[] signatures = packageInfo.signatures;
        // Returns the Base64 digest, without line breaks, of the first signature whose digest can
        // be computed. Returns null if no package info is found or no digest can be made.
        for (android.content.pm.Signature signature : signatures) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException e) {
                Log.w("test", "Unable to get MessageDigest. signature=" + signature, e);
            }
        }
        return null;
    }

    public final void startMainFlow() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // Without location permission, the store check is skipped and MainActivity opens with
            // the launching intent's extras. The store check would need the coordinates.
            if(checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);

                Bundle bundle = getIntent().getExtras();

                if (bundle != null) {
                    intent.putExtras(bundle);
                }

                startActivity(intent);

                finish();
                return;
            }else {
                // The store check does network work, so it runs on a worker thread. Its callback
                // later opens MainActivity, with or without a brand, and closes this activity.
                new Thread(new MStoreCheckRunnable(SplashActivity.this)).start();
            }
        }else{
            new Thread(new MStoreCheckRunnable(SplashActivity.this)).start();
        }

    }

    public final void proceedNext() {
        String loginType = AppPrefs.getValue(this, AppPrefs.LOGIN_TYPE);

        // && binds tighter than ||, so a version change alone is enough. Otherwise both an empty
        // or null userId and a login type of "0" are needed. For example, userId "" with login
        // type "0" leads to FirstActivity, while userId "" with login type "1" continues to
        // startMainFlow.
        if(AppPrefs.isFirstChangeVersion(this) || (userId == null || userId.equalsIgnoreCase("")) && loginType.equalsIgnoreCase("0")) {
            AppPrefs.clearUserInfo(this);
            // Cleared right away, so the next start no longer counts as the first after a version
            // change.
            AppPrefs.setFirstChangeVersion(this, false);
            startActivity(new Intent(SplashActivity.this, FirstActivity.class));
            finish();
        }else{
            startMainFlow();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Configured with the server URL, web UI folder and API base path before any request is
        // made.
        WaldNDK waldNdk = new WaldNDK();
        waldNdk.setTitleUrl(AppConfig.serverUrl);
        waldNdk.setFolderName(AppConfig.webUiPathSegment);
        waldNdk.setVersion(AppConfig.apiBasePath);

        startTime = System.currentTimeMillis();

        // Started before userId is read, but proceedNext only runs from the reply, which comes on
        // another thread.
        requestAppInfo();

        userId = AppPrefs.getUserId(this);

        try {
            // A failed token registration is only logged, and startup continues.
            PushRegistrar.registerPushToken(this, new ServerUtil.ResultInterface() {
                @Override
                public void callbackResult(String result) {
                    Log.d("test", "token result : " + result);
                }
            }, userId);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // From Lollipop on, the status and navigation bars take the splash background color.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.splash_back));
            window.setNavigationBarColor(getResources().getColor(R.color.splash_back));
        }
        // Location starts only where permission allows, so gpsInfo can be read later by the store
        // check in startMainFlow.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (gpsInfo == null) {
                    gpsInfo = new GpsInfo(this);
                    gpsInfo.getLocation();
                }else{
                    gpsInfo.getLocation();
                }
            }
        }else{
            if (gpsInfo == null) {
                gpsInfo = new GpsInfo(this);
                gpsInfo.getLocation();
            }else{
                gpsInfo.getLocation();
            }
        }

        // Logs the signing certificate hash computed by getSignatureHash; the value may be null.
        Log.d("test", "hash key : " + getSignatureHash(getApplicationContext()));
    }
}
