/*
 * Shows the login, join or agreement page whose URL arrives in the "login_web_url" extra, falling
 * back to the WaldNDK login URL. Each navigation goes through handleUrl, and what it does depends
 * on the link. A "uid:" link from a server page saves the id, passes it to push registration and
 * starts MainActivity. A link containing user_login.php closes this screen, and other server links
 * load in place. Popup windows open CertWebViewActivity for a result, and the returned data is
 * handed to the page's setInfo function; pages can also close the screen through
 * PaperlotBridge.closeView.
 */
package co.kr.tordeno.cafedroptop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import app.stamp.AppConfig;
import app.stamp.push.PushRegistrar;
import app.prefs.AppPrefs;

import com.waldget.stamp.WaldNDK;
import com.waldget.stamp.util.ServerUtil;

import org.json.JSONObject;

import java.io.IOException;

public class LoginWebViewActivity extends Activity {
  /**
   * Bound to the main looper; handleUrl posts its launch and finish calls through it.
   */
  public Handler mainHandler;
  public WebView webView;
  public WaldNDK waldNdk = new WaldNDK();
  /**
   * Extra key read from the result intent in onActivityResult.
   */
  public static String KEY_CERT_INFO = "key_cert_info";
  /**
   * Request code for the screen started in onCreateWindow; onActivityResult matches on it.
   */
  public static int REQUEST_CERT_CODE = 101;

  public static boolean routeUrl(LoginWebViewActivity act, String url) {
    return act.handleUrl(url);
  }


  /**
   * Writes the URL under the "login_web_url" key, which both this activity and FirstActivity read
   * in onCreate.
   */
  public static void putWebUrl(Intent intent, String loginUrl) {
    intent.putExtra("login_web_url", loginUrl);
  }

  /**
   * Same prefix test as in FirstActivity; a null URL counts as not a server URL.
   */
  private static boolean isServerUrl(String url) {
    return url != null && (url.startsWith(AppConfig.serverUrl) || url.startsWith(AppConfig.serverUrlSecure));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);
    String loginUrl = getIntent().getStringExtra("login_web_url");
    mainHandler = new Handler(getMainLooper());
    webView = findViewById(R.id.loginWebView);
    webView.setWebViewClient(new android.webkit.WebViewClient() {
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
      }

      // Both overloads route to handleUrl, which always returns true, so every link goes through
      // it.
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        return LoginWebViewActivity.routeUrl(LoginWebViewActivity.this, url);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {

        return LoginWebViewActivity.routeUrl(LoginWebViewActivity.this, url);
      }
    });

    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    webSettings.setDomStorageEnabled(true);
    webSettings.setJavaScriptEnabled(true);
    webSettings.setBuiltInZoomControls(true);
    // Together with setJavaScriptCanOpenWindowsAutomatically, this lets window.open and
    // target=_blank links reach onCreateWindow below.
    webSettings.setSupportMultipleWindows(true);
    // Cached resources are used even when expired; the network is used only for what is not
    // cached.
    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    webSettings.setAllowFileAccessFromFileURLs(false);


    // Pages call PaperlotBridge.closeView(...) to close this screen.
    webView.addJavascriptInterface(new CloseJsBridge(), "PaperlotBridge");
    webView.setWebChromeClient(new WebChromeClient() {

      @Override
      public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        setResult(RESULT_CANCELED);
        finish();
      }

      // The message logged when a script closes a window it did not open is treated as a close
      // request with RESULT_CANCELED.
      @Override
      public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (consoleMessage.message().equalsIgnoreCase("Scripts may close only the windows that were opened by it.")) {
          setResult(RESULT_CANCELED);
          finish();
        }
        return super.onConsoleMessage(consoleMessage);
      }

        // The popup's first finished page is never shown here; its URL goes to
        // CertWebViewActivity, started for a result under REQUEST_CERT_CODE with the
        // slide_in_down_to_up and hold animations.
        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
          WebView newView = new WebView(view.getContext());
          newView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
              // Popup windows are shown in the certification screen
              view.destroy();
              Intent intent = new Intent(getApplicationContext(), CertWebViewActivity.class);
              CertWebViewActivity.putExternalUrl(intent, url);
              startActivityForResult(intent, REQUEST_CERT_CODE);
              overridePendingTransition(R.anim.slide_in_down_to_up,R.anim.hold);
            }
          });
          // Sending the message with the new view in its transport attaches the popup; returning
          // true reports that a window was created.
          WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
          transport.setWebView(newView);
          resultMsg.sendToTarget();
          return true;
        }

        // Dialogs work as in FirstActivity: the page waits until a button calls confirm or cancel
        // on the result.
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
          AlertDialog.Builder b = new AlertDialog.Builder(LoginWebViewActivity.this);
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

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   final JsResult result) {
          new AlertDialog.Builder(LoginWebViewActivity.this).setMessage(message)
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

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                  final JsPromptResult result) {
          final EditText textView = new EditText(LoginWebViewActivity.this);
          textView.setInputType(InputType.TYPE_CLASS_TEXT);
          textView.setText(defaultValue);
          new AlertDialog.Builder(LoginWebViewActivity.this).setView(textView).setMessage(message)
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
      }

    );

    if (loginUrl == null) {
      loginUrl = waldNdk.getUserLoginUrl(AppConfig.appCode);
    }

    webView.loadUrl(loginUrl);

  }

  /**
   * Always returns true: uid links log in, user_login.php links close this screen, server links
   * load here, and every other link is ignored.
   */
  public final boolean handleUrl(final String url) {
    if( url.startsWith( "uid:" )){
      // Only a page shown from a server root may hand over a user id.
      if (!isServerUrl(webView.getUrl())) {
        return true;
      }

      // A bare "uid:" gives an empty id.
      String uid = url.split("uid:", -1)[1];
      // Example: "uid:42" stores "42", registers push with it, and then clears the task for
      // MainActivity.
      AppPrefs.saveUserId(LoginWebViewActivity.this, uid);
      try {
        PushRegistrar.registerPushToken(LoginWebViewActivity.this, new ServerUtil.ResultInterface() {                           @Override
          public void callbackResult(String status) {
            Log.d("test", "result : " + status);
          }
        }, uid);
      } catch (IOException e) {
        e.printStackTrace();
      }

      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          Intent intent = new Intent(LoginWebViewActivity.this, MainActivity.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          LoginWebViewActivity.this.startActivity(intent);
        }});
    } else if( url.contains("user_login.php")) {
      mainHandler.post(new Runnable() {
                         @Override
                         public void run() {
                           LoginWebViewActivity.this.finish();
                         }
                       });
    } else {
      // Links outside both server roots are dropped without loading.
      if (url.startsWith(AppConfig.serverUrl) || url.startsWith(AppConfig.serverUrlSecure)) {
          webView.loadUrl(url);
      }
    }
    return true;
  }

  /**
   * Exposed as PaperlotBridge; its method runs on a WebView background thread.
   */
  public class CloseJsBridge {

    /**
     * params is not used, so any call closes the screen.
     */
    @JavascriptInterface
    public void closeView(String params) {
      finish();
    }
  }

  /**
   * Same back-key walk as in FirstActivity, but bounded by the list size and skipping entries that
   * are missing.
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
      // getItemAtIndex returns null for an index below zero, and those steps are skipped. Example:
      // with size 3, current index 1 and a same-page entry at 0, idx 1 matches, idx 2 points at -1
      // and is skipped, and idx reaches 3, ending the loop.
      while (idx < mWebBackForwardList.getSize()) {
        WebHistoryItem historyItem = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - idx);
        if(historyItem == null) {
          idx++;
          continue;
        }
        backPage = historyItem.getUrl().split("php")[0];
        if (currentUrl.equalsIgnoreCase(backPage) && !backPage.startsWith("uid:")) {
          idx++;
          currentUrl = backPage;
          continue;
        }
        ret = idx;
        break;
      }

      // Reaching the list size means no different page was found, so the key falls to the default
      // activity handling.
      if (idx >= mWebBackForwardList.getSize()) {
        return super.dispatchKeyEvent(event);
      } else {
        // ret pages back in one jump; a ret of 1 is a plain goBack.
        if(ret != 1){
          webView.goBackOrForward((ret) * -1);
        } else {
          webView.goBack();
        }

        return true;
      }
    }

    return super.dispatchKeyEvent(event);
  }

  /**
   * Only an OK result for REQUEST_CERT_CODE is consumed here; everything else goes to the default
   * handling.
   */
  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    if (requestCode == REQUEST_CERT_CODE && resultCode == RESULT_OK) {
      Bundle bundle = data.getExtras();
      String certInfo = bundle.getString(KEY_CERT_INFO);
      // JSONObject.quote turns the data into a quoted, escaped JavaScript string, so abc"d arrives
      // as "abc\"d"; a missing value arrives as the text "null".
      webView.loadUrl("javascript:setInfo(" + JSONObject.quote(String.valueOf(certInfo)) + ")");
    } else {

      super.onActivityResult(requestCode, resultCode, data);
    }
  }
}
