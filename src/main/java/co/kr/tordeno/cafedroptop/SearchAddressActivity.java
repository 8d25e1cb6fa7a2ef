/*
 * Shows the address search page in a full-screen web view through PayWebViewActivity.showPage and
 * returns the chosen address as RESULT_OK. The page calls setAddress on its bridge, which puts the
 * address in the result intent under the shared key and finishes, and finish then plays the
 * slide-down exit.
 */
package co.kr.tordeno.cafedroptop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.stamp.AppConfig;

/**
 * The address search page; the address the user picks goes back under AppConfig.searchAddressKey.
 */
public class SearchAddressActivity extends Activity {
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = PayWebViewActivity.showPage(this, new SearchJsBridge(),
                AppConfig.serverUrl + "/" + AppConfig.webUiPathSegment + "/addr_search.php");
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_up_to_down);
    }

    /**
     * Its methods run on the web view's bridge thread; setResult and finish are called straight
     * from there.
     */
    public class SearchJsBridge {
        @JavascriptInterface
        public void setAddress(String address) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(AppConfig.searchAddressKey, address);
            // The result is set before finish so the caller receives the address with RESULT_OK.
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }
}
