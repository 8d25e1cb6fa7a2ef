/*
 * Tests the web-view screens that other screens open for a result: ExternalWebViewActivity,
 * BarcodeWebViewActivity, SetAddressActivity and SearchAddressActivity. Each test calls the page's
 * JavaScript bridge on a shown page, then checks one of three outcomes. Either the screen finishes
 * with a result code and string extra, or it opens another screen for a result, or it loads a new
 * URL in place. Results are handed back by calling onActivityResult by hand on the caller. This
 * covers both a child answering its caller and a screen forwarding its child's answer to its own
 * caller.
 */
package co.kr.tordeno.cafedroptop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import app.prefs.AppPrefs;
import app.stamp.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class SubScreensTest extends AppTestBase {

    /**
     * Returns the activity after setup has taken it through create, start and resume, so its web
     * view already holds the page.
     */
    private ExternalWebViewActivity external(String url) {
        Intent intent = new Intent(app, ExternalWebViewActivity.class);
        ExternalWebViewActivity.putUrlExtras(intent, url, null, true);
        return Robolectric.buildActivity(ExternalWebViewActivity.class, intent).setup().get();
    }

    /**
     * Returns the controller rather than the activity so that a test can drive later lifecycle
     * steps such as pause.
     */
    private ActivityController<BarcodeWebViewActivity> barcode(String url) {
        Intent intent = new Intent(app, BarcodeWebViewActivity.class);
        BarcodeWebViewActivity.putExternalExtras(intent, url, null, true);
        return Robolectric.buildActivity(BarcodeWebViewActivity.class, intent).setup();
    }

    /**
     * The screen must already have called finish and set both the result code and the extra under
     * key.
     */
    private static void assertResult(Activity screen, int resultCode, String key, String value) {
        assertTrue(screen.isFinishing());
        assertEquals(resultCode, shadowOf(screen).getResultCode());
        assertEquals(value, shadowOf(screen).getResultIntent().getStringExtra(key));
    }

    @Test
    public void externalViewHandsItsOutcomeToItsCaller() throws Exception {
        saveSettings();
        ExternalWebViewActivity card = external(page("ppcard_list.php"));
        // The gift-card list page gets its own title.
        assertEquals("기프티카드", ((TextView) card.findViewById(R.id.titleTextView)).getText().toString());
        // A card's URL opened from the card list finishes with RESULT_REDIRECT and that URL, while
        // the same call on menu.php with an order URL finishes with RESULT_OK. The outcome depends
        // on both the shown page and the requested URL.
        bridge(card.webView).openStoreUrl(page("ppcard.php?id=1"));
        assertResult(card, ExternalWebViewActivity.RESULT_REDIRECT, MainActivity.RESULT_URL_KEY, page("ppcard.php?id=1"));

        ExternalWebViewActivity order = external(page("menu.php"));
        bridge(order.webView).openStoreUrl(page("order_main.php?store=1"));
        assertResult(order, Activity.RESULT_OK, MainActivity.RESULT_URL_KEY, page("order_main.php?store=1"));

        ExternalWebViewActivity event = external(page("event.php?id=1"));
        // Another event page reloads this view in place instead of finishing, so exactly one
        // reload is recorded. A different page such as notice.php finishes with RESULT_REDIRECT.
        bridge(event.webView).openUrl(page("event.php?id=2"));
        assertEquals(1, shadowOf(event.webView).getReloadInvocations());
        bridge(event.webView).openUrl(page("notice.php"));
        assertResult(event, ExternalWebViewActivity.RESULT_REDIRECT, MainActivity.RESULT_URL_KEY, page("notice.php"));

        ExternalWebViewActivity store = external(page("store_select.php"));
        // Choosing store "77" on the store-select page returns RESULT_ADDRESS with the code under
        // SEARCH_STORE_KEY.
        bridge(store.webView).openOrder("77");
        assertResult(store, ExternalWebViewActivity.RESULT_ADDRESS, MainActivity.SEARCH_STORE_KEY, "77");

        ExternalWebViewActivity next = external(page("menu.php"));
        bridge(next.webView).openStoreUrl(page("store_select.php"));
        // Asking for store_select.php from another page opens a child screen for SEARCH_STORE_CODE
        // instead of finishing. The start is posted, so the looper is settled before reading it.
        settle();
        assertEquals(MainActivity.SEARCH_STORE_CODE, nextScreenForResult(next).requestCode);
        // A RESULT_OK answer from the child carries a URL, which this screen loads itself.
        next.onActivityResult(MainActivity.SEARCH_STORE_CODE, Activity.RESULT_OK,
                new Intent().putExtra(MainActivity.RESULT_URL_KEY, page("menu.php?cat=2")));
        assertEquals(page("menu.php?cat=2"), lastUrl(next.webView));
        // A RESULT_ADDRESS answer is passed on unchanged to this screen's own caller, here with
        // store "78".
        next.onActivityResult(MainActivity.SEARCH_STORE_CODE, ExternalWebViewActivity.RESULT_ADDRESS,
                new Intent().putExtra(MainActivity.SEARCH_STORE_KEY, "78"));
        assertResult(next, ExternalWebViewActivity.RESULT_ADDRESS, MainActivity.SEARCH_STORE_KEY, "78");
    }

    @Test
    public void barcodeViewHandsItsOutcomeToItsCaller() throws Exception {
        BarcodeWebViewActivity home = barcode(page("coupon.php")).get();
        // main.php asked from a barcode page finishes with resultHome, store "77" with
        // resultSelected, and an order page opened in a new view with RESULT_OK.
        bridge(home.webView).openUrl(page("main.php"));
        assertResult(home, BarcodeWebViewActivity.resultHome, MainActivity.RESULT_URL_KEY, page("main.php"));

        BarcodeWebViewActivity store = barcode(page("store_select.php")).get();
        bridge(store.webView).openOrder("77");
        assertResult(store, BarcodeWebViewActivity.resultSelected, MainActivity.SEARCH_STORE_KEY, "77");

        BarcodeWebViewActivity order = barcode(page("coupon.php")).get();
        bridge(order.webView).openInNewView(page("order.php?id=1"));
        assertResult(order, Activity.RESULT_OK, MainActivity.RESULT_URL_KEY, page("order.php?id=1"));

        BarcodeWebViewActivity next = barcode(page("coupon.php")).get();
        // event.php does not finish this screen; it opens another BarcodeWebViewActivity under
        // WEB_LINK_CODE.
        bridge(next.webView).openStoreUrl(page("event.php"));
        settle();
        ShadowActivity.IntentForResult started = nextScreenForResult(next);
        assertEquals(BarcodeWebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(MainActivity.WEB_LINK_CODE, started.requestCode);
        // resultHome from that child travels one level further up with the same URL.
        next.onActivityResult(MainActivity.WEB_LINK_CODE, BarcodeWebViewActivity.resultHome,
                new Intent().putExtra(MainActivity.RESULT_URL_KEY, page("main.php")));
        assertResult(next, BarcodeWebViewActivity.resultHome, MainActivity.RESULT_URL_KEY, page("main.php"));

        BarcodeWebViewActivity picker = barcode(page("coupon.php")).get();
        bridge(picker.webView).openStoreUrl(page("store_select.php"));
        settle();
        assertEquals(MainActivity.SEARCH_STORE_CODE, nextScreenForResult(picker).requestCode);
        // As in the external view, RESULT_OK from the store picker loads the returned URL here,
        // and resultSelected is forwarded to this screen's caller.
        picker.onActivityResult(MainActivity.SEARCH_STORE_CODE, Activity.RESULT_OK,
                new Intent().putExtra(MainActivity.RESULT_URL_KEY, page("order_main.php?store=77")));
        assertEquals(page("order_main.php?store=77"), lastUrl(picker.webView));
        picker.onActivityResult(MainActivity.SEARCH_STORE_CODE, BarcodeWebViewActivity.resultSelected,
                new Intent().putExtra(MainActivity.SEARCH_STORE_KEY, "77"));
        assertResult(picker, BarcodeWebViewActivity.resultSelected, MainActivity.SEARCH_STORE_KEY, "77");
    }

    @Test
    public void barcodePagesRaiseTheBrightnessWhileShownAndTheViewIsSizedToTheScreen() throws Exception {
        ActivityController<BarcodeWebViewActivity> controller = barcode(page("main_barcode.php"));
        BarcodeWebViewActivity screen = controller.get();
        // A barcode page is shown at full brightness from the moment setup ends.
        assertEquals(1.0f, screen.getWindow().getAttributes().screenBrightness, 0);
        // setBrightness("0") restores the brightness saved in originalBrightness instead of
        // setting zero, and "1" sets full brightness again. Both changes land after the call, so
        // each is awaited.
        fromPage(() -> bridge(screen.webView).setBrightness("0"));
        await(() -> screen.getWindow().getAttributes().screenBrightness == screen.originalBrightness);
        fromPage(() -> bridge(screen.webView).setBrightness("1"));
        await(() -> screen.getWindow().getAttributes().screenBrightness == 1.0f);
        // Pausing the screen restores the original brightness without any call from the page.
        controller.pause();
        assertEquals(screen.originalBrightness, screen.getWindow().getAttributes().screenBrightness, 0);

        settle();
        // Both sides of the web view derive from the base layout's width. For a width of 1000 the
        // view is 700 wide and 900 high.
        int width = screen.baseLayout.getWidth();
        assertTrue(width > 0);
        assertEquals((int) (width * 0.7), screen.webView.getLayoutParams().width);
        assertEquals((int) (width * 0.9), screen.webView.getLayoutParams().height);
    }

    @Test
    public void setAddressSavesTheAddressAndTheCallersPageShowsIt() throws Exception {
        saveSettings();
        AppPrefs.saveUserId(app, "user1");
        // The saved order is address, detail, zip, phone, longitude, latitude.
        AppPrefs.saveAddress(app, "서울시 중구", "1층", "04524", "010-1111-2222", "126.9", "37.5");
        grantLocation(STORE_LON, STORE_LAT);
        MainActivity main = startMain();
        // The main page asks for the address screen, which opens for SET_ADDRESS_CODE.
        bridge(main.binding.mainWebView).setAddress();
        ShadowActivity.IntentForResult opened = nextScreenForResult(main);
        assertEquals(MainActivity.SET_ADDRESS_CODE, opened.requestCode);

        SetAddressActivity setAddress = Robolectric.buildActivity(SetAddressActivity.class, opened.intent).setup().get();
        // The coordinates in the URL are not the saved 126.9 and 37.5, so they come from the
        // granted location and not from the stored address.
        assertEquals(page("addr_set.php?uid=user1&lon=127.0276&lat=37.4979"), lastUrl(setAddress.webView));
        // The top bar takes the settings' main color, and the title is drawn in white on it.
        assertEquals(Color.parseColor("#C60025"), ((ColorDrawable) setAddress.findViewById(R.id.topView).getBackground()).getColor());
        assertEquals(Color.WHITE, ((TextView) setAddress.findViewById(R.id.titleTextView)).getCurrentTextColor());
        // When the page finishes loading, the saved address is sent to viewAddr. The phone comes
        // before the zip there, unlike the order in which saveAddress took them.
        shadowOf(setAddress.webView).getWebViewClient().onPageFinished(setAddress.webView, lastUrl(setAddress.webView));
        assertEquals("viewAddr(\"서울시 중구\", \"1층\",\"010-1111-2222\", \"04524\",'1')", shadowOf(setAddress.webView).getLastEvaluatedJavascript());

        SetAddressActivity.AddressBridge page = (SetAddressActivity.AddressBridge) shadowOf(setAddress.webView).getJavascriptInterface("PaperlotBridge");
        // getLonLat answers by loading a javascript: URL that calls setLonLat with longitude
        // first.
        page.getLonLat();
        settle();
        assertEquals("javascript:setLonLat('127.0276', '37.4979')", lastUrl(setAddress.webView));
        // The page sends six "||"-separated fields in saveAddress order: address, detail, zip,
        // phone, longitude, latitude. They are saved, so longitude becomes "129.1", and the screen
        // sets RESULT_OK.
        page.setAddress("부산시 해운대구||2층||48000||010-5555-6666||129.1||35.1");
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(setAddress).getResultCode());
        assertEquals("129.1", AppPrefs.getValue(app, AppPrefs.LONGITUDE));
        // The result carries no data, so the main page's viewAddr call is rebuilt from the address
        // just saved in AppPrefs.
        main.onActivityResult(opened.requestCode, Activity.RESULT_OK, null);
        assertEquals("javascript:viewAddr('부산시 해운대구', '2층','010-5555-6666','48000','1')", lastUrl(main.binding.mainWebView));

        // Built without extras, so only the URL rules are checked here.
        SetAddressActivity closed = Robolectric.buildActivity(SetAddressActivity.class).setup().get();
        String shown = lastUrl(closed.webView);
        // A URL off the app's pages is not loaded, so the shown URL stays the same, while another
        // app page is loaded.
        shadowOf(closed.webView).getWebViewClient().shouldOverrideUrlLoading(closed.webView, "https://ad.example/x");
        assertEquals(shown, lastUrl(closed.webView));
        shadowOf(closed.webView).getWebViewClient().shouldOverrideUrlLoading(closed.webView, page("addr_set.php?step=2"));
        assertEquals(page("addr_set.php?step=2"), lastUrl(closed.webView));
        // closeplc.php closes the screen with RESULT_CANCELED.
        shadowOf(closed.webView).getWebViewClient().shouldOverrideUrlLoading(closed.webView, page("closeplc.php"));
        assertTrue(closed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
    }

    @Test
    public void withoutLocationThePageAsksForThePermissionAndSavesAnAddressWithoutCoordinates() throws Exception {
        saveSettings();
        SetAddressActivity setAddress = Robolectric.buildActivity(SetAddressActivity.class).setup().get();
        SetAddressActivity.AddressBridge page = (SetAddressActivity.AddressBridge) shadowOf(setAddress.webView).getJavascriptInterface("PaperlotBridge");
        // With no location grant, getLonLat shows an alert about the missing location permission
        // instead of loading setLonLat.
        fromPage(page::getLonLat);
        settle();
        assertTrue(latestAlertMessage().startsWith("위치정보 권한이 없습니다."));
        // The last two fields are empty, and the address is still saved with RESULT_OK and an
        // empty longitude.
        page.setAddress("인천시 중구 공항로 272||A동||22382||010-9999-0000||||");
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(setAddress).getResultCode());
        assertEquals("", AppPrefs.getValue(app, AppPrefs.LONGITUDE));
    }

    @Test
    public void theSearchedAddressReachesTheCallersPage() throws Exception {
        MainActivity main = startMain();
        // The search screen opens under AppConfig.searchAddressRequestCode and shows
        // addr_search.php.
        bridge(main.binding.mainWebView).showAddressSearch();
        ShadowActivity.IntentForResult search = nextScreenForResult(main);
        assertEquals(AppConfig.searchAddressRequestCode, search.requestCode);
        SearchAddressActivity searchScreen = Robolectric.buildActivity(SearchAddressActivity.class, search.intent).setup().get();
        assertEquals(page("addr_search.php"), lastUrl(searchScreen.webView));
        ((SearchAddressActivity.SearchJsBridge) shadowOf(searchScreen.webView).getJavascriptInterface("PaperlotBridge")).setAddress("서울시 중구 세종대로 110");
        // The bridge's setAddress has already set the result, so the same intent can be handed to
        // the main screen.
        Intent chosen = shadowOf(searchScreen).getResultIntent();
        main.onActivityResult(search.requestCode, shadowOf(searchScreen).getResultCode(), chosen);
        assertEquals("javascript:get_address('서울시 중구 세종대로 110')", lastUrl(main.binding.mainWebView));

        ExternalWebViewActivity external = external(page("order.php"));
        bridge(external.webView).showAddressSearch();
        assertEquals(SearchAddressActivity.class.getName(), nextScreenForResult(external).intent.getComponent().getClassName());
        // ExternalWebViewActivity handles the same request code and passes the chosen address to
        // get_address on its own page.
        external.onActivityResult(AppConfig.searchAddressRequestCode, Activity.RESULT_OK, chosen);
        assertEquals("javascript:get_address('서울시 중구 세종대로 110')", lastUrl(external.webView));
    }
}
