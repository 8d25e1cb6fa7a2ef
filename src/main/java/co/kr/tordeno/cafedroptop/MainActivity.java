/*
 * Hosts the app's main web page and a slide-in side-menu page in two WebViews, and answers the
 * pages' callbacks by opening other screens, showing dialogs and pushing results back into the
 * main page as javascript: URLs. Many of the screens it opens are started for a result, and
 * onActivityResult turns each returned result into a reload, a new URL or a JavaScript call.
 * Instances stack: openStoreUrl can start another MainActivity, and finish() turns needsRefresh,
 * returnResult and resultUrl into a result code, so the parent can reload, load a URL or pass a
 * redirect further up. Shake detection and location lookups run from onResume until onPause, which
 * also restores any boosted brightness.
 */
package co.kr.tordeno.cafedroptop;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Lifecycle;

import app.stamp.AppConfig;
import app.stamp.ui.ContentMainBinding;
import app.stamp.kakao.KakaoSessionCallback;
import app.stamp.push.PushRegistrar;
import app.prefs.AppPrefs;
import app.prefs.FileUtil;
import app.prefs.PaymentHelper;
import app.prefs.ShakeDetector;

import co.kr.tordeno.cafedroptop.push.MessagingService;
import co.kr.tordeno.cafedroptop.util.GpsInfo;

import com.kakao.usermgmt.LoginButton;
import com.waldget.stamp.WaldNDK;
import com.waldget.stamp.util.ServerUtil;

import d.b.a.p;
import d.b.d.f;
import d.b.d.j.c.c_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 메인화면 Activity
 */
public class MainActivity extends AppCompatActivity implements WaldWebView.WebCallback, MessagingService.ForegroundListener {
    /**
     * User id read from preferences in onCreate, with a fixed fallback when none is stored, and
     * replaced when a GET_UID_CODE result arrives; it goes into each page URL built through
     * waldNdk here.
     */
    public String pid;

    /**
     * Its get...URL results are loaded as page URLs; onCreate sets its server, folder and version
     * before the first URL is built, so use it only after onCreate.
     */
    public WaldNDK waldNdk = new WaldNDK();
    /**
     * Stays null until a location lookup is allowed: on API 23+ it is created only once coarse
     * location is granted, and on older APIs it is created straight away, which is why many paths
     * check it for null.
     */
    public GpsInfo gpsInfo = null;
    /**
     * Main-looper handler created in onCreate, used to post navigation and screen switches onto
     * the UI thread.
     */
    public Handler handler;
    /**
     * Non-null only while the update dialog is built and showing; checkForUpdate skips when it is
     * set, so onResume does not stack a second dialog.
     */
    public AlertDialog.Builder dialogBuilder = null;

    /**
     * Window brightness captured in onCreate before anything changes it; -1 is
     * WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, meaning the system setting applies, and
     * this value is put back when boosting ends or the activity pauses.
     */
    public float backLightValue = -1;
    /**
     * These three fields decide the result finish() hands to the parent: returnResult wins and
     * sends RESULT_REDIRECT with resultUrl; otherwise needsRefresh picks RESULT_OK, with resultUrl
     * when it is set, over RESULT_CANCELED.
     */
    public boolean needsRefresh = false;
    public String resultUrl = null;
    public boolean returnResult = false;
    /**
     * True while setBrightness has forced full brightness; the next setBrightness call or onPause
     * puts the screen back to backLightValue.
     */
    public boolean brightnessBoosted = false;
    /**
     * Request codes matched in onActivityResult; SEARCH_STORE_CODE and WEB_LINK_CODE also accept
     * RESULT_REDIRECT and RESULT_ADDRESS from the child screens, not just RESULT_OK.
     */
    public static int GET_UID_CODE = 101, SET_ADDRESS_CODE = 103, SEARCH_STORE_CODE = 104, WEB_LINK_CODE = 105;

    /**
     * Extras keys shared with child screens; APP_VER_CODE is the installed version that
     * checkForUpdate compares with the version stored under AppPrefs.ANDROID_VERSION.
     */
    public static String GET_UID_KEY = "get_uid", RESULT_URL_KEY = "key_url", SEARCH_STORE_KEY = "key_store_id", APP_VER_CODE = "1.1.6";
    /**
     * Extra holding the start URL, written by putMainUrl and read in onCreate; when it is absent a
     * default main page URL is built.
     */
    private static String KEY_URL = "main_url";
    public static String BRAND_KEY = "brand";

    public ContentMainBinding binding;
    public ShakeDetector shakeSensor;
    public Vibrator vibrator;
    public ProgressBar progressBar;

    /**
     * Set by the page through setStoreId and appended as store_id to side-menu links in
     * clickSideMenu; null means no store_id is added.
     */
    public String storeSearchId = null;

    public static void putMainUrl(Intent intent, String url) {
         intent.putExtra(KEY_URL, url);
    }

    public interface AnimationEndCallback {
        void onEnd();
    }

    /**
     * The static pass-throughs below let anonymous classes and UrlNavigationRunnable reach this
     * instance's fields and methods; every setter among them returns the value it stored.
     */
    public static void onShakeDetected(MainActivity act) {
        act.startBarcodeShake();
    }
    public static ContentMainBinding getBinding(MainActivity act) {
         return act.binding;
    }
    public static boolean setNeedsRefresh(MainActivity act, boolean refresh) {
        act.needsRefresh = refresh;
        return refresh;
    }
    public static void startKakaoScopes(MainActivity act, c_2 userAccount) {
        act.requestKakaoScopes(userAccount);
    }
    public static boolean setReturnResult(MainActivity act, boolean result ){
        act.returnResult = result;
        return  result;
    }
    public static String setResultUrl(MainActivity act, String resultUrl) {
        act.resultUrl = resultUrl;
        return resultUrl;
    }
    public static ProgressBar getProgressBar(MainActivity act) {
        return act.progressBar;
    }
    public static AlertDialog.Builder getDialogBuilder(MainActivity act) {
        return act.dialogBuilder;
    }
    public  static AlertDialog.Builder setDialogBuilder(MainActivity act, AlertDialog.Builder builder) {
        act.dialogBuilder = builder;
        return builder;
    }
    public static Handler getHandler(MainActivity act) {
        return act.handler;
    }
    public static GpsInfo getGpsInfo(MainActivity act) {
        return act.gpsInfo;
    }
    public static void showSideMenuFrom(MainActivity act, AnimationEndCallback animationEndCallback) {
        act.showSideMenu(animationEndCallback);
    }
    public static void hideSideMenuFrom(MainActivity act, AnimationEndCallback callback) {
        act.hideSideMenu(callback);
    }
    public static String getStoreId(MainActivity act) {
        return act.storeSearchId;
    }
    public static boolean isBrightnessBoosted(MainActivity act) {
        return act.brightnessBoosted;
    }
    public static boolean setBrightnessBoosted(MainActivity act, boolean enabled) {
        act.brightnessBoosted = enabled;
        return enabled;
    }

    @Override
    public void setStoreId(String storeId) {
        this.storeSearchId = storeId;
    }

    /**
     * 뒤로가기 버튼 이벤트 처리(메인화면에서 사이드메뉴가 열려있을 경우 사이드메뉴 숨기기, 아니면 종료 확인)
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts only on the release of Back while the main WebView shows one of the three main
        // pages on AppConfig.serverUrl; on any other page the event goes to super, so the default
        // Back handling runs and finish() reports the result fields.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && (binding.mainWebView.getUrl().contains("webui_m/main.php") || binding.mainWebView.getUrl().contains("webui_m/main2.php") || binding.mainWebView.getUrl().contains("main_droptop_m"))
                && binding.mainWebView.getUrl().contains(AppConfig.serverUrl)) {
            // An open side menu is closed first, so Back never asks to exit while the menu covers
            // the page.
            if (binding.sideMenuLayout.getVisibility() == View.VISIBLE) {
                hideSideMenu(null);
            } else {
                confirmExit();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 앱 종료 시 확인창 띄우기
     */
    public final void confirmExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage("종료하시겠습니까?");
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Goes through this class's finish(), so the result fields are still reported to a
                // parent screen.
                finish();
            }
        });

        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The new thread only posts back to the UI thread, because WebView calls must run there; this
     * lets the method be called from any thread, and the page's withdraw() JavaScript function is
     * then run in the main WebView.
     */
    public void withdrawWebSession() {
        Thread thread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                binding.mainWebView.loadUrl("javascript:withdraw()");
                            }
                        });
                    }
                }
        );
        thread.start();
    }

    @Override
    public void kakaoLink() {
        // On success the listener hands the result's account object to requestKakaoScopes; a
        // failure is only logged.
        KakaoSessionCallback kakaoCallback = new KakaoSessionCallback();
        kakaoCallback.setListener(new KakaoSessionCallback.SessionCallbackListener() {
            @Override
            public void onSuccess(d.b.d.j.a_2 result) {
                MainActivity.startKakaoScopes(MainActivity.this, result.m());
            }

            @Override
            public void onFailure(d.b.e.e.a_2 error) {
                Log.d("test", "loginFailKaKao");

            }

        });

        p.w().t();
        p.w().r(kakaoCallback);
        // Login starts through a programmatic click on a LoginButton that is attached invisibly to
        // the first child of the content view and detached straight after the click.
        final FrameLayout loginButton = new LoginButton(MainActivity.this);
        ViewGroup rootLayout = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        rootLayout.addView(loginButton);
        loginButton.setVisibility(View.INVISIBLE);
        loginButton.callOnClick();
        rootLayout.removeView(loginButton);
    }

    /**
     * Reached from unlinkMember's j() callback: the OK button repeats the hidden-LoginButton
     * login, and a successful login calls unlinkMember("kakao") again, so the unlink restarts from
     * the beginning. There is no negative button, but the dialog stays cancelable with Back.
     */
    public void showKakaoLogoutDialog() {
        Thread thread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.MyAlertDialogStyle);
                                builder.setMessage("카카오 계정이 로그아웃 상태입니다. 로그인 후 서비스 연결해제를 계속 진행해 주세요");
                                builder.setPositiveButton(MainActivity.this.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Thread loginThread = new Thread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                KakaoSessionCallback kakaoCallback = new KakaoSessionCallback();
                                                                kakaoCallback.setListener(new KakaoSessionCallback.SessionCallbackListener() {
                                                                    @Override
                                                                    public void onSuccess(d.b.d.j.a_2 result) {
                                                                        unlinkMember("kakao");
                                                                    }

                                                                    @Override
                                                                    public void onFailure(d.b.e.e.a_2 error) {
                                                                        Log.d("test", "loginFailKaKao");
                                                                    }
                                                                });

                                                                p.w().t();
                                                                p.w().r(kakaoCallback);
                                                                final FrameLayout loginButton = new LoginButton(MainActivity.this);
                                                                ViewGroup rootLayout = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                                                                rootLayout.addView(loginButton);
                                                                loginButton.setVisibility(View.INVISIBLE);
                                                                loginButton.callOnClick();
                                                                rootLayout.removeView(loginButton);
                                                            }
                                                        });
                                                    }
                                                }
                                        );
                                        loginThread.start();
                                    }
                                });
                                builder.show();
                            }
                        });
                    }
                }
        );
        thread.start();
    }

    /**
     * Once the user taps OK, stored user info is cleared first and then FirstActivity is started
     * with NEW_TASK and CLEAR_TASK, which drops the existing task and every MainActivity stacked
     * in it.
     */
    @Override
    public void unlinkFinished() {
        Thread thread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.MyAlertDialogStyle);
                                builder.setMessage("회원탈퇴가 완료되었습니다");
                                builder.setPositiveButton(MainActivity.this.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AppPrefs.clearUserInfo(MainActivity.this);
                                        getHandler(MainActivity.this).post(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Intent intent = new Intent(MainActivity.this, FirstActivity.class);
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        startActivity(intent);
                                                    }
                                                });

                                    }
                                });
                                builder.show();

                            }
                        });
                    }
                }
        );
        thread.start();
    }

    // 자바스크립트 문자열 리터럴에 넣을 값 이스케이프
    private static String escapeJs(String value) {
        // Null passes through unchanged, and String.format later prints it as the text null inside
        // the quotes.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example it's becomes it\'s and a newline becomes \n.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    public void fetchKakaoUserInfo() {
        f.c().d(new d.b.d.h.b_2() {
            @Override
            public void e(d.b.c.c_2 errorResult) {
                 Log.e("test","failed to get user info. msg=" + errorResult);

            }

            @Override
            public void j(d.b.c.c_2 errorResult) {
                Log.e("test","onSessionClosed : " + errorResult.toString());
            }

            @Override
            public void g(d.b.d.j.a_2 result) {
                // Success path: the account from the result is turned into a gender number and an
                // age character and sent to the page's setKakaoID.
                Log.e("test","kakao : " + result.toString());

                c_2 kakaoAccount = result.m();
                // Gender codes sent to the page: 0 when unknown or absent, 1 for MALE, 2 for
                // FEMALE and 3 for OTHER; FEMALE therefore reaches the page as '2'.
                int gender = 0;
                char ageRange = '0';
                Log.e("test", ":::" + " " + result.l() + " : " + kakaoAccount.a() + " : " + kakaoAccount.c());
                if(kakaoAccount.c() != null) {
                    switch(kakaoAccount.c()) {
                        case MALE:
                            gender = 1;
                            break;
                        case FEMALE:
                            gender = 2;
                            break;
                        case OTHER:
                            gender = 3;
                            break;
                        default:
                            gender = 0;
                            break;
                    }
                }
                // Only the first character of kakaoAccount.a().b() is sent; '0' stays when a() is
                // null.
                if(kakaoAccount.a() != null)
                    ageRange = kakaoAccount.a().b().charAt(0);

                String name = escapeJs(FileUtil.nullToEmpty(result.n()));
                // Free-text fields are escaped for the single-quoted JavaScript arguments, and
                // gender is printed by %d inside quotes, so the page receives every argument as a
                // string.
                String javascript = String.format("javascript:setKakaoID('%s', '%s', '%c', '%s', '%d')", result.l(), name, ageRange, escapeJs(FileUtil.nullToEmpty(kakaoAccount.b())), gender);
                getBinding(MainActivity.this).mainWebView.loadUrl(javascript);
            }
        });
    }
    /**
     * Builds a scope list with one name for each of the four account flags that is true, so the
     * list can be empty. The a() callback logs and reloads profile data through
     * fetchKakaoUserInfo, while b() only logs.
     */
    public final void requestKakaoScopes(c_2 kakaoAccount) {
        List<String> scopes = new ArrayList<>();
        if (kakaoAccount.d()) {
            scopes.add("account_email");
        }

        if (kakaoAccount.g()) {
            scopes.add("gender");
        }

        if (kakaoAccount.e()) {
            scopes.add("age_range");
        }

        if (kakaoAccount.f()) {
            scopes.add("birthday");
        }

        p.w().U(this, scopes,
        new d.b.a.a_2() {
            @Override
            public void a(d.b.a.s.b.a_2 oAuthToken) {
                Log.e("test", "token received");
                fetchKakaoUserInfo();
            }
            @Override
            public void b(d.b.c.c_2 errorResult) {
                Log.e("test", "token : " + errorResult);
            }
        });
    }

    @Override
    public void showAddressSearch() {
        // Its RESULT_OK reply is read in the searchAddressRequestCode branch of onActivityResult
        // and passed to the page's get_address.
        Intent intent = new Intent(getApplicationContext(), SearchAddressActivity.class);
        startActivityForResult(intent, AppConfig.searchAddressRequestCode);
        overridePendingTransition(R.anim.slide_in_down_to_up, R.anim.hold);
    }
    /**
     * Title and contents are used inside the posted Runnable, so they must stay effectively final.
     */
    @Override
    public void showAlert(String title, String contents) {
        Thread thread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.MyAlertDialogStyle);
                                builder.setTitle(title);
                                builder.setMessage(contents);
                                // The dialog is not cancelable, so OK is the only way out; a title
                                // starting with "[" also opens the order list after dismissal, the
                                // same rule checkPushIntent applies to notification titles.
                                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                         dialog.dismiss();
                                         if (title.startsWith("[")) {
                                              openOrderList();
                                         }
                                    }
                                });
                                builder.setCancelable(false);
                                builder.show();
                            }
                        });
                    }
                }
        );
        thread.start();
    }

    public void openOrderList() {
        // Goes through openStoreUrl, so the order list opens in a new screen chosen by its URL.
        openStoreUrl(waldNdk.getOrderListUrl(AppConfig.appCode, pid));
    }

    @Override
    public void reloadPage(String close) {
        Thread thread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On a main page the WebView reloads in place; otherwise
                                // needsRefresh is set, so finish() returns RESULT_OK without data
                                // and the parent MainActivity reloads its own page in its
                                // WEB_LINK_CODE branch.
                                if (getBinding(MainActivity.this).mainWebView.getUrl().contains("webui_m/main")) {
                                     getBinding(MainActivity.this).mainWebView.reload();
                                } else {
                                    Log.d("test", "refreshPage");
                                    setNeedsRefresh(MainActivity.this, true);
                                }

                                // close equal to "1" (any case) finishes right after the refresh
                                // decision, which makes the parent reload at once.
                                if (close.equalsIgnoreCase("1")) {
                                    finish();
                                }
                            }
                        });
                    }
                }
        );
        thread.start();
    }
    @Override
    public void openOrderTarget(String url) {
        final Intent intent = new Intent(getApplicationContext(), PayWebViewActivity.class);
        PayWebViewActivity.putUrlExtra(intent, url);
        // The reply comes back in the orderRequestCode branch and is sent to the page's
        // pay_result.
        startActivityForResult(intent, AppConfig.orderRequestCode);
        overridePendingTransition(R.anim.slide_in_down_to_up, R.anim.hold);
    }
    @Override
    public void openOrder(String orderId) {
    }
    @Override
    public void openUrl(String url) {
        // The decision is made by UrlNavigationRunnable on the UI thread, reached through a new
        // thread that posts to it.
        new Thread(new UrlNavigationTask(this, url)).start();
    }
    @Override
    public void closeView() {
        finish();
    }
    public void clickCloseSideMenu(View view) {
        hideSideMenu(null);
    }
    public void clickRefrsh(View view) {
        // Offline taps are ignored, so the current page stays shown.
        if (ServerUtil.isOnline(getApplicationContext())) {
            binding.mainWebView.reload();
        }
    }
    public void showContactsPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("연락처 권한 설정");
        builder.setMessage("연락처 접근권한이 없습니다. 접근권한을 허용을 위해 설정창으로 가시겠습니까?");
        builder.setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getResources().getString(android.R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }
    @Override
    public void showContacts() {
        // On API 23+ without READ_CONTACTS this call only asks for the permission or shows the
        // settings dialog, then returns without opening the picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                showContactsPermissionDialog();
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, AppConfig.contactsPermissionRequestCode);
            }
            return;
        }
        // The picker is started with a custom action and extras; its reply is parsed in the
        // contactPickerRequestCode branch, which expects a "result" string list.
        Intent intent = new Intent("intent.action.INTERACTION_TOPMENU");
        intent.putExtra("additional", "phone-multi");
        intent.putExtra("maxRecipientCount", 1);
        intent.putExtra("FromMMS", true);
        startActivityForResult(intent, AppConfig.contactPickerRequestCode);
    }
    @Override
    public void unlinkMember(String type) {
        // For "kakao" (any case) a request goes through f.c().f and the web withdrawal runs only
        // from its i() and g() callbacks; j() asks the user to log in again and e() only logs. Any
        // other type goes straight to the web withdrawal.
        if(type.equalsIgnoreCase("kakao")){
            f.c().f(new d.b.d.h.c_2() {
                @Override
                public void e(d.b.c.c_2 errorResult) {
                    d.b.e.f.e.a_2.e(errorResult.toString());
                }

                @Override
                public void i() {
                    Log.d("test", "onNotSignedUp");
                    withdrawWebSession();
                }

                @Override
                public void j(d.b.c.c_2 errorResult) {
                    Log.d("test", "onSessionClosed");
                    showKakaoLogoutDialog();
                }

                @Override
                public void g(Long result) {
                    withdrawWebSession();
                }
            });
        }else{
            withdrawWebSession();
        }
    }
    @Override
    public void logOut() {
        // Calls f.c().e with an empty callback and, without waiting for it, posts the switch to
        // FirstActivity that clears the task; unlike unlinkFinished, stored user info is not
        // cleared here.
        f.c().e(
                new d.b.d.h.a_2() {
                    @Override
                    public void k() {}
                }
        );
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(MainActivity.this, FirstActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    }
                });
    }
    @Override
    public void getLonLat() {
        // On API 23+ nothing is sent to the page without coarse location permission; older APIs
        // skip the check. When getCanGetLocation is false, showSettingsAlert is called instead of
        // sending coordinates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (gpsInfo == null) {
                    gpsInfo = new GpsInfo(getApplicationContext());
                }
                if (!gpsInfo.getCanGetLocation()) {
                    gpsInfo.showSettingsAlert();
                } else {
                    gpsInfo.getLocation();
                    Log.d("test", "lon : " + gpsInfo.getLongitude() + " lat : " + gpsInfo.getLatitude());

                    // The JavaScript call is posted to the WebView's queue so it runs on the UI
                    // thread, and it reads the coordinates again when it runs.
                    getBinding(MainActivity.this).mainWebView.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            getBinding(MainActivity.this).mainWebView.loadUrl("javascript:setLonLat('" + getGpsInfo(MainActivity.this).getLongitude() + "', '" + getGpsInfo(MainActivity.this).getLatitude() + "')");
                        }
                    });

                }
            }
        } else {
            if (gpsInfo == null) {
                gpsInfo = new GpsInfo(getApplicationContext());
            }
            if (!gpsInfo.getCanGetLocation()) {
                gpsInfo.showSettingsAlert();
            } else {
                gpsInfo.getLocation();
                Log.d("test", "lon : " + gpsInfo.getLongitude() + " lat : " + gpsInfo.getLatitude());

                getBinding(MainActivity.this).mainWebView.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                getBinding(MainActivity.this).mainWebView.loadUrl("javascript:setLonLat('" + getGpsInfo(MainActivity.this).getLongitude() + "', '" + getGpsInfo(MainActivity.this).getLatitude() + "')");
                            }
                        });
            }
        }
    }
    @Override
    public void setBrightness(String brightness) {
        Thread thread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Works as a toggle: "1" while not boosted sets full brightness
                                // 1.0; any other call, including a second "1", puts backLightValue
                                // back and clears the flag. For example "1" then "1" ends at the
                                // original brightness.
                                WindowManager.LayoutParams params = getWindow().getAttributes();
                                float curBrightnessValue = backLightValue;
                                if (brightness.equalsIgnoreCase("1") && !isBrightnessBoosted(MainActivity.this)) {
                                    setBrightnessBoosted(MainActivity.this, true);
                                    curBrightnessValue = 1.0f;
                                }else{
                                    setBrightnessBoosted(MainActivity.this, false);
                                }
                                params.screenBrightness = curBrightnessValue;
                                getWindow().setAttributes(params);
                            }
                        });
                    }
                }
        );
        thread.start();
    }
    @Override
    public void openStoreUrl(String url) {
        handler.post(
            new Runnable() {
                @Override
                public void run() {
                    // Picks the screen by substring: "ppcard" opens ExternalWebViewActivity,
                    // anything else opens another MainActivity with the URL as its start page, and
                    // the main pages also clear the task so the new MainActivity replaces the
                    // stack.
                    Intent intent = null;

                    if (url.contains("ppcard")) {
                        intent = new Intent(getApplicationContext(), ExternalWebViewActivity.class);
                        ExternalWebViewActivity.putUrlExtras(intent, url, null, false);
                    } else {
                        if (url.contains("main_droptop_m") || url.contains("webui_m/main")) {
                            intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        } else {
                            intent = new Intent(getApplicationContext(), MainActivity.class);
                        }

                        MainActivity.putMainUrl(intent, url);
                    }

                    // "store_select" URLs use SEARCH_STORE_CODE so their RESULT_OK reply is loaded
                    // as a URL by that branch; every other URL uses WEB_LINK_CODE.
                    if (url.contains("store_select")) {
                        startActivityForResult(intent, SEARCH_STORE_CODE);
                    } else {
                        startActivityForResult(intent, WEB_LINK_CODE);
                    }

                    // Main pages flip in, while all other pages slide in from the right.
                    if (url.contains("main_droptop_m") || url.contains("webui_m/main")) {
                        overridePendingTransition(R.anim.flip_in, R.anim.flip_out);
                    } else {
                        overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.hold);
                    }
                }
        });
    }

    @Override
    public void openExternalUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
    @Override
    public void setAddress() {
        Intent intent = new Intent(getApplicationContext(), SetAddressActivity.class);
        startActivityForResult(intent, SET_ADDRESS_CODE);
        overridePendingTransition(R.anim.slide_in_down_to_up, R.anim.hold);
    }
    public final void startBarcodeShake() {
        // Skipped when the shaking stamp-card page is already showing. The detector is stopped so
        // further shakes do nothing until onResume starts it again, and the device vibrates for
        // 1000 ms before the barcode screen opens.
        if (!binding.mainWebView.getUrl().contains("stamp_card_shaking.php")) {
            shakeSensor.stop();
            vibrator.vibrate(1000);
            Intent intent = new Intent(getApplicationContext(), BarcodeWebViewActivity.class);
            BarcodeWebViewActivity.putExternalExtras(intent,
                    waldNdk.getUrlFromUrl("stamp_card_shaking.php?pid=", AppConfig.appCode, pid), null, true);
            startActivityForResult(intent, WEB_LINK_CODE);
            overridePendingTransition(R.anim.slide_in_down_to_up, R.anim.hold);
        }
    }
    public final void initLocation() {
        // Same permission rule as getLonLat, but it only starts the location lookup, so rewriteUrl
        // can append coordinates to the URLs built later in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (gpsInfo == null) {
                    gpsInfo = new GpsInfo(MainActivity.this);
                }
                gpsInfo.getLocation();
            }
        } else {
            if (gpsInfo == null) {
                gpsInfo = new GpsInfo(MainActivity.this);
            }
            gpsInfo.getLocation();
        }
    }
    public final void loadAddressIntoWeb() {
        String addr1 = AppPrefs.getValue(getApplicationContext(), AppPrefs.ADDRESS);
        String addr2 = AppPrefs.getValue(getApplicationContext(), AppPrefs.ADDRESS_DETAIL);
        String postcode = AppPrefs.getValue(getApplicationContext(), AppPrefs.POSTCODE);
        // A missing postcode becomes an empty string, while the other values stay null and reach
        // the page as the text null.
        if(postcode == null)
            postcode = "";
        String tel = AppPrefs.getValue(getApplicationContext(), AppPrefs.CONTACT);

        // && binds tighter than ||, so the page is updated when both address lines are stored or
        // when a contact number is stored; for example addr1 "A", addr2 null and tel "123" still
        // calls viewAddr('A', 'null', '123', '', '1').
        if (addr1 != null && addr2 != null || tel != null) {
            getBinding(MainActivity.this).mainWebView.loadUrl(String.format("javascript:viewAddr('%s', '%s','%s','%s','1')", escapeJs(addr1), escapeJs(addr2), escapeJs(tel), escapeJs(postcode)));
        }
    }
    public String extractWebPath(String fullUrl) {
        return Uri.parse(fullUrl).getPath().replace("/webui_m/", "").replace(".php", "");
    }

    public void showUpdateDialog() {
        Thread thread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The builder stays in dialogBuilder while the dialog is open so
                                // checkForUpdate, run on every onResume, does not open a second
                                // one; OK clears it again.
                                setDialogBuilder(MainActivity.this, new AlertDialog.Builder(MainActivity.this, R.style.MyAlertDialogStyle));
                                getDialogBuilder(MainActivity.this).setTitle("업데이트");
                                getDialogBuilder(MainActivity.this).setMessage("새로운 버전이 출시 되었습니다 앱을 업데이트 해 주세요");
                                getDialogBuilder(MainActivity.this).setPositiveButton("확인",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                setDialogBuilder(MainActivity.this, null);
                                                dialog.dismiss();
                                                // 현재 패키지 id 구하기
                                                String packageName = getPackageName();

                                                try {
                                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                                            Uri.parse("market://details?id=" + packageName)));
                                                } catch (android.content.ActivityNotFoundException anfe) {
                                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                                            Uri.parse("https://play.google.com/store/apps/details?id="
                                                                    + packageName)));
                                                }
                                            }
                                        });
                                getDialogBuilder(MainActivity.this).setCancelable(false);
                                getDialogBuilder(MainActivity.this).show();

                            }
                        });
                    }
                }
        );
        thread.start();
    }

    public final void showSideMenu(AnimationEndCallback callback) {
        // The layout is made visible before animating so both animations can be seen: the backdrop
        // view fades in while the side-menu WebView slides in, each over 500 ms.
        binding.sideMenuLayout.setVisibility(View.VISIBLE);
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(500);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {}
        });
        Animation slideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left_to_right);
        slideIn.setDuration(500);
        binding.blowView.startAnimation(fadeIn);
        binding.sideMenuWebView.startAnimation(slideIn);
    }

    public final void hideSideMenu(final AnimationEndCallback callback) {
        // Both animations last 500 ms, and only the slide-out carries the listener that finishes
        // the hide.
        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(500);
        Animation slideOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_right_to_left);
        slideOut.setDuration(500);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The layout goes GONE only when the slide-out ends, and the callback runs after
                // that, so work passed in, such as clickSideMenu's navigation, starts once the
                // menu is out of sight.
                getBinding(MainActivity.this).sideMenuLayout.setVisibility(View.GONE);
                if (callback != null) {
                    callback.onEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {}
        });
        binding.sideMenuWebView.startAnimation(slideOut);
        binding.blowView.startAnimation(fadeOut);
    }

    @Override
    public void closeSideMenu() {
        // The visibility check runs on the caller's thread, and the hide itself is posted to the
        // UI thread.
        if (binding.sideMenuLayout.getVisibility() == View.VISIBLE) {
            Thread thread = new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideSideMenuFrom(MainActivity.this, null);
                                }
                            });
                        }
                    }
            );
            thread.start();
        }
    }
    @Override
    public void showSideMenu() {
        if (binding.sideMenuLayout.getVisibility() != View.VISIBLE) {
            Thread thread = new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The side-menu page is reloaded before each opening so it
                                    // shows the page's current state.
                                    getBinding(MainActivity.this).sideMenuWebView.reload();
                                    showSideMenuFrom(MainActivity.this, null);
                                }
                            });
                        }
                    }
            );
            thread.start();
        }
    }
   @Override
    public void openInNewView(String url) {
        // Ignored unless the activity is RESUMED, so a request that arrives while another screen
        // is on top opens nothing.
        if(getLifecycle().getCurrentState() != Lifecycle.State.RESUMED)
            return;
        final Intent intent = new Intent(getApplicationContext(), ExternalWebViewActivity.class);
        ExternalWebViewActivity.putUrlExtras(intent, url, null, true);
        if(url.contains("store_select"))
            startActivityForResult(intent, SEARCH_STORE_CODE);
        else
            startActivityForResult(intent, WEB_LINK_CODE);
        overridePendingTransition(R.anim.slide_in_down_to_up, R.anim.hold);
    }
    @Override
    public void clickSideMenu(String path) {
        // Does nothing while the side menu is hidden; otherwise navigation waits until
        // hideSideMenu's animation ends.
        if (binding.sideMenuLayout.getVisibility() == View.VISIBLE) {
            Thread thread = new Thread(
                    new Runnable() {
                        @Override
                        public void run() {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideSideMenuFrom(MainActivity.this, new AnimationEndCallback() {
                                        @Override
                                        public void onEnd() {
                                            // For example path "./coupon_book.php?pid=1" gives
                                            // linkSubPath "coupon_book.php?pid=1", sideMenuPath
                                            // "coupon_book" and url AppConfig.serverUrl +
                                            // "/webui_m/coupon_book.php?pid=1", with &store_id=...
                                            // added when a store is set.
                                            String linkSubPath = path.replace("./", "");
                                            String sideMenuPath = extractWebPath(linkSubPath);
                                            String currentWebUrl = getBinding(MainActivity.this).mainWebView.getUrl();
                                            String url = AppConfig.serverUrl + "/webui_m/" + linkSubPath;
                                            if (getStoreId(MainActivity.this) != null) {
                                                url += "&store_id=" + getStoreId(MainActivity.this);
                                            }

                                            // Cart and store-map links open in
                                            // ExternalWebViewActivity; a page other than the
                                            // current one opens in a new screen through
                                            // openStoreUrl; the page already shown is loaded again
                                            // in place with the new query.
                                            if (linkSubPath.contains("order_cart") ||
                                                    linkSubPath.contains("store_map")) {
                                                openInNewView(url);
                                            } else if (!currentWebUrl.contains(sideMenuPath)) {
                                                openStoreUrl(url);
                                            } else {
                                                getBinding(MainActivity.this).mainWebView.loadUrl(url);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
            );
            thread.start();
        }
    }
    @SuppressLint("Range") // 주소록 접근권한 관련 Syntax (getColumnIndex)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
         // The call on this line is offered the result first, and when it returns true nothing
         // else here runs.
         if (p.w().y(requestCode, resultCode, data)) {
             return;
         }
        String javascript = "";
         // The new id is saved and used for push registration and for the rebuilt main page; an
         // IOException from registration is only printed, so the page still loads.
         if (requestCode == GET_UID_CODE && resultCode == RESULT_OK) {
                  pid = data.getExtras().getString(GET_UID_KEY);
                  AppPrefs.saveUserId(this, pid);
                  try {
                      PushRegistrar.registerPushToken(this, new ServerUtil.ResultInterface() {
                          @Override
                          public void callbackResult(String result) {
                              Log.d("test", "result : " + result);
                          }
                      }, pid);
                  } catch (IOException e) {
                      e.printStackTrace();
                  }

                  javascript =   waldNdk.getMainURL(AppConfig.appCode, pid, AppConfig.appVersion);
                  getBinding(MainActivity.this).mainWebView.loadUrl(javascript);

         } else if (requestCode == SET_ADDRESS_CODE && resultCode == RESULT_OK) {
                 loadAddressIntoWeb();
         } else if (requestCode == AppConfig.searchAddressRequestCode && resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String addr = bundle.getString(AppConfig.searchAddressKey);
                    javascript = "javascript:get_address('" + escapeJs(addr) + "')";
                 getBinding(MainActivity.this).mainWebView.loadUrl(javascript);
         } else if (requestCode == PaymentHelper.requestCode && resultCode == RESULT_OK) {
                Log.i("kis", "resultType : " + data.getStringExtra("resultType"));
                Log.i("kis", "resultCode : " + resultCode);

                // The page's order_payment receives the two values handed to the listener, both
                // escaped.
                PaymentHelper.handlePaymentResult(data, new PaymentHelper.PaymentResultListener() {
                    @Override
                    public void onResult(String idCode, String otc) {
                        getBinding(MainActivity.this).mainWebView.loadUrl("javascript:order_payment('" + escapeJs(idCode) + "', '" + escapeJs(otc) + "')");
                    }
                });
         } else if (requestCode == SEARCH_STORE_CODE && resultCode == RESULT_OK) {
                 final Bundle bundle = data.getExtras();
                 final String url = bundle.getString(RESULT_URL_KEY);
                 // Posting defers the load to a later turn of the main loop; the spinner is shown
                 // and coordinates are appended before the chosen URL loads.
                 handler.post(
                     new Runnable() {
                         @Override
                         public void run() {
                             getProgressBar(MainActivity.this).setVisibility(View.VISIBLE);
                             String newUrl = rewriteUrl(url);
                             getBinding(MainActivity.this).mainWebView.loadUrl(newUrl);
                         }

                     }
                 );
         } else if (requestCode == WEB_LINK_CODE && resultCode == RESULT_OK) {
                 // A child MainActivity that only set needsRefresh returns RESULT_OK without data,
                 // which reloads this page; when a URL comes back, that URL is loaded instead.
                 if (data == null) {
                     getBinding(MainActivity.this).mainWebView.reload();
                 } else {
                     Bundle bundle = data.getExtras();
                     javascript = rewriteUrl(bundle.getString(RESULT_URL_KEY));
                     getBinding(MainActivity.this).mainWebView.loadUrl(javascript);
                 }
         } else if ((requestCode == WEB_LINK_CODE || requestCode == SEARCH_STORE_CODE) && resultCode == ExternalWebViewActivity.RESULT_REDIRECT) {
                 Bundle bundle = data.getExtras();
                 String url = bundle.getString(RESULT_URL_KEY);
                 openUrl(url);

         } else if ((requestCode == WEB_LINK_CODE || requestCode == SEARCH_STORE_CODE) && resultCode == ExternalWebViewActivity.RESULT_ADDRESS) {
                 Bundle bundle = data.getExtras();
                 String storeId = bundle.getString(SEARCH_STORE_KEY);
                 // RESULT_ADDRESS carries a store id that the page's store_change receives.
                 javascript = "javascript:store_change('" + escapeJs(storeId) + "')";
                 getBinding(MainActivity.this).mainWebView.loadUrl(javascript);
         } else if (requestCode == AppConfig.orderRequestCode && resultCode == RESULT_OK) { // openOrderTarget
                Bundle bundle = data.getExtras();
                String orderId = bundle.getString("key_pay_result");
                javascript = "javascript:pay_result('" + escapeJs(orderId) + "')";
                getBinding(MainActivity.this).mainWebView.loadUrl(javascript);
         } else if (requestCode ==  AppConfig.contactPickerRequestCode && resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                ArrayList<String> results = bundle.getStringArrayList("result");
                Log.i("test","launchMultiplePhonePicker bundle.toString()= "+results.toString());

                // Phone numbers and names are each joined with this separator into one string per
                // list.
                String separator = String.format("%c", 0x18);
                String phoneInfo = "", contactInfo = "";
                String[] selectionArgs = new String[1];

                //Getting the details from the phone book and storing it into string format
                for (String contact : results) {
                    // Each entry is split on ';' and its second field is taken as the phone
                    // number, so entries must hold at least one ';'.
                    String phone = splitContactField(contact, 1);
                    if(phoneInfo.length() ==0)
                        phoneInfo += phone;
                    else
                        phoneInfo += (separator + phone);

                    selectionArgs[0] = phone;

                    // Only the first matching row is read, and a name is added only when that row
                    // has a number, so contactInfo can hold fewer entries than phoneInfo.
                    Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null, "PHONE_NUMBERS_EQUAL(" + ContactsContract.CommonDataKinds.Phone.NUMBER + ", ?, 0)", selectionArgs, null);
                    if (cursor != null) {
                        // 새로운 데이터셋의 첫 번째 데이터를 읽습니다.
                        // 새로 받은 데이터셋에 데이터가 아무것도 없으면 false를 반환합니다.
                        if (cursor.moveToFirst()) {
                            // 일단 전화번호가 있는 것에 대하여서만 결과를 반환합니다.
                            int contactExists = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
                            if (contactExists > 0) {
                                // 해당 연락처의 "이름" 데이터를 읽어옵니다.
                                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                Log.d("test", "displayName : " + name);

                                if(contactInfo.length() ==0)
                                    contactInfo += name;
                                else
                                    contactInfo += (separator + name);
                            }
                        }
                        // Closed for every query that returned a cursor, whether or not a row
                        // matched.
                        cursor.close();
                    }
                }
                javascript = "javascript:setContacts('" + escapeJs(contactInfo) + "', '" + escapeJs(phoneInfo) + "')";
                getBinding(MainActivity.this).mainWebView.loadUrl(javascript);
         } else {
            super.onActivityResult(requestCode, resultCode, data);
         }
    }
    public String splitContactField(String str, int index) {
        // Returns the field at index after splitting on ';'; for example "A;123" with index 1
        // gives "123".
        return str.split(";")[index];
    }

    @Override
    public void finish() {
        Log.d("test", "main finish : " + needsRefresh);
        Intent intent;
        // The result must be set before super.finish() for the parent to receive it. For example,
        // reloadPage on a non-main page leaves needsRefresh true and resultUrl null, giving
        // RESULT_OK with no data, while UrlNavigationRunnable sets returnResult and resultUrl,
        // giving RESULT_REDIRECT with the URL.
        if(returnResult) {
            intent = new Intent();
            intent.putExtra(RESULT_URL_KEY, resultUrl);
            setResult(ExternalWebViewActivity.RESULT_REDIRECT, intent);
        } else {
            if (!needsRefresh) {
                setResult(RESULT_CANCELED);
            } else {
                if( resultUrl != null) {
                    intent = new Intent();
                    intent.putExtra(RESULT_URL_KEY, resultUrl);
                    setResult(RESULT_OK, intent);
                } else {
                    setResult(RESULT_OK);
                }
            }
        }
        super.finish();
        // The closing screen slides out to the right while the one below holds still.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_left_to_right);
    }

    /**
     * Activity가 호출될 때의 이벤트 처리 메소드
     * @param savedInstanceState - Bundle 인스턴스
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         String url = "";
         binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
         // waldNdk must be configured before the first URL is built below.
         waldNdk.setTitleUrl(AppConfig.serverUrl);
         waldNdk.setFolderName(AppConfig.webUiPathSegment);
         waldNdk.setVersion(AppConfig.apiBasePath);
         handler = new Handler(getMainLooper());
         pid = AppPrefs.getUserId(this);
         // A null or empty stored id falls back to a fixed id so URLs can still be built.
         if (pid == null || pid.length() == 0) {
              pid = "paperlot";
         }
        PushRegistrar.createPushChannel(this);
        // The permission request answers later; initLocation only starts a lookup when permission
        // is already held, so on a first run the page gets coordinates only after
        // onRequestPermissionsResult reloads it.
        requestLocationPermission();
        initLocation();

         url = waldNdk.getUrlFromUrl("side_menu.php?pid=", AppConfig.appCode, pid);
         url = rewriteUrl(url);
         binding.sideMenuWebView.setRootUrl(url);
         binding.sideMenuWebView.loadUrl(url);
         binding.sideMenuWebView.setCallback(this, false);

         // A start URL passed through putMainUrl wins; otherwise the default main URL is switched
         // to main2.php, and to the other main page when the stored brand, with quotes stripped,
         // is "2" (for example "\"2\"" becomes "2").
         url = getIntent().getStringExtra(KEY_URL);
         if (url == null) {
             url = waldNdk.getMainURL(AppConfig.appCode, pid, AppConfig.appVersion).replace("main.php", "main2.php");
             String brand = AppPrefs.getValue(this, BRAND_KEY);
             if (brand != null) {
                 brand = brand.replace("\"", "");
                 if (brand.equalsIgnoreCase("2")) {
                     url = url.replace("main2.php", "main_droptop_m.php");
                 }
             }
         }
         url = rewriteUrl(url);
         binding.mainWebView.setCallback(this, false);
         binding.mainWebView.setRootUrl(url);
         binding.mainWebView.loadUrl(url);

         // Captured before anything in this activity changes brightness, so it can be restored
         // later.
         backLightValue = getWindow().getAttributes().screenBrightness;

         progressBar = findViewById(R.id.progressBar);
         progressBar.getIndeterminateDrawable().setColorFilter(0xFFC60025, PorterDuff.Mode.MULTIPLY);
         binding.mainWebView.setSpinner(progressBar);

         // Must run after setRootUrl, because checkPushIntent reads the main WebView's root path.
         checkPushIntent();
         // Created here but started only in onResume and stopped in onPause or after a shake.
         shakeSensor = new ShakeDetector(this);
         shakeSensor.setListener(new ShakeDetector.ShakeListener() {
             @Override
             public void onShake() {
                 onShakeDetected(MainActivity.this);
             }
         });
         vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

    }

    public final void checkPushIntent() {
        final String url = binding.mainWebView.getRootPath();
        Log.d("test", "controlPushIntent : " + url);
        // Acts only when this screen's root page contains "main", so push extras are not handled
        // again by stacked screens that start on other pages.
        if(!url.contains("main"))
            return;

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            if(bundle.containsKey("NotificationLink"))
            {
                String link = bundle.getString("NotificationLink");
                if(link != null) {
                    final String tempUrl;
                    // NOTICE or COUPON (any case) opens that page, with coordinates when gpsInfo
                    // exists; any other link value is opened by an outside app through
                    // ACTION_VIEW.
                    if (link.equalsIgnoreCase("NOTICE")) {
                        tempUrl = waldNdk.getUrlFromUrl("notice.php?pid=", AppConfig.appCode, pid);
                        if(gpsInfo != null) {
                            openStoreUrl(tempUrl + "&lon=" + gpsInfo.getLongitude()  + "&lat=" +  gpsInfo.getLatitude());
                        } else {
                            openStoreUrl(tempUrl);
                        }
                    } else if (link.equalsIgnoreCase("COUPON")) {
                        tempUrl = waldNdk.getUrlFromUrl("coupon_book.php?pid=", AppConfig.appCode, pid);
                        if(gpsInfo != null) {
                            openStoreUrl(tempUrl + "&lon=" + gpsInfo.getLongitude()  + "&lat=" +  gpsInfo.getLatitude());
                        } else {
                            openStoreUrl(tempUrl);
                        }
                    } else {
                        openExternalUrl(link);
                    }
                }
            } else if(bundle.containsKey("NotificationTitle") &&
                    bundle.getString("NotificationTitle").startsWith("[")) {
                openOrderList();
            }
         }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The listener registered in onResume is removed while the activity is paused.
        MessagingService.setForegroundListener(null);
        shakeSensor.stop();
        if(gpsInfo != null) {
            gpsInfo.stopUsingGps();
        }

        final String url = binding.mainWebView.getUrl();
        // Brightness goes back to the captured value when leaving the barcode page or while
        // boosted; brightnessBoosted itself stays set.
        if (url.contains("/webui_m/main_barcode.php") || isBrightnessBoosted(MainActivity.this)) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.screenBrightness = backLightValue;
            getWindow().setAttributes(params);
        }
    }

    public final void requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 200 is the one onRequestPermissionsResult checks. When the user has
            // declined before, a dialog explains why first and its OK button sends the request.
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // 1. 사용자가 권한 요청을 거절한적 있는 경우
                    AlertDialog.Builder locationBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                    locationBuilder.setTitle("위치 정보 권한");
                    locationBuilder.setMessage("매장정보 확인 시 위치정보가 필요합니다. 위치정보 권한을 허용하시겠습니까?");
                    locationBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 200);
                        }
                    });
                    locationBuilder.create().show();
                } else {
                    // 2. 처음 권한 요청일 때 권한 요청
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 200);
                }

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 200) {
            // Only grantResults[0], the fine-location answer, is checked; on a grant the lookup
            // starts and the main.php form of the main page is reloaded with lon and lat.
            if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                Log.d("test", "LOCATION Permission always deny");

                if (gpsInfo == null) {
                    gpsInfo = new GpsInfo(this);
                }
                gpsInfo.getLocation();

                String url = waldNdk.getMainURL(AppConfig.appCode, pid, AppConfig.appVersion);
                if(gpsInfo != null) {
                    url += "&lon=" + gpsInfo.getLongitude() + "&lat=" + gpsInfo.getLatitude();
                }
                Log.d("test", "main: " + url);
                getBinding(MainActivity.this).mainWebView.loadUrl(url);

            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        // Starts the detector again after startBarcodeShake or onPause stopped it.
        shakeSensor.start();
        // Refreshes location on each resume under the same permission rule as initLocation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (gpsInfo == null) {
                    gpsInfo = new GpsInfo(this);
                }
                gpsInfo.getLocation();
            }
        } else {
            if (gpsInfo == null) {
                gpsInfo = new GpsInfo(MainActivity.this);
            }
            gpsInfo.getLocation();
        }

        // Runs on every resume, so a newer version stored while the app was away shows the dialog
        // the next time the screen comes back.
        checkForUpdate();

        MessagingService.setForegroundListener(this);
    }

    public final void checkForUpdate() {
        // Shows the update dialog only when none is open and the stored version is newer than
        // APP_VER_CODE; a missing stored version skips the check.
        if(dialogBuilder == null) {
            String latestVersion = AppPrefs.getValue(MainActivity.this, AppPrefs.ANDROID_VERSION);
            if (latestVersion != null) {
                int compareCode = compareVersions(latestVersion, APP_VER_CODE);

                if (compareCode > 0) {
                    showUpdateDialog();
                }
            }
        }
    }

    public int compareVersions(String serverVersion, String appVersion) {
        String[] serverSegments = serverVersion.split("\\.");
        String[] appSegments = appVersion.split("\\.");
        int index = 0;
        // Skips equal leading segments, then compares the first differing pair as integers; if one
        // list runs out first, the longer one counts as newer.
        while (index < serverSegments.length && index < appSegments.length && serverSegments[index].equals(appSegments[index])) {
            index++;
        }
        int compareCode = index < serverSegments.length && index < appSegments.length ? Integer.valueOf(serverSegments[index]).compareTo(Integer.valueOf(appSegments[index])) : serverSegments.length - appSegments.length;
        return Integer.signum(compareCode);
    }

    @Override
    public String rewriteUrl(String url) {
        // Coordinates are appended only when location is available and the URL has no lon= yet, so
        // calling it twice adds them once; "a.php?pid=7" becomes "a.php?pid=7&lon=...&lat=..." and
        // "a.php" becomes "a.php?lon=...&lat=...".
        if (gpsInfo != null && gpsInfo.getCanGetLocation() && !url.contains("lon=")) {
            if (url.contains("?")) {
                url = url + "&lon=" + gpsInfo.getLongitude() + "&lat=" + gpsInfo.getLatitude();
            }else{
                url = url + "?lon=" + gpsInfo.getLongitude() + "&lat=" + gpsInfo.getLatitude();
            }
        }
        Log.e("test","attachLonLat : " + url);
        return url;
    }
}
