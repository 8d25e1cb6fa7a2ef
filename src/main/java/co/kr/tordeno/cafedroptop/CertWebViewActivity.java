/*
 * Loads the URL from the "external_url" extra in a plain WebView and finishes with whatever value
 * the page hands back. The page can return it by navigating to a "uid:" URL, whose remainder is
 * returned under GET_UID_KEY, or by calling getInfo on the "PaperlotBridge" JavaScript object,
 * whose argument is returned under KEY_CERT_INFO. Both paths post to the main-looper handler
 * before setting the result and finishing. Closing the window, or the console warning that a
 * script may not close it, finishes with RESULT_CANCELED. JavaScript alert and confirm are shown
 * as native dialogs that report the user's choice back to the page.
 */
package co.kr.tordeno.cafedroptop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CertWebViewActivity extends Activity {
    public Handler handler;
    public WebView webView;

    public static Handler getHandler(CertWebViewActivity act) { return act.handler; }
    /**
     * Callers set the URL with this; the key matches what onCreate reads.
     */
    public static void putExternalUrl(Intent intent, String url) {
        intent.putExtra("external_url", url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external);
        // Created before the WebView clients are attached, since their callbacks post to it.
        handler = new Handler(getMainLooper());

        webView = findViewById(R.id.externalWebView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                final String url = request.getUrl().toString();
                // The result is posted to the main looper, not set inside the WebView callback.
                // The text after the first "uid:" becomes the id; a bare "uid:" gives an empty one.
                if (url.startsWith("uid:")) {
                    getHandler(CertWebViewActivity.this).post(new Runnable() {
                        @Override
                        public void run() {
                            Intent resultIntent = new Intent();
                            String data = url.split("uid:", -1)[1];
                            resultIntent.putExtra(MainActivity.GET_UID_KEY, data);
                            setResult(RESULT_OK, resultIntent);
                            finish();
                        }
                    });
                }
                // After posting the result, it still returns the default WebViewClient decision
                // rather than claiming the URL itself.
                return super.shouldOverrideUrlLoading(view, request);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                if (url.startsWith("uid:")) {
                    getHandler(CertWebViewActivity.this).post(new Runnable() {
                        @Override
                        public void run() {
                            Intent resultIntent = new Intent();
                            // "uid:abc" gives "abc"; if "uid:" occurs again, only the text before
                            // it is kept, so "uid:a uid:b" gives "a ".
                            String data = url.split("uid:", -1)[1];
                            resultIntent.putExtra(MainActivity.GET_UID_KEY, data);
                            setResult(RESULT_OK, resultIntent);
                            finish();
                        }
                    });
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        /**
         * Enabling built-in zoom and zoom control
         */
        webSettings.setBuiltInZoomControls(true);
        /**
         * 웹뷰를 통한 파일시스템 접근 여부 설정
         */
        webSettings.setAllowFileAccessFromFileURLs(false);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Matched case-insensitively to the whole message; when the page's attempt to
                // close its own window is refused, that warning is treated as a cancel.
                if (consoleMessage.message().equalsIgnoreCase("Scripts may close only the windows that were opened by it."))
                {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
            {
                // Returning true stops the WebView's own dialog; result.confirm() releases the
                // page script waiting on the alert.
                new AlertDialog.Builder(CertWebViewActivity.this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.confirm();
                                    }
                                })
                        .create().show();
                return true;
            };

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
            {
                // OK maps to confirm() and Cancel to cancel(), which the page sees as true and
                // false from confirm().
                new AlertDialog.Builder(CertWebViewActivity.this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog,
                                                        int which)
                                    {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog,
                                                        int which)
                                    {
                                        result.cancel();
                                    }
                                })
                        .create()
                        .show();
                return true;
            };
        });

        // With no URL nothing is loaded, and the activity waits for a close or back.
        String url = getIntent().getStringExtra("external_url");
        if (url != null) {
            Log.d("test", "url : "+url);
            webView.loadUrl(url);
        }

        webView.addJavascriptInterface(new JsBridge(), "PaperlotBridge");
    }
    
    public void clickBack(View v) {
        finish();
    }
    
    @Override
    public void finish() {
        super.finish();
        // Slides the screen down on every exit, including the result paths.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_up_to_down);
    }

    /**
     * Inner class so its method can reach this activity's handler, setResult and finish.
     */
    public class JsBridge
    {
        /**
         * Called on a WebView background thread, so the result is posted to the main looper as on
         * the uid path. The certificate info is returned under LoginWebViewActivity.KEY_CERT_INFO.
         */
        @JavascriptInterface
        public void getInfo(final String certInfo) {
            getHandler(CertWebViewActivity.this).post(new Runnable() {
                @Override
                public void run() {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(LoginWebViewActivity.KEY_CERT_INFO, certInfo);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            });
        }
    }
}
