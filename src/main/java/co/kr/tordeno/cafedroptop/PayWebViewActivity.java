package co.kr.tordeno.cafedroptop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The order screen: shows the order page it is given and hands back RESULT_OK with the order id
 * under "key_pay_result" once the page reports the order.
 */
public class PayWebViewActivity extends Activity {
    public WebView webView;

    /**
     * Callers set the page this way so the key matches the one onCreate reads.
     */
    public static void putUrlExtra(Intent intent, String url) {
        intent.putExtra("order_url", url);
    }

    /**
     * Shows a page full screen with the page's bridge; the address search screen is shown the same
     * way.
     */
    public static WebView showPage(Activity activity, Object bridge, String url) {
        // Both screens reuse the login layout, so that layout must keep its loginWebView.
        activity.setContentView(R.layout.activity_login);
        WebView webView = activity.findViewById(R.id.loginWebView);
        // A plain client keeps followed links inside this view instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Added before loadUrl because an interface is only seen by pages loaded after it is
        // added.
        webView.addJavascriptInterface(bridge, "PaperlotBridge");
        webView.loadUrl(url);
        return webView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = showPage(this, new PayJsBridge(), getIntent().getStringExtra("order_url"));
    }

    @Override
    public void finish() {
        super.finish();
        // Placed after super.finish so every way of closing, the bridge's included, slides the
        // screen down.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_up_to_down);
    }

    public class PayJsBridge {
        /**
         * Runs on a bridge thread; whatever orderId the page passes, null included, goes back as
         * the result.
         */
        @JavascriptInterface
        public void payResult(String orderId) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("key_pay_result", orderId);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }
}
