/*
 * Shows a web page in a WaldWebView and serves as its WebCallback, turning page requests into
 * child screens or into a result for the activity that started it. onCreate reads the URL from the
 * intent extras, appends location through rewriteUrl and loads it. onResume and onPause start and
 * stop the shake detector, GPS and foreground listener, and raise or restore screen brightness on
 * barcode pages. Page callbacks set goHome, forwardResult, hasMenuSelection, pendingUrl and
 * selectedMenu, and finish() reads those flags to pick the result code and extras. Child results
 * come back through onActivityResult and are passed to the page as javascript: calls.
 */
package co.kr.tordeno.cafedroptop;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.stamp.AppConfig;
import app.prefs.PaymentHelper;
import app.prefs.AppPrefs;
import app.prefs.ShakeDetector;

import co.kr.tordeno.cafedroptop.push.MessagingService;
import co.kr.tordeno.cafedroptop.util.GpsInfo;

import com.waldget.stamp.WaldNDK;

import java.util.ArrayList;

public class BarcodeWebViewActivity extends Activity implements WaldWebView.WebCallback, MessagingService.ForegroundListener {

    public Handler handler;
    public LinearLayout baseLayout;
    public WaldWebView webView;
    public ShakeDetector shakeHelper;
    public Vibrator vibrator;

    public GpsInfo gpsInfo = null;

    public WaldNDK waldNdk;

    /**
     * Picks the closing animation in finish(): true slides the screen down, false slides it out
     * left to right; showStampCardShaking opens its child with true.
     */
    public boolean isModal = false;
    /**
     * When set and goHome is not, finish() returns RESULT_OK, adding pendingUrl under
     * RESULT_URL_KEY only if it is non-null.
     */
    public boolean forwardResult = false;
    /**
     * Checked first in finish(), so it wins over forwardResult and a menu selection; the result is
     * resultHome carrying pendingUrl.
     */
    public boolean goHome = false;
    /**
     * finish() needs both this flag and a non-null selectedMenu to return resultSelected, so
     * setStoreId, which sets only selectedMenu, never produces that result by itself.
     */
    public boolean hasMenuSelection = false;
    public String pendingUrl = null;
    public String selectedMenu =  null;

    /**
     * Holds the window's brightness as read in onCreate; a negative value such as -1 means no
     * override, so restoring it hands brightness back to the system setting.
     */
    public float originalBrightness = -1f;
    public boolean brightnessBoosted = false;

    /**
     * Custom result codes; RESULT_OK is -1 and RESULT_CANCELED is 0, so 3 and 4 stay distinct from
     * both, and onActivityResult tests for them by value.
     */
    public static int resultHome = 3;
    public static int resultSelected = 4;

    public BarcodeWebViewActivity()
    {
        super();
        // Created in the constructor so it exists before onCreate configures it.
        waldNdk = new WaldNDK();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_barcode);

        // waldNdk is set up before any URL is built, since showStampCardShaking asks it for a URL
        // later.
        waldNdk.setTitleUrl(AppConfig.serverUrl);
        waldNdk.setFolderName(AppConfig.webUiPathSegment);
        waldNdk.setVersion(AppConfig.apiBasePath);

        // Bound to the main looper; openStoreUrl posts its child launch through it.
        handler = new Handler(getMainLooper());
        baseLayout = findViewById(R.id.baseView);
        webView = findViewById(R.id.externalWebView);
        String url = getIntent().getStringExtra("external_url");
        getIntent().getStringExtra("external_title");
        isModal = getIntent().getBooleanExtra("is_modal", false);

        // Runs before rewriteUrl so location can be appended when permission is already granted;
        // otherwise gpsInfo stays null and the URL loads unchanged.
        initGps();
        webView.setCallback(this, true);

        String rewrittenUrl =  rewriteUrl(url);
        webView.loadUrl(rewrittenUrl);
        // The root is the rewritten URL; openUrl and the resultHome branch compare stripped paths
        // against it to decide between reloading here and finishing.
        webView.setRootUrl(rewrittenUrl);

        // 현재 기기 밝기 저장
        originalBrightness =  getWindow().getAttributes().screenBrightness;

        shakeHelper = new ShakeDetector(this);
        shakeHelper.setListener(new ShakeDetector.ShakeListener() {
            @Override
            public void onShake() {
                showStampCardShaking();
            }
        });

        vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);

        // Waits until baseLayout has a measured width, then removes itself so the sizing runs
        // once; for example a width of 1000 px gives a web view of 700 by 900 px.
        ViewTreeObserver vto = baseLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = baseLayout.getWidth();
                baseLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                webView.getLayoutParams().width = (int) (width * 0.7);
                webView.getLayoutParams().height = (int) (width * 0.9);
                webView.requestLayout();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Every resource started in onResume is released here in turn, and gpsInfo is kept so
        // initGps can reuse it.
        shakeHelper.stop();
        MessagingService.setForegroundListener(null);
        if (gpsInfo != null) {
            gpsInfo.stopUsingGps();
        }

        // Restores brightness when either the barcode page raised it in onResume or setBrightness
        // boosted it.
        if (webView.getUrl().contains("/webui_m/main_barcode.php") || brightnessBoosted) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.screenBrightness = originalBrightness;
            getWindow().setAttributes(layoutParams);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        shakeHelper.start();
        MessagingService.setForegroundListener(this);
        // Called on every resume because onPause stopped GPS; if permission was granted since the
        // last pass, gpsInfo is first created here.
        initGps();

        if (webView.getUrl().contains("/webui_m/main_barcode.php") || brightnessBoosted) {
            // 밝기 최대로 설정
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.screenBrightness = 1f;
            getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * On API 23 and above, without coarse location permission it returns early and gpsInfo stays
     * as it was; on older versions permissions are granted at install, so it creates gpsInfo
     * directly. Either way an existing gpsInfo is reused before getLocation.
     */
    public final void initGps() {
        // gps 체크
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (result != PackageManager.PERMISSION_GRANTED) return;

            if (gpsInfo == null)
            {
                gpsInfo = new GpsInfo(this);
            }
        }
        else
        {
            if (gpsInfo == null) {
                gpsInfo = new GpsInfo(this);
            }
        }

        gpsInfo.getLocation();
    }

    @Override
    public void openUrl(String url) {
        // Compares case-insensitively; if the target has the same path as this screen's root it
        // reloads in place, otherwise it finishes with resultHome so the parent navigates.
        if (webView.getRootPath().equalsIgnoreCase(webView.stripPath(url))) {
            webView.reload();
        } else {
            goHome = true;
            pendingUrl = url;
            finish();
        }
    }

    @Override
    public void openExternalUrl(String url) {

    }

    @Override
    public void openOrderTarget(String url) {
        Intent intent = new Intent(getApplicationContext(), PayWebViewActivity.class);
        PayWebViewActivity.putUrlExtra(intent, url);
        startActivityForResult(intent, AppConfig.orderRequestCode);
        overridePendingTransition(R.anim.slide_in_down_to_up, R.anim.hold);
    }

    @Override
    public void reloadPage(String param) {
        // forwardResult is set for any value, but only "1" finishes now; with another value the
        // flag stays, and a later finish returns RESULT_OK.
        forwardResult = true;
        if (param.equalsIgnoreCase("1")) finish();
    }

    @Override
    public void openOrder(String storeId) {
        // finish() returns resultSelected with this id unless goHome or forwardResult was already
        // set, since those are checked first.
        selectedMenu = storeId;
        hasMenuSelection = true;

        finish();
    }

    @Override
    public void setAddress() {
        // The result comes back under SET_ADDRESS_CODE, where setAddressSendToPage passes the
        // saved address to the page.
        Intent resultIntent = new Intent(getApplicationContext(), SetAddressActivity.class);
        startActivityForResult(resultIntent, MainActivity.SET_ADDRESS_CODE);
        overridePendingTransition(R.anim.slide_in_down_to_up, R.anim.hold);
    }

    @Override
    public void setStoreId(String storeId) {
        selectedMenu = storeId;
    }

    @Override
    public void clickSideMenu(String code) {

    }

    @Override
    public void closeSideMenu() {
    }

    @Override
    public void showSideMenu() {

    }

    @Override
    public void kakaoLink() {

    }

    @Override
    public void getLonLat() {
        // Both branches do the same work; the first only adds the runtime permission check.
        // Without location it shows the settings alert and sends nothing; otherwise it calls
        // setLonLat on the page.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (result != PackageManager.PERMISSION_GRANTED) return;

            if (gpsInfo == null)
                gpsInfo = new GpsInfo(getApplicationContext());

            if (!gpsInfo.getCanGetLocation()) {
                gpsInfo.showSettingsAlert();
                return;
            }

            gpsInfo.getLocation();
            Log.d("test", "lon : " + gpsInfo.getLongitude() + " lat : " + gpsInfo.getLatitude());

            // Posted so loadUrl runs on the web view's thread whatever thread invoked getLonLat.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:setLonLat('" + gpsInfo.getLongitude() + "', '" + gpsInfo.getLatitude() + "')");
                }
            });
        }
        else
        {
            if (gpsInfo == null)
                gpsInfo = new GpsInfo(getApplicationContext());

            if (!gpsInfo.getCanGetLocation()) {
                gpsInfo.showSettingsAlert();
                return;
            }

            gpsInfo.getLocation();
            Log.d("test", "lon : " + gpsInfo.getLongitude() + " lat : " + gpsInfo.getLatitude());

            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:setLonLat('" + gpsInfo.getLongitude() + "', '" + gpsInfo.getLatitude() + "')");
                }
            });
        }
    }

    @Override
    public void showAddressSearch() {
        Intent intent = new Intent(getApplicationContext(), SearchAddressActivity.class);
        // The chosen address returns as a string under searchAddressKey and is passed to
        // get_address on the page.
        startActivityForResult(intent, AppConfig.searchAddressRequestCode);
        overridePendingTransition(R.anim.slide_in_down_to_up, R.anim.hold);
    }

    @Override
    public void openStoreUrl(final String url) {
        // Three cases: order_main.php or webui_m/main URLs are returned to the parent as RESULT_OK
        // with the URL; ppcard.php while this screen's root contains "ppcard_" is returned as
        // resultHome; anything else opens another non-modal BarcodeWebViewActivity on top.
        if (url.contains("order_main.php") || url.contains("webui_m/main")) {
            pendingUrl = url;
            forwardResult = true;
            finish();
        } else if (url.contains("ppcard.php") && webView.getRootPath().contains("ppcard_")) {
            pendingUrl = url;
            goHome = true;
            finish();
        } else {
            // Posted through the main-looper handler so the activity start and transition run on
            // the UI thread.
            handler.post(new Runnable() {
              @Override
              public void run() {
                  Intent nextIntent = new Intent(getApplicationContext(), BarcodeWebViewActivity.class);
                  putExternalExtras(nextIntent, url, null, false);
                  // The request code follows the URL; onActivityResult handles both codes in the
                  // same branches.
                  startActivityForResult(nextIntent, url.contains("store_select") ? MainActivity.SEARCH_STORE_CODE : MainActivity.WEB_LINK_CODE);
                  overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.hold);

              }
            });
        }
    }

    @Override
    public void showContacts() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                showContactPermissionDialog();
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, AppConfig.contactsPermissionRequestCode);
            }
        } else {
            // The picker result returns under contactPickerRequestCode and is read as a "result"
            // string list in onActivityResult.
            Intent intent = new Intent("intent.action.INTERACTION_TOPMENU");
            intent.putExtra("additional", "phone-multi");
            // The picker may return up to 10 recipients; onActivityResult takes the phone from the
            // second ';'-separated field of each entry.
            intent.putExtra("maxRecipientCount", 10);
            intent.putExtra("FromMMS", true);

            startActivityForResult(intent, AppConfig.contactPickerRequestCode);
        }
    }

    @Override
    public void setBrightness(String onOff) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        // "1" raises brightness only when not already boosted; any other value, or "1" while
        // boosted, restores originalBrightness and clears the flag, so calling setBrightness("1")
        // twice turns the boost off.
        if (onOff.equalsIgnoreCase("1") && !brightnessBoosted) {
            brightnessBoosted = true;
            lp.screenBrightness = 1.0f;
        }
        else {
            brightnessBoosted = false;
            lp.screenBrightness = originalBrightness;
        }

        getWindow().setAttributes(lp);
    }

    @Override
    public void logOut() {

    }

    @Override
    public void unlinkFinished() {

    }

    @Override
    public void unlinkMember(String param) {

    }

    @Override
    public void closeView() {
        finish();
    }

    @Override
    public void openInNewView(String url) {
        // Only URLs containing order.php are handled, by returning them to the parent as
        // RESULT_OK; other URLs are ignored.
        if (url.contains("order.php")) {
            pendingUrl = url;
            forwardResult = true;
            finish();
        }
    }

    public void clickBack(View v) {
        finish();
    }

    public void clickHome(View v) {
        // The parent receives "main.php" under RESULT_URL_KEY with resultHome.
        pendingUrl = "main.php";
        goHome = true;
        finish();
    }

    /**
     * Every exit, including clickBack and closeView, passes through here, so the flags set earlier
     * choose the result in this order: goHome, then forwardResult, then a menu selection, else
     * RESULT_CANCELED.
     */
    @Override
    public void finish() {
        Intent resultIntent;
        if (!goHome) {
            if (forwardResult) {
                if (pendingUrl != null) {
                    resultIntent = new Intent();
                    resultIntent.putExtra(MainActivity.RESULT_URL_KEY, pendingUrl);

                    setResult(RESULT_OK, resultIntent);
                } else {
                    setResult(RESULT_OK);
                }
            } else {
                if (hasMenuSelection && selectedMenu != null) {
                    resultIntent = new Intent();
                    resultIntent.putExtra(MainActivity.SEARCH_STORE_KEY, selectedMenu);

                    setResult(resultSelected, resultIntent);
                } else {
                    setResult(RESULT_CANCELED);
                }
            }
        } else {
            resultIntent = new Intent();
            resultIntent.putExtra(MainActivity.RESULT_URL_KEY, pendingUrl);

            setResult(resultHome, resultIntent);
        }

        super.finish();
        // Applied after super.finish() so the exit animation replaces the default one for this
        // close.
        overridePendingTransition(R.anim.hold, isModal ? R.anim.slide_out_up_to_down : R.anim.slide_out_left_to_right);
    }

    @Override
    public String rewriteUrl(String url) {
        // Appends only when gpsInfo exists, can locate, and the URL has no "lon=" yet, so an
        // already rewritten URL is left alone; "a.php" becomes "a.php?lon=X&lat=Y" and "a.php?x=1"
        // becomes "a.php?x=1&lon=X&lat=Y".
        if (gpsInfo != null && gpsInfo.getCanGetLocation() && !url.contains("lon=")) {
            url = url + (url.contains("?") ? "&lon=" : "?lon=") + gpsInfo.getLongitude() + "&lat=" + gpsInfo.getLatitude();
        }
        Log.e("test", "attachLonLat : " + url);
        return url;
    }

    public final void setAddressSendToPage()
    {
        // A null postcode is sent as an empty string. Since && binds tighter than ||, the page is
        // called when both address parts are present, or when a contact is present.
        String address = AppPrefs.getValue(getApplicationContext(), AppPrefs.ADDRESS);
        String addressDetail = AppPrefs.getValue(getApplicationContext(), AppPrefs.ADDRESS_DETAIL);
        String zipcode = AppPrefs.getValue(getApplicationContext(), AppPrefs.POSTCODE);
        if(zipcode == null) zipcode = "";
        String contact = AppPrefs.getValue(getApplicationContext(), AppPrefs.CONTACT);

        if (address != null && addressDetail != null || contact != null) {
            webView.loadUrl(String.format("javascript:viewAddr('%s', '%s','%s','%s','1')", escapeJs(address), escapeJs(addressDetail), escapeJs(contact), escapeJs(zipcode)));
        }
    }

    public void showContactPermissionDialog() {
        // The positive button opens this app's system details screen, where the user can grant the
        // contacts permission.
        AlertDialog.Builder alert=new AlertDialog.Builder(this);
        alert.setTitle("연락처 권한 설정");
        alert.setMessage("연락처 접근권한이 없습니다. 접근권한을 허용을 위해 설정창으로 가시겠습니까?");
        alert.setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        alert.setNegativeButton(getResources().getString(android.R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alert.show();
    }

    public String splitContactField(String line, int pos) {
        // Returns the pos-th ';'-separated field; "a;b" with pos 1 gives "b". split drops trailing
        // empty fields, so "a;" with pos 1 throws ArrayIndexOutOfBoundsException.
        return line.split(";")[pos];
    }

    // Escapes a value placed inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        if (value == null) return null;
        // Backslashes are doubled first so the backslashes added before quotes are not doubled
        // again; "it's" becomes "it\'s".
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches are matched on request code and result code together; any pair not handled here
        // goes to the superclass.
        if(requestCode == PaymentHelper.requestCode && resultCode == Activity.RESULT_OK) {
            String type = data.getStringExtra("resultType");
            Log.i("kis", "resultType : " + type);
            Log.i("kis", "resultCode : " + resultCode);

            PaymentHelper.handlePaymentResult(data, new PaymentHelper.PaymentResultListener() {
                @Override
                public void onResult(String idCode, String otc) {
                    webView.loadUrl("javascript:order_payment('" + escapeJs(idCode) + "', '" + escapeJs(otc) +"')");
                }
            });
        }
        else if (requestCode == MainActivity.SET_ADDRESS_CODE && resultCode == RESULT_OK) {
            setAddressSendToPage();
        }
        else if (requestCode == AppConfig.searchAddressRequestCode && resultCode == RESULT_OK){
            String resultString = data.getExtras().getString(AppConfig.searchAddressKey);
            webView.loadUrl("javascript:get_address('" + escapeJs(resultString) + "')");
        }
        else if  ((requestCode == MainActivity.WEB_LINK_CODE || requestCode == MainActivity.SEARCH_STORE_CODE) && resultCode == RESULT_OK) {
            if (data != null) {
                String rewrittenUrl = rewriteUrl(data.getExtras().getString(MainActivity.RESULT_URL_KEY));
                webView.loadUrl(rewrittenUrl);
            } else{webView.reload();}
        }
        else if  ((requestCode == MainActivity.WEB_LINK_CODE || requestCode == MainActivity.SEARCH_STORE_CODE) && resultCode == resultHome) {
            String rewrittenUrl = data.getExtras().getString(MainActivity.RESULT_URL_KEY);

            if (webView.getRootPath().equalsIgnoreCase(webView.stripPath(rewrittenUrl))) {
                webView.reload();
            } else {
                goHome = true;
                pendingUrl = rewrittenUrl;
                finish();
            }
        }
        else if (requestCode == AppConfig.contactPickerRequestCode && resultCode == Activity.RESULT_OK) {
            // Phones are joined in picker order. A name is added only when a matching contact is
            // found, so the names list can be shorter than the phones list and need not line up
            // with it.
            ArrayList<String> result = data.getExtras().getStringArrayList("result");
            Log.i("test", "launchMultiplePhonePicker bundle.toString()= " + result.toString());
            String names = "";
            String phones = "";
            // The separator is the single character with code 24, placed between entries in both
            // lists.
            String separator =  String.format("%c", 24);

            for(String line : result) {
                String phone = splitContactField(line, 1);
                if(phones.length() == 0)
                {
                    phones = phone;
                }
                else {
                    phones += separator + phone;
                }

                String[] params = new String[] {phone};

                final Cursor rs = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        "PHONE_NUMBERS_EQUAL(" + ContactsContract.CommonDataKinds.Phone.NUMBER +", ?, 0)", params, null);

                // Matches numbers with PHONE_NUMBERS_EQUAL rather than exact text and uses the
                // first matching row only.
                if (rs != null && rs.moveToFirst() && rs.getInt(rs.getColumnIndex("has_phone_number")) > 0){

                    String displayName = rs.getString(rs.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    Log.d("test", "displayName : " + displayName);
                    if (names.length() == 0)
                    {
                        names = displayName;
                    }
                    else
                    {
                        names += separator + displayName;
                    }
                }
                // Closed on every pass, whether or not a name was found.
                if (rs != null) rs.close();
            }

            webView.loadUrl("javascript:setContacts('" + escapeJs(names) + "', '" + escapeJs(phones) + "')");
        }
        else if ((requestCode == MainActivity.WEB_LINK_CODE || requestCode == MainActivity.SEARCH_STORE_CODE) && resultCode == resultSelected) {
            String storeId = data.getExtras().getString(MainActivity.SEARCH_STORE_KEY);
            openOrder(storeId);

        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Does nothing if the current page is already the shaking page. Otherwise it stops the
     * detector so one shake opens one screen; onResume starts it again when this screen returns.
     */
    public final void showStampCardShaking() {
        if (!webView.getUrl().contains("stamp_card_shaking.php")) {
            shakeHelper.stop(); // 흔들기 멈춤
            vibrator.vibrate(1000); // 진동 1초간

            Intent nextIntent = new Intent(getApplicationContext(), BarcodeWebViewActivity.class);
            String pid = AppPrefs.getUserId(BarcodeWebViewActivity.this);
            // The URL is built from the page name, the app code and the stored user id; waldNdk
            // was given its server settings in onCreate.
            String url = waldNdk.getUrlFromUrl("stamp_card_shaking.php?pid=", AppConfig.appCode, pid);
            putExternalExtras(nextIntent, url, null, true);
            startActivityForResult(nextIntent, MainActivity.WEB_LINK_CODE);

            overridePendingTransition(R.anim.slide_in_down_to_up, R.anim.hold);
        }
    }

    /**
     * The keys match the extras onCreate reads; title is stored but only is_modal and the URL
     * affect this activity.
     */
    public static void putExternalExtras(Intent intent, String url, String title, boolean isModal) {
        intent.putExtra("external_url", url);
        intent.putExtra("external_title", title);
        intent.putExtra("is_modal", isModal);
    }
    
    @Override
    public void showAlert(final String title, final String message) {
        // The dialog is built and shown on the UI thread through runOnUiThread. It cannot be
        // cancelled, so only its confirm button closes it.
        new Thread(){
            public void run(){
                BarcodeWebViewActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        AlertDialog.Builder alert = new AlertDialog.Builder(BarcodeWebViewActivity.this, R.style.MyAlertDialogStyle);
                        alert.setTitle(title);
                        alert.setMessage(message);
                        alert.setPositiveButton("확인",new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                title.startsWith("[");
                            }
                        });

                        alert.setCancelable(false);
                        alert.show();
                    }
                });
            }
        }.start();
    }

    /**
     * Static accessors let other classes reach this activity's members through an instance.
     */
    public static void startStampCardShaking(BarcodeWebViewActivity main) {
        main.showStampCardShaking();
    }

    public static LinearLayout getBaseLayout(BarcodeWebViewActivity main) {
        return main.baseLayout;
    }

    public static WaldWebView getWebView(BarcodeWebViewActivity main) {
        return main.webView;
    }

    public static GpsInfo getGpsInfo(BarcodeWebViewActivity main) {
        return main.gpsInfo;
    }
}
