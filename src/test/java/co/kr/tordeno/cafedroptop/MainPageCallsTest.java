/*
 * Tests cover the calls the main page makes through its bridge and the results other screens send
 * back to MainActivity. Robolectric records started activities instead of running them, so tests
 * read each started intent and request code with nextScreenForResult and feed outcomes into
 * onActivityResult by hand. The page covers navigation, sub-page outcomes, contact picking, order
 * and card-app payment, the Kakao profile, unlinking and logout. PhoneBook is registered under the
 * Contacts authority so name lookups for picked numbers have rows to find. Most answers to the
 * page are checked as the javascript: URL last loaded into the main WebView.
 */
package co.kr.tordeno.cafedroptop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import app.prefs.AppPrefs;
import app.prefs.CryptoUtil;
import app.prefs.PaymentHelper;
import app.stamp.AppConfig;

import d.b.a.p;
import d.b.d.j.c.a_2;
import d.b.d.j.c.b_2;
import d.b.d.j.c.c_2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class MainPageCallsTest extends AppTestBase {

    /** The phone book: one contact, 홍길동 at 010-1111-2222. */
    public static class PhoneBook extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, projection and selection and matches only the first selection argument,
         * so only the number 010-1111-2222 yields a row; any other number gets an empty cursor
         * with the has_phone_number and display_name columns.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"has_phone_number", "display_name"});
            if ("010-1111-2222".equals(args[0])) {
                cursor.addRow(new Object[]{1, "홍길동"});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Fixed profile with id 12345, a nickname and extra fields including "0101", installed with
     * p.setUser by the Kakao tests.
     */
    private static d.b.d.j.a_2 kakaoUser() {
        return new d.b.d.j.a_2(12345L, "홍길동", new c_2("a@b.c", a_2.AGE_20_29, "0101", b_2.FEMALE));
    }

    @Test
    public void mainPageNavigation() throws Exception {
        MainActivity main = startMain();
        WaldWebView.Bridge page = bridge(main.binding.mainWebView);
        // Opening main2.php, a main page, reloads the current view once instead of starting a
        // screen.
        page.openUrl(page("main2.php?tab=2"));
        await(() -> shadowOf(main.binding.mainWebView).getReloadInvocations() == 1);

        // A relative URL for another page starts a new MainActivity with the URL resolved by
        // page() in main_url.
        page.openUrl("notice.php?pid=1");
        Intent next = awaitScreen(main);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(page("notice.php?pid=1"), next.getStringExtra("main_url"));

        // Each row holds a store URL, the screen it starts and its request code as text: ppcard
        // goes to ExternalWebViewActivity with WEB_LINK_CODE, store_select to MainActivity with
        // SEARCH_STORE_CODE.
        String[][] stores = {{page("ppcard.php"), ExternalWebViewActivity.class.getName(), "" + MainActivity.WEB_LINK_CODE},
                {page("store_select.php"), MainActivity.class.getName(), "" + MainActivity.SEARCH_STORE_CODE}};
        for (String[] store : stores) {
            page.openStoreUrl(store[0]);
            settle();
            ShadowActivity.IntentForResult started = nextScreenForResult(main);
            assertEquals(store[1], started.intent.getComponent().getClassName());
            assertEquals(Integer.parseInt(store[2]), started.requestCode);
        }
        // openInNewView starts ExternalWebViewActivity for a result, with is_modal set to true.
        page.openInNewView(page("store_map.php"));
        ShadowActivity.IntentForResult view = nextScreenForResult(main);
        assertEquals(ExternalWebViewActivity.class.getName(), view.intent.getComponent().getClassName());
        assertTrue(view.intent.getBooleanExtra("is_modal", false));
        // An external URL is handed to the system with ACTION_VIEW.
        page.openExternalUrl("https://map.example/a");
        assertEquals(Intent.ACTION_VIEW, nextScreen(main).getAction());
    }

    /**
     * Starts on notice.php, which is not a main page, so outcomes are returned to the caller
     * rather than handled in place.
     */
    private MainActivity subPage() {
        Intent intent = new Intent(app, MainActivity.class);
        MainActivity.putMainUrl(intent, page("notice.php?pid=1"));
        return startMain(intent);
    }

    @Test
    public void aSubPageHandsItsOutcomeToItsCaller() throws Exception {
        MainActivity redirect = subPage();
        // On a sub page openUrl finishes with RESULT_REDIRECT and returns the URL as given, not
        // resolved, under RESULT_URL_KEY.
        bridge(redirect.binding.mainWebView).openUrl("event.php?id=2");
        await(redirect::isFinishing);
        assertEquals(ExternalWebViewActivity.RESULT_REDIRECT, shadowOf(redirect).getResultCode());
        assertEquals("event.php?id=2", shadowOf(redirect).getResultIntent().getStringExtra(MainActivity.RESULT_URL_KEY));

        MainActivity reload = subPage();
        // reloadPage("1") finishes with RESULT_OK.
        bridge(reload.binding.mainWebView).reloadPage("1");
        await(reload::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reload).getResultCode());

        MainActivity close = subPage();
        // closeView finishes at once with RESULT_CANCELED, so no await is needed.
        bridge(close.binding.mainWebView).closeView();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(close).getResultCode());
        assertTrue(close.isFinishing());
    }

    @Test
    public void resultsFromOtherScreensReachTheMainPage() throws Exception {
        MainActivity main = startMain();
        // A redirect from a web link screen opens a new MainActivity on the resolved URL.
        main.onActivityResult(MainActivity.WEB_LINK_CODE, ExternalWebViewActivity.RESULT_REDIRECT,
                new Intent().putExtra(MainActivity.RESULT_URL_KEY, "event.php"));
        assertEquals(page("event.php"), awaitScreen(main).getStringExtra("main_url"));

        // RESULT_OK with no data reloads the main view; with a RESULT_URL_KEY extra it loads that
        // URL instead.
        main.onActivityResult(MainActivity.WEB_LINK_CODE, Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(main.binding.mainWebView).getReloadInvocations());
        main.onActivityResult(MainActivity.WEB_LINK_CODE, Activity.RESULT_OK,
                new Intent().putExtra(MainActivity.RESULT_URL_KEY, page("order_main.php")));
        assertEquals(page("order_main.php"), lastUrl(main.binding.mainWebView));
        // RESULT_ADDRESS from store search passes the store id to store_change(); RESULT_OK with a
        // URL loads that URL once pending work has run.
        main.onActivityResult(MainActivity.SEARCH_STORE_CODE, ExternalWebViewActivity.RESULT_ADDRESS,
                new Intent().putExtra(MainActivity.SEARCH_STORE_KEY, "77"));
        assertEquals("javascript:store_change('77')", lastUrl(main.binding.mainWebView));
        main.onActivityResult(MainActivity.SEARCH_STORE_CODE, Activity.RESULT_OK,
                new Intent().putExtra(MainActivity.RESULT_URL_KEY, page("store.php?id=77")));
        settle();
        assertEquals(page("store.php?id=77"), lastUrl(main.binding.mainWebView));
    }

    @Test
    public void showContactsAsksForThePermissionThenSendsThePickedNamesAndNumbers() throws Exception {
        MainActivity main = startMain();
        // Without READ_CONTACTS the call only requests the permission with
        // contactsPermissionRequestCode and starts no picker.
        bridge(main.binding.mainWebView).showContacts();
        assertEquals(AppConfig.contactsPermissionRequestCode, shadowOf(main).getLastRequestedPermission().requestCode);
        assertNull(nextScreen(main));

        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        bridge(main.binding.mainWebView).showContacts();
        ShadowActivity.IntentForResult picker = nextScreenForResult(main);
        assertEquals("intent.action.INTERACTION_TOPMENU", picker.intent.getAction());
        assertEquals(AppConfig.contactPickerRequestCode, picker.requestCode);

        // The provider must be registered before the result arrives, because name lookups for the
        // picked numbers go through it.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        Intent picked = new Intent().putStringArrayListExtra("result",
                new ArrayList<String>(Arrays.asList("1;010-1111-2222;a", "2;010-3333-4444;b")));
        main.onActivityResult(AppConfig.contactPickerRequestCode, Activity.RESULT_OK, picked);
        assertEquals("javascript:setContacts('홍길동', '010-1111-2222\u0018010-3333-4444')", lastUrl(main.binding.mainWebView));
    }

    @Test
    public void anOrderOpensThePayScreenAndItsResultReachesThePage() throws Exception {
        MainActivity main = startMain();
        // openOrderTarget starts a screen for a result with orderRequestCode; its intent is used
        // to build PayWebViewActivity, which loads the order URL.
        bridge(main.binding.mainWebView).openOrderTarget(page("order.php?id=A100"));
        ShadowActivity.IntentForResult order = nextScreenForResult(main);
        assertEquals(AppConfig.orderRequestCode, order.requestCode);
        PayWebViewActivity pay = Robolectric.buildActivity(PayWebViewActivity.class, order.intent).setup().get();
        assertEquals(page("order.php?id=A100"), lastUrl(pay.webView));
        ((PayWebViewActivity.PayJsBridge) shadowOf(pay.webView).getJavascriptInterface("PaperlotBridge")).payResult("A100");
        assertTrue(pay.isFinishing());
        main.onActivityResult(order.requestCode, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertEquals("javascript:pay_result('A100')", lastUrl(main.binding.mainWebView));
    }

    @Test
    public void paymentAsksToInstallTheCardAppWhenItIsMissing() throws Exception {
        MainActivity main = startMain();
        // The argument is six "|"-separated fields; without the card app installed, settle shows
        // the install prompt, and its positive button opens a store search for that package.
        bridge(main.binding.mainWebView).startPayment("A100|P01|partner|M01|U01|4500");
        settle();
        assertEquals("안전한 결제를 위한 앱 설치가 필요합니다.\n모바일결제 통합모듈을 설치하시겠습니까?", latestAlertMessage());
        clickLatestAlert(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://search?q=pname:com.nice.appcard", nextScreen(main).getDataString());
    }

    @Test
    public void paymentGoesThroughTheCardAppAndItsAnswerReachesThePage() throws Exception {
        PackageInfo cardApp = new PackageInfo();
        cardApp.packageName = "com.nice.appcard";
        cardApp.applicationInfo = new ApplicationInfo();
        cardApp.applicationInfo.packageName = cardApp.packageName;
        // Registering a package with the card app's name makes payment start that app instead of
        // prompting.
        shadowOf(app.getPackageManager()).installPackage(cardApp);
        MainActivity main = startMain();
        bridge(main.binding.mainWebView).startPayment("A100|P01|partner|M01|U01|4500");
        settle();
        ShadowActivity.IntentForResult card = nextScreenForResult(main);
        assertEquals(PaymentHelper.requestCode, card.requestCode);
        // The niceappcard URI takes id_cd from the first field, partner_cd from the second and
        // payPrice from the sixth, and h is the SHA-256 hex of the second and third fields joined,
        // "P01partner".
        Uri uri = card.intent.getData();
        assertEquals("niceappcard", uri.getScheme());
        assertEquals("P01", uri.getQueryParameter("partner_cd"));
        assertEquals("4500", uri.getQueryParameter("payPrice"));
        assertEquals("A100", uri.getQueryParameter("id_cd"));
        assertEquals(CryptoUtil.sha256Hex("P01partner"), uri.getQueryParameter("h"));
        assertNotEquals("", uri.getQueryParameter("partner_id"));

        // resultMsg "success" makes the page call order_payment with the order id from the earlier
        // call and the returned OTC.
        main.onActivityResult(PaymentHelper.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("OTC", "otc1").putExtra("resultMsg", "success"));
        assertEquals("javascript:order_payment('A100', 'otc1')", lastUrl(main.binding.mainWebView));
        // Any other resultMsg shows the payment error alert instead of calling the page.
        main.onActivityResult(PaymentHelper.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("OTC", "otc2").putExtra("resultMsg", "fail"));
        assertEquals("결제 중 오류가 발생했습니다\n 다시 시도해 주세요", latestAlertMessage());
    }

    @Test
    public void kakaoLinkSendsTheKakaoProfileToThePage() throws Exception {
        // With the profile installed before start, kakaoLink answers through setKakaoID with the
        // id, nickname and three further fields, one of them "0101" from the profile.
        p.setUser(kakaoUser());
        MainActivity main = startMain();
        fromPage(() -> bridge(main.binding.mainWebView).kakaoLink());
        settle();
        assertEquals("javascript:setKakaoID('12345', '홍길동', '2', '0101', '2')", lastUrl(main.binding.mainWebView));
    }

    @Test
    public void unlinkMemberUnlinksKakaoFirstThenWithdraws() throws Exception {
        p.setUser(kakaoUser());
        MainActivity main = startMain();
        // Unlinking "kakao" first shows an alert; its positive button leads to withdraw() on the
        // page and leaves no user set in p.
        bridge(main.binding.mainWebView).unlinkMember("kakao");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("카카오 계정이 로그아웃 상태입니다. 로그인 후 서비스 연결해제를 계속 진행해 주세요", latestAlertMessage());
        clickLatestAlert(DialogInterface.BUTTON_POSITIVE);
        await(() -> "javascript:withdraw()".equals(lastUrl(main.binding.mainWebView)));
        assertNull(p.getUser());

        // With the view on my_info.php, unlinking "email" also ends in withdraw().
        main.binding.mainWebView.loadUrl(page("my_info.php"));
        bridge(main.binding.mainWebView).unlinkMember("email");
        await(() -> "javascript:withdraw()".equals(lastUrl(main.binding.mainWebView)));
    }

    @Test
    public void unlinkFinishedClearsTheUserAndLogOutOpensTheLoginScreen() throws Exception {
        AppPrefs.saveUserId(app, "user1");
        MainActivity main = startMain();
        // unlinkFinished shows an alert; its positive button clears the stored user id and opens
        // FirstActivity with NEW_TASK and CLEAR_TASK, which discards the existing task.
        bridge(main.binding.mainWebView).unlinkFinished();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        clickLatestAlert(DialogInterface.BUTTON_POSITIVE);
        assertNull(AppPrefs.getUserId(app));
        Intent first = nextScreen(main);
        assertEquals(FirstActivity.class.getName(), first.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, first.getFlags());

        // logOut opens FirstActivity with the same flags.
        bridge(main.binding.mainWebView).logOut();
        settle();
        Intent logout = nextScreen(main);
        assertEquals(FirstActivity.class.getName(), logout.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, logout.getFlags());
    }
}
