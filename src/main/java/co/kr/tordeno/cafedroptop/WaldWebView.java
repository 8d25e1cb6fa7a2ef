package co.kr.tordeno.cafedroptop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.prefs.PaymentHelper;

/**
 * The app's web view: it knows its root page, shows a spinner while a page loads and hands the
 * page's calls on the "PaperlotBridge" bridge to its screen.
 */
public class WaldWebView extends WebView {

    /**
     * What a page can ask of the screen that hosts it. Bridge methods run on a background thread,
     * so each screen moves to the UI thread where it needs to; the bridge posts the Kakao link and
     * the brightness calls there itself.
     */
    public interface WebCallback {
        void openUrl(String url);
        void openStoreUrl(String url);
        void openInNewView(String url);
        void openExternalUrl(String url);
        void reloadPage(String close);
        void closeView();
        void openOrder(String storeId);
        void openOrderTarget(String url);
        void setStoreId(String storeId);
        void showSideMenu();
        void closeSideMenu();
        void clickSideMenu(String path);
        void getLonLat();
        void setBrightness(String onOff);
        void showContacts();
        void showAddressSearch();
        void setAddress();
        void kakaoLink();
        void unlinkMember(String type);
        void unlinkFinished();
        void logOut();
        String rewriteUrl(String url);
    }

    public WebCallback callback;
    /**
     * Empty until setRootUrl, so getRootPath gives "" rather than failing.
     */
    public String rootUrl = "";
    public ProgressBar spinner;

    public WaldWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets up the page settings, the client and the bridge; noCache makes every page load from the
     * network.
     */
    public void setCallback(WebCallback webCallback, boolean noCache) {
        callback = webCallback;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Lets page scripts open windows without a user click.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (noCache) {
            // Without noCache the view keeps its default cache mode.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The spinner is optional; pages load the same without one.
                if (spinner != null) {
                    spinner.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (spinner != null) {
                    spinner.setVisibility(View.GONE);
                }
            }
        });
        // Takes effect from the next page load, so setCallback must run before the first loadUrl.
        addJavascriptInterface(new Bridge(), "PaperlotBridge");
    }

    public void setRootUrl(String url) {
        rootUrl = url;
    }

    public String getRootPath() {
        return stripPath(rootUrl);
    }

    /** The URL without its query, so that a page is the same whatever its parameters. */
    public String stripPath(String url) {
        return url == null ? "" : url.split("\\?")[0];
    }

    public void setSpinner(ProgressBar progressBar) {
        spinner = progressBar;
    }

    public class Bridge {
        /**
         * Each call reaches callback on the bridge thread. callback is set before the bridge is
         * added, so it is there for every call.
         */
        @JavascriptInterface public void openUrl(String url) { callback.openUrl(url); }
        @JavascriptInterface public void openStoreUrl(String url) { callback.openStoreUrl(url); }
        @JavascriptInterface public void openInNewView(String url) { callback.openInNewView(url); }
        @JavascriptInterface public void openExternalUrl(String url) { callback.openExternalUrl(url); }
        @JavascriptInterface public void reloadPage(String close) { callback.reloadPage(close); }
        @JavascriptInterface public void closeView() { callback.closeView(); }
        @JavascriptInterface public void openOrder(String storeId) { callback.openOrder(storeId); }
        @JavascriptInterface public void openOrderTarget(String url) { callback.openOrderTarget(url); }
        @JavascriptInterface public void setStoreId(String storeId) { callback.setStoreId(storeId); }
        @JavascriptInterface public void showSideMenu() { callback.showSideMenu(); }
        @JavascriptInterface public void closeSideMenu() { callback.closeSideMenu(); }
        @JavascriptInterface public void clickSideMenu(String path) { callback.clickSideMenu(path); }
        @JavascriptInterface public void getLonLat() { callback.getLonLat(); }
        /**
         * Posted to the view's thread because the screen's window is changed here.
         */
        @JavascriptInterface public void setBrightness(final String onOff) { post(() -> callback.setBrightness(onOff)); }
        @JavascriptInterface public void showContacts() { callback.showContacts(); }
        @JavascriptInterface public void showAddressSearch() { callback.showAddressSearch(); }
        @JavascriptInterface public void setAddress() { callback.setAddress(); }
        @JavascriptInterface public void kakaoLink() { post(() -> callback.kakaoLink()); }
        @JavascriptInterface public void unlinkMember(String type) { callback.unlinkMember(type); }
        @JavascriptInterface public void unlinkFinished() { callback.unlinkFinished(); }
        @JavascriptInterface public void logOut() { callback.logOut(); }

        /** Pays for an order with the card app; orderData is "id|partner|partnerId|merchant|user|price". */
        @JavascriptInterface
        public void startPayment(final String orderData) {
            // Posted to the UI thread because the payment is started from the screen. The callback
            // must be an Activity, or the cast throws.
            post(new Runnable() {
                @Override
                public void run() {
                    PaymentHelper.startPayment((Activity) callback, orderData);
                }
            });
        }
    }
}
