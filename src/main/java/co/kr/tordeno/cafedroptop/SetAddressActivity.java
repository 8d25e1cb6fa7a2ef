/*
 * Shows the server's address-setting page in a WebView and lets that page save an address or ask
 * for the device's coordinates through a JavaScript bridge. The start URL carries the user id,
 * plus coordinates when location can be read. After each page loads, the form is prefilled from
 * the values saved in AppPrefs. Bridge calls arrive off the UI thread, so UI work is posted
 * through handler or webView. The activity ends with RESULT_OK after a save, RESULT_CANCELED on
 * back, or with no result when the page navigates to a URL containing "closeplc".
 */
package co.kr.tordeno.cafedroptop;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

import app.stamp.AppConfig;
import app.prefs.AppPrefs;

import co.kr.tordeno.cafedroptop.util.GpsInfo;

public class SetAddressActivity extends Activity {
    public WebView webView;

    /**
     * Bound to the main looper in onCreate, before the bridge is registered, so bridge methods can
     * post finish, setResult and dialogs to the UI thread.
     */
    public Handler handler;
    public String userId;
    /**
     * Created lazily by whichever of getAddressUrl, getLonLat or onResume needs it first, and then
     * shared by all of them.
     */
    public GpsInfo gpsInfo = null;

    /**
     * Sets RESULT_CANCELED so the caller can tell leaving this screen apart from a saved address,
     * which sets RESULT_OK.
     */
    public void clickBack(View v){
        setResult(RESULT_CANCELED);
        finish();
    }

    public class AddressBridge {
        // Fields arrive joined by "||"; six entries are expected.
        @JavascriptInterface
        public void setAddress(String data){
            // Both pipes are escaped because split takes a regex, and -1 keeps empty trailing
            // fields; with fewer than six parts the indexing below throws
            // ArrayIndexOutOfBoundsException on the JavaScript bridge thread.
            final String address[] = data.split("\\|\\|", -1);

            // The address is stored before the activity closes, so it is already in AppPrefs when
            // the caller receives RESULT_OK.
            AppPrefs.saveAddress(getApplicationContext(), address[0], address[1], address[2], address[3], address[4], address[5]);

            // setResult and finish are posted to the main looper because this method runs on the
            // bridge thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void getLonLat(){
            // Below Android M, location permission is granted at install time, so only the other
            // branch needs a runtime check.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // The dialog must be built on the UI thread, so it is posted like the result.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showPermissionDialog("위치정보 권한", "위치정보 권한이 없습니다. 모바일 주문을 하시려면 위치정보 권한이 필요합니다. 설정으로 이동 후 위치정보 권한에 체크 하시겠습니까");
                        }
                    });
                    // Without permission, the page gets no setLonLat call; it only sees the
                    // dialog.
                    return;
                }

                if (gpsInfo == null) {
                    gpsInfo = new GpsInfo(getApplicationContext());
                }

                // When no location source is available, the user is offered the location settings,
                // and the page receives nothing.
                if(gpsInfo.getCanGetLocation()){
                    gpsInfo.getLocation();
                    Log.d("test", "lon : " + gpsInfo.getLongitude() + " lat : " + gpsInfo.getLatitude());
                    // loadUrl must run on the UI thread. With, for example, lon 127.0 and lat
                    // 37.5, the page receives javascript:setLonLat('127.0', '37.5').
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:setLonLat('" + gpsInfo.getLongitude() + "', '" + gpsInfo.getLatitude() + "')");
                        }
                    });
                }else{
                    gpsInfo.showSettingsAlert();
                }
            }else{
                if(gpsInfo == null) gpsInfo = new GpsInfo(getApplicationContext());

                if(gpsInfo.getCanGetLocation()){
                    gpsInfo.getLocation();
                    Log.d("test", "lon : " + gpsInfo.getLongitude() + " lat : " + gpsInfo.getLatitude());
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:setLonLat('" + gpsInfo.getLongitude() + "', '" + gpsInfo.getLatitude() + "')");
                        }
                    });
                }else{
                    gpsInfo.showSettingsAlert();
                }
            }
        }
    }

    /**
     * Every navigation is taken over here, so this always returns true and the WebView never loads
     * a URL on its own; only the app server's pages are loaded, since they get the bridge.
     */
    public boolean handleUrl(String url)
    {
        // A URL that contains "closeplc" anywhere closes the screen instead of loading.
        if(url.contains("closeplc"))
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
            return true;
        }else if (FirstActivity.isServerUrl(url)) {
            webView.loadUrl(url);
        }

        // Returning true for every other URL means a URL rejected by FirstActivity.isServerUrl is
        // neither loaded here nor passed to another app.
        return true;
    }

    public final String getAddressUrl()
    {
        String url = AppConfig.serverUrl + "/webui_m/addr_set.php?uid=" + userId;

        // Below M, coordinates are added whenever a location is available. For example, the URL
        // becomes …addr_set.php?uid=<id>&lon=127.0&lat=37.5.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (gpsInfo == null) {
                gpsInfo = new GpsInfo(getApplicationContext());
            }

            if (gpsInfo.getCanGetLocation()) {
                gpsInfo.getLocation();

                url += "&lon="+gpsInfo.getLongitude()+"&lat="+gpsInfo.getLatitude();
            }
        }else{
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Without permission, the page opens without coordinates and can still request
                // them later through getLonLat.
                return url;
            }

            if (gpsInfo == null) {
                gpsInfo = new GpsInfo(getApplicationContext());
            }

            if (gpsInfo.getCanGetLocation()) {
                gpsInfo.getLocation();

                url += "&lon="+gpsInfo.getLongitude()+"&lat="+gpsInfo.getLatitude();
            }
        }

        return url;
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish path (back, a saved address, closeplc) plays the same exit animation,
        // sliding this screen down while the one below holds still.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_up_to_down);
    }

    public void applyColors()
    {
        RelativeLayout topView = findViewById(R.id.topView);
        // Color.parseColor throws IllegalArgumentException on a value it cannot read. The saved
        // colors must be in a form it accepts, such as "#RRGGBB".
        topView.setBackgroundColor(Color.parseColor(AppPrefs.getValue(this, AppPrefs.MAIN_COLOR)));

        ImageButton closeButton = findViewById(R.id.closeButton);
        closeButton.setColorFilter(Color.parseColor(AppPrefs.getValue(this, AppPrefs.HEADER_COLOR)));

        TextView titleTextView = findViewById(R.id.titleTextView);
        titleTextView.setTextColor(Color.parseColor(AppPrefs.getValue(this, AppPrefs.HEADER_COLOR)));
    }

    public final void setupWebViewClient()
    {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                String addr = null, addrDetail = null, phone = null, postcode = null;

                // Prefill the address form with the saved values
                if(url.contains("addr_set.php")) {
                    addr = AppPrefs.getValue(getApplicationContext(), AppPrefs.ADDRESS);
                    addrDetail = AppPrefs.getValue(getApplicationContext(), AppPrefs.ADDRESS_DETAIL);
                    postcode = AppPrefs.getValue(getApplicationContext(), AppPrefs.POSTCODE);
                    phone = AppPrefs.getValue(getApplicationContext(), AppPrefs.CONTACT);

                    // The form is prefilled when both address parts are saved, or when a postcode
                    // or a contact is saved. The arguments go in the order address, detail, phone,
                    // postcode, even though the postcode is read before the phone.
                    if ((addr != null && addrDetail != null) || postcode != null || phone != null) {
                        // Each value goes through toJsString, so quotes and line breaks cannot end
                        // the string literal; a null becomes an empty string.
                        String script = "viewAddr(" + toJsString(addr) + ", " + toJsString(addrDetail) + "," + toJsString(phone) + ", " + toJsString(postcode) + ",'1')";
                        // evaluateJavascript exists from KitKat on; older versions run the same
                        // script as a javascript: URL.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript(script, null);
                        } else {
                            webView.loadUrl("javascript:" + script);
                        }
                    }
                }

                // Cookies are written to storage after every page, so a server session set on this
                // page outlives the activity. CookieSyncManager is used before Lollipop and
                // CookieManager.flush afterwards.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieSyncManager.getInstance().sync();
                } else {
                    CookieManager.getInstance().flush();
                }
            }

            // Older-API error callback. It is kept alongside the request-based overload below so
            // failures are logged on every version.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                Log.d("test", "page Error+ " + errorCode + " : " + description);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();

                return handleUrl(url);
            }

            // String overload used by older WebView versions. Both overloads route through
            // handleUrl, so navigation follows the same rules everywhere.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                Log.d("test", "page Error + " + error.toString());
            }
        });
    }

    /**
     * JSONObject.quote wraps the value in double quotes and escapes quotes, backslashes and
     * control characters, so a"b becomes "a\"b". U+2028 and U+2029 are valid inside JSON strings
     * but end a line in older JavaScript, so they are escaped here as well.
     */
    private static String toJsString(String value)
    {
        return JSONObject.quote(value)
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * OK opens this app's page in system settings, where the permission can be granted.
     * FLAG_ACTIVITY_NEW_TASK starts that page as its own task. When the user comes back, onResume
     * checks again.
     */
    public void showPermissionDialog(String title, String content)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton(getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:"+getPackageName()));
                        intent.addCategory("android.intent.category.DEFAULT");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });

        builder.setNegativeButton(getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_address);

        // Must follow setContentView, because the views it colors come from that layout.
        applyColors();

        userId = AppPrefs.getUserId(this);

        handler = new Handler(getMainLooper());

        webView = findViewById(R.id.externalWebView);
        // This default client is replaced a few lines later by setupWebViewClient.
        webView.setWebViewClient(new WebViewClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccessFromFileURLs(false);

        // Installed before the first loadUrl, so the first page already gets the prefill and the
        // URL routing.
        setupWebViewClient();

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        // The page's script calls the bridge by the name "PaperlotBridge". Its methods run on a
        // WebView background thread.
        webView.addJavascriptInterface(new AddressBridge(), "PaperlotBridge");


        // Built after userId is read, because the URL carries it as uid.
        String url = getAddressUrl();
        webView.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads the location on every resume, for example after the user grants permission in
        // settings, so the next getLonLat call gets a current fix.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            if (gpsInfo == null) {
                gpsInfo = new GpsInfo(this);
                gpsInfo.getLocation();
            }else{
                gpsInfo.getLocation();
            }
        }else{
            if (gpsInfo == null) {
                gpsInfo = new GpsInfo(this);
                gpsInfo.getLocation();
            }else{
                gpsInfo.getLocation();
            }
        }
    }
}
