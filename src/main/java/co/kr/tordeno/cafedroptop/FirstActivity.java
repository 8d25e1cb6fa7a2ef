/*
 * Hosts the entry login page in a WebView and sends every navigation it requests through
 * handleUrl. handleUrl does one of three things: it stores a user id and starts MainActivity, it
 * reloads user_init pages in place, or it opens the link in LoginWebViewActivity. On a launch
 * without a URL it loads the WaldNDK login URL, and if the saved join type is "1" it also sets up
 * a social login callback that the page can reveal through the PaperlotBridge object. A successful
 * social session leads to requestScopes and then fetchUserProfile, which builds an agreement URL
 * from the profile and opens it. Script dialogs become native AlertDialogs, popups are rerouted,
 * and the back key skips history entries of the same page.
 */
package co.kr.tordeno.cafedroptop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.stamp.AppConfig;
import app.stamp.kakao.KakaoSessionCallback;
import app.stamp.push.PushRegistrar;
import app.prefs.AppPrefs;
import app.prefs.FileUtil;

import com.waldget.stamp.WaldNDK;
import com.waldget.stamp.util.ServerUtil;

import d.b.a.p;
import d.b.d.f;
import d.b.d.j.a_2;
import d.b.d.j.c.c_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the session listener so that the callback created in onCreate can report to onSuccess
 * and onFailure through setListener(this).
 */
public class FirstActivity extends Activity implements KakaoSessionCallback.SessionCallbackListener {
    /**
     * Stays null unless onCreate ran without a URL extra and the saved join type was "1"; onPause
     * checks for null before using it.
     */
    public KakaoSessionCallback socialLogin;
    /**
     * Bound to the main looper in onCreate; the JavaScript bridge and handleUrl post their view
     * changes and activity launches through it.
     */
    public Handler mainHandler;
    public WaldNDK waldNdk = new WaldNDK();
    public WebView webView;
    public LinearLayout socialArea;

    /**
     * Static accessors like this one let the anonymous clients and bridge classes below reach the
     * activity's members; routeUrl returns handleUrl's answer to the WebView.
     */
    public static boolean routeUrl(FirstActivity act, String url) {
        return act.handleUrl(url);
    }

    public static WebView getWebView(FirstActivity act) {
        return act.webView;
    }

    public static LinearLayout getSocialArea(FirstActivity act) {
        return act.socialArea;
    }

    public static Handler getMainHandler(FirstActivity act) {
        return act.mainHandler;
    }

    public static WaldNDK getWaldNdk(FirstActivity act) {
        return act.waldNdk;
    }

    /**
     * Prefix check against both configured server roots; a null URL, which getUrl gives before any
     * page has loaded, counts as not a server URL.
     */
    static boolean isServerUrl(String url) {
        return url != null && (url.startsWith(AppConfig.serverUrl) || url.startsWith(AppConfig.serverUrlSecure));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);

        // Uses the same "login_web_url" key that LoginWebViewActivity.putWebUrl writes; it is null
        // on a normal launch.
        String loginUrl = getIntent().getStringExtra("login_web_url");
        mainHandler = new Handler(getMainLooper());
        socialArea = findViewById(R.id.socialArea);

        webView = findViewById(R.id.loginWebView);
        webView.setWebViewClient(new android.webkit.WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            // Both overloads route to handleUrl, which always returns true, so the WebView never
            // follows a link on its own.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
              return FirstActivity.routeUrl(FirstActivity.this, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

              return FirstActivity.routeUrl(FirstActivity.this, url);
            }
        });

        // Pages call PaperlotBridge.loginSocial() to reveal the social login area.
        webView.addJavascriptInterface(new SocialJsBridge(), "PaperlotBridge");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webView.setWebChromeClient(new WebChromeClient() {

            // A page calling window.close ends this screen with RESULT_CANCELED.
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                setResult(RESULT_CANCELED);
                finish();
            }

            // That console message appears when a script tries to close a window it did not open,
            // so it is treated like a close request; the message still goes on to the default
            // handler.
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (consoleMessage.message().equalsIgnoreCase("Scripts may close only the windows that were opened by it.")) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                return super.onConsoleMessage(consoleMessage);
            }

            // A blank WebView is handed to the engine as the popup; once its first page finishes,
            // its URL is taken over and the popup view is destroyed, so it never stays on screen.
            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                WebView newView = new WebView(view.getContext());
                newView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Popup windows from the server are opened in the main web view instead
                        if (FirstActivity.isServerUrl(url)) {
                            FirstActivity.getWebView(FirstActivity.this).loadUrl(url);
                        } else {
                            Intent intent = new Intent(getApplicationContext(), LoginWebViewActivity.class);
                            LoginWebViewActivity.putWebUrl(intent, url);
                            startActivity(intent);
                        }
                        view.destroy();
                    }
                });
                // The new view must be placed in the message's transport and the message sent, or
                // the popup is never attached; returning true reports that a window was created.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newView);
                resultMsg.sendToTarget();
                return true;
            }

            // Returning true means this code owns the dialog; the page stays blocked until
            // result.confirm runs from the single OK button.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(FirstActivity.this);
                b.setMessage(message);
                b.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.confirm();
                            }
                        });
                AlertDialog dlg = b.create();
                dlg.show();
                return true;
            }

            // OK resolves the page's confirm() as true through result.confirm, and Cancel resolves
            // it as false through result.cancel.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       final JsResult result) {
                new AlertDialog.Builder(FirstActivity.this).setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.cancel();
                                    }
                                }).create().show();
                return true;
            }

            // The field starts with the page's default value; OK returns its current text to
            // prompt(), and Cancel makes prompt() return null.
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                      final JsPromptResult result) {
                final EditText textView = new EditText(FirstActivity.this);
                textView.setInputType(InputType.TYPE_CLASS_TEXT);
                textView.setText(defaultValue);
                new AlertDialog.Builder(FirstActivity.this).setView(textView).setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.confirm(textView.getText().toString());
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.cancel();
                                    }
                                }).create().show();
                return true;
            }
        });


        // Only a launch without a URL sets up social login and falls back to the WaldNDK login
        // URL.
        if (loginUrl == null) {
            if (AppPrefs.getValue(this, AppPrefs.JOIN_TYPE).equalsIgnoreCase("1")) {
                Log.d("test","소셜 로그인");
                socialLogin = new KakaoSessionCallback();
                socialLogin.setListener(this);
                // socialLogin, already pointed at this activity by setListener, is handed to
                // p.w().r after p.w().t runs.
                p.w().t();
                p.w().r(socialLogin);
            }

            // The user init URL is fetched here only to be logged; the page actually loaded is the
            // login URL below.
            Log.d("test","url : " + waldNdk.getUserInitUrl(AppConfig.appCode));
            loginUrl = waldNdk.getUserLoginUrl(AppConfig.appCode);
        }

        webView.loadUrl(loginUrl);

    }

    /**
     * resetLastOpenTime runs before the default pause handling, and only when social login was set
     * up in onCreate.
     */
    @Override
    public void onPause() {
        if (socialLogin != null) {
            socialLogin.resetLastOpenTime();
        }
        super.onPause();
    }

    /**
     * Exposed to page scripts as PaperlotBridge; its methods run on a WebView background thread,
     * not the UI thread.
     */
    public class SocialJsBridge {

        @JavascriptInterface
        public void loginSocial() {
            Log.d("test","loginSocial");
            if (AppPrefs.getValue(getApplicationContext(), AppPrefs.JOIN_TYPE).equalsIgnoreCase("1")) {
                // The visibility change is posted to the main handler because views may only be
                // touched on the UI thread; with any join type other than "1" the call does
                // nothing.
                FirstActivity.getMainHandler(FirstActivity.this).post(new Runnable() {
                    @Override
                    public void run() {
                        FirstActivity.getSocialArea(FirstActivity.this).setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    /**
     * The profile from result.m() decides which extra scopes requestScopes asks for.
     */
    @Override
    public void onSuccess(a_2 result) {
        requestScopes(result.m());
    }

    /**
     * A failed session is only logged, and the login page stays as it is.
     */
    @Override
    public void onFailure(d.b.e.e.a_2 errorResult) {
        Log.e("test", errorResult.toString());
    }

    /**
     * Opens the WaldNDK join page in LoginWebViewActivity, leaving this screen beneath it.
     */
    public void clickJoin(View v) {
        String loginUrl = waldNdk.getJoinURL(AppConfig.appCode);

        Intent intent = new Intent(getApplicationContext(), LoginWebViewActivity.class);
        LoginWebViewActivity.putWebUrl(intent, loginUrl);
        startActivity(intent);
    }

    /**
     * Same flow as clickJoin, but with the non-member login URL.
     */
    public void clickNonmember(View v) {
        String loginUrl =  waldNdk.getNonmemberLoginURL(AppConfig.appCode);


        Intent intent = new Intent(getApplicationContext(), LoginWebViewActivity.class);
        LoginWebViewActivity.putWebUrl(intent, loginUrl);
        startActivity(intent);

    }

    /**
     * Acts only on the release of the back key while the page has history; every other event keeps
     * its default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {

            WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();

            // Skip history entries that belong to the same page before going back
            String currentUrl = webView.getUrl().split("php")[0];
            String backPage = null;
            int idx = 1;
            int ret = 0;
            while (idx <= mWebBackForwardList.getCurrentIndex()) {
                backPage = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - idx).getUrl().split("php")[0];
                // An entry starting with "uid:" is never skipped, even when it matches.
                if (currentUrl.equalsIgnoreCase(backPage) && !backPage.startsWith("uid:")) {
                    idx++;
                    currentUrl = backPage;
                    continue;
                }
                ret = idx;
                break;
            }

            // idx passes the current index only when every earlier entry matched, so there is no
            // other page to return to and the key gets the default activity handling.
            if (idx > mWebBackForwardList.getCurrentIndex()) {

                return super.dispatchKeyEvent(event);
            } else {

                // goBackOrForward(-ret) jumps over all skipped entries in one step; a ret of 1 is
                // a plain goBack.
                if (ret != 1) {
                    webView.goBackOrForward(ret * -1);
                } else {
                    webView.goBack();
                }
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Adds one scope name for each of the four profile checks that is true; with only d() and e()
     * true the list is account_email, age_range. An empty list is still passed on.
     */
    public final void requestScopes(final c_2 profile) {
        List<String> scopes = new ArrayList<String>();

        if (profile.d()) {
            scopes.add("account_email");
        }
        if (profile.g()) {
            scopes.add("gender");
        }
        if (profile.e()) {
            scopes.add("age_range");
        }
        if (profile.f()) {
            scopes.add("birthday");
        }

        // When a(...) receives a token the flow continues to fetchUserProfile; b(...) only logs,
        // and the flow stops there.
        p.w().U(this, scopes, new d.b.a.a_2() {
            @Override
            public void a(d.b.a.s.b.a_2 token) {
                Log.e("test", "token : " + token);
                fetchUserProfile();
            }

            @Override
            public void b(d.b.c.c_2 errorInfo) {
                Log.e("test", "onAccessTokenFailure : " + errorInfo);
            }

        });
    }

    /**
     * Requests the profile through f.c().d; e(...) and j(...) only log, while g(...) builds the
     * agreement URL and opens it.
     */
    public void fetchUserProfile() {
        f.c().d(new d.b.d.h.b_2() {
            @Override
            public void e(d.b.c.c_2 result) {
                Log.e("test", "failed to get user info. msg=" + result);
            }

            @Override
            public void j(d.b.c.c_2 errorResult) {
                Log.e("test", "onSessionClosed : " + errorResult.toString());
            }

            @Override
            public void g(a_2 result) {
                Log.e("test", "kakao : " + result.toString());
                c_2 response = result.m();
                Log.e("test", "::: " + result.l() + " : " + response.a() + " : " + response.c());

                // Gender codes sent in the URL are 1 for MALE, 2 for FEMALE, 3 for OTHER, and 0
                // when the value is null.
                int genderNo = 0;
                d.b.d.j.c.b_2 gender = response.c();

                if (gender != null) {
                    switch (response.c()) {
                        case MALE:
                            genderNo  = 1;
                            break;
                        case FEMALE:
                            genderNo = 2;
                            break;
                        case OTHER:
                            genderNo = 3;
                            break;
                    }
                }

                // Only the first character of response.a().b() is sent, or '0' when response.a()
                // is null; if b() returns "20", age_range=2 goes into the URL.
                char ageRange = '0';

                if (response.a() != null)
                    ageRange = response.a().b().charAt(0);

// The nickname is URL-encoded, and a null nickname or birthday becomes an empty string.
final String joinUrl = FirstActivity.getWaldNdk(FirstActivity.this).getUserAgreeUrl(AppConfig.appCode)
		+ "&social_type=kakao&social_id=" + result.l() + "&nickname=" + Uri.encode(FileUtil.nullToEmpty(result.n()))
		+ "&age_range=" + ageRange + "&birthday=" + FileUtil.nullToEmpty(response.b()) + "&gender=" + genderNo;

                // Example: social id 7, nickname "a b", no age range, a null birthday and FEMALE
                // append
                // "&social_type=kakao&social_id=7&nickname=a%20b&age_range=0&birthday=&gender=2"
                // to the agreement URL, which opens in LoginWebViewActivity.
                Intent intent = new Intent(getApplicationContext(), LoginWebViewActivity.class);
                LoginWebViewActivity.putWebUrl(intent, joinUrl);
                startActivity(intent);
            }
        });
    }

    /**
     * Decides every navigation the main page asks for and always returns true; it runs from
     * shouldOverrideUrlLoading.
     */
    public final boolean handleUrl(final String url) {
         if (url.startsWith("uid:")) {
// A "uid:" link is honored only while the page shown is on one of the server roots; otherwise it
// is dropped.
if (!FirstActivity.isServerUrl(webView.getUrl())) {
    return true;
}

// Takes the text after the first "uid:"; a bare "uid:" gives an empty id.
String uid = url.split("uid:", -1)[1];
// Example: "uid:42" splits into "" and "42", and "42" is stored and then used for push
// registration.
AppPrefs.saveUserId(FirstActivity.this, uid);
try {
	// An IOException from push registration is printed and does not stop the move to MainActivity.
	PushRegistrar.registerPushToken(FirstActivity.this, new ServerUtil.ResultInterface() {                           @Override
		public void callbackResult(String status) {
			Log.d("test", "result : " + status);
		}
	}, uid);
} catch (IOException e) {
	e.printStackTrace();
}

// Posted so that the launch happens after this callback has returned true.
FirstActivity.getMainHandler(FirstActivity.this).post(new Runnable() {
@Override
public void run() {
Intent intent = new Intent(FirstActivity.this, MainActivity.class);
// NEW_TASK with CLEAR_TASK makes MainActivity the root of a fresh task and removes every activity
// of the old one, so back cannot return to login.
intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
FirstActivity.this.startActivity(intent);
}});
} else if( url.contains("webui_m/user_init")) {
// user_init pages load in this view only when they come from a server root; from anywhere else the
// link is swallowed.
if (url.startsWith(AppConfig.serverUrl) || url.startsWith(AppConfig.serverUrlSecure)) {
FirstActivity.getWebView(FirstActivity.this).loadUrl(url);
}
} else {
// Every other link opens in LoginWebViewActivity, including links to outside hosts.
FirstActivity.getMainHandler(FirstActivity.this).post(new Runnable() {
@Override
public void run() {
        Intent intent = new Intent(getApplicationContext(), LoginWebViewActivity.class);
        LoginWebViewActivity.putWebUrl(intent, url);
        startActivity(intent);
                                                         }
                                                       });
                                        }
                                        return true;

                                              }

    /**
     * p.w().y gets the first chance at every result; when it returns true, the default handling is
     * skipped.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (p.w().y(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
