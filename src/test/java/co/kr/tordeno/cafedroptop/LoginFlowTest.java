/*
 * Tests the sign-in screens against the local server: the first login page, the login sub-page and
 * the certification page. Each test starts its activity through Robolectric, drives the web view
 * by calling its client's, chrome client's or bridge's methods directly, and checks the URL
 * loaded, the saved user id, the tokens the server stored and the screens started or results
 * returned.
 */
package co.kr.tordeno.cafedroptop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.prefs.AppPrefs;

import d.b.a.p;
import d.b.d.j.c.a_2;
import d.b.d.j.c.b_2;
import d.b.d.j.c.c_2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class LoginFlowTest extends AppTestBase {

    private FirstActivity startFirst() throws Exception {
        // Settings are saved before the activity starts, so the screen begins with the server's
        // app info.
        saveSettings();
        return Robolectric.buildActivity(FirstActivity.class).setup().get();
    }

    private LoginWebViewActivity startLogin(String url) {
        Intent intent = new Intent(app, LoginWebViewActivity.class);
        LoginWebViewActivity.putWebUrl(intent, url);
        return Robolectric.buildActivity(LoginWebViewActivity.class, intent).setup().get();
    }

    private static boolean follow(WebView webView, String url) {
        // Asks the screen's web view client whether it takes over a link; true means the app
        // handled it and the web view does not load it.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private static void assertOpensMainInAClearedTask(Intent main) {
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The flags are compared exactly, so any extra flag on the intent fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
    }

    @Test
    public void aUidLinkFromTheServersLoginPageSignsInAndOpensMain() throws Exception {
        FirstActivity first = startFirst();
        assertEquals(page("user_login.php?app_code=K0120000"), lastUrl(first.webView));
        // A uid: link is handled by the app, not loaded.
        assertTrue(follow(first.webView, "uid:user9"));
        assertOpensMainInAClearedTask(awaitScreen(first));
        assertEquals("user9", AppPrefs.getUserId(app));
        // The token is registered off the main thread, so the test waits until the server holds a
        // token for this user.
        await(() -> server.appTokens.containsKey("user9"));

        // Once the page is on another host, a uid link neither changes the saved user nor opens a
        // screen.
        first.webView.loadUrl("https://other.example/login");
        follow(first.webView, "uid:user10");
        settle();
        assertEquals("user9", AppPrefs.getUserId(app));
        assertNull(nextScreen(first));
    }

    @Test
    public void loginPageLinksLoadInPlaceOrOpenALoginSubPage() throws Exception {
        FirstActivity first = startFirst();
        // A link to the server's pages loads in the same web view, while a link elsewhere opens a
        // new screen carrying it under login_web_url.
        follow(first.webView, page("user_init.php?app_code=K0120000"));
        assertEquals(page("user_init.php?app_code=K0120000"), lastUrl(first.webView));
        follow(first.webView, "https://pg.example/agree");
        settle();
        assertEquals("https://pg.example/agree", nextScreen(first).getStringExtra("login_web_url"));
        // The join and non-member buttons open screens for their own server pages with the app
        // code.
        first.clickJoin(null);
        assertEquals(page("user_join.php?app_code=K0120000"), nextScreen(first).getStringExtra("login_web_url"));
        first.clickNonmember(null);
        assertEquals(page("nonmember_login.php?app_code=K0120000"), nextScreen(first).getStringExtra("login_web_url"));
    }

    @Test
    public void pageAlertConfirmAndPromptAnswerThroughDialogs() throws Exception {
        FirstActivity first = startFirst();
        WebChromeClient chrome = shadowOf(first.webView).getWebChromeClient();
        // The result listener does nothing; the test reads the result object afterwards.
        JsResult alert = new JsResult(r -> { });
        chrome.onJsAlert(first.webView, "", "저장되었습니다", alert);
        assertEquals("저장되었습니다", latestAlertMessage());
        clickLatestAlert(DialogInterface.BUTTON_POSITIVE);
        // OK on an alert confirms it.
        assertTrue(alert.getResult());

        JsResult confirm = new JsResult(r -> { });
        chrome.onJsConfirm(first.webView, "", "탈퇴하시겠습니까?", confirm);
        // Cancel on a confirm dialog answers false.
        clickLatestAlert(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(confirm.getResult());

        JsPromptResult prompt = new JsPromptResult(r -> { });
        chrome.onJsPrompt(first.webView, "", "이름", "홍길동", prompt);
        clickLatestAlert(DialogInterface.BUTTON_POSITIVE);
        // OK without editing returns the prompt's default value.
        assertEquals("홍길동", prompt.getStringResult());
    }

    @Test
    public void backSkipsHistoryOfTheSamePage() throws Exception {
        FirstActivity first = startFirst();
        // History is login, join step 1, join step 2; back from step 2 passes over step 1, which
        // has the same path, and lands on login.
        shadowOf(first.webView).pushEntryToHistory(page("user_login.php?app_code=K0120000"));
        shadowOf(first.webView).pushEntryToHistory(page("user_join.php?step=1"));
        shadowOf(first.webView).pushEntryToHistory(page("user_join.php?step=2"));
        assertTrue(first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(page("user_login.php?app_code=K0120000"), first.webView.getUrl());
    }

    @Test
    public void backFallsThroughWhenOnlyTheSamePageIsBehind() throws Exception {
        FirstActivity first = startFirst();
        shadowOf(first.webView).pushEntryToHistory(page("user_login.php?app_code=K0120000"));
        // History is login, login with err=1, join step 1; the first back reaches login with
        // err=1, and the second finds only the same path behind it, so the key is not consumed and
        // the page stays put.
        shadowOf(first.webView).pushEntryToHistory(page("user_login.php?app_code=K0120000&err=1"));
        shadowOf(first.webView).pushEntryToHistory(page("user_join.php?step=1"));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        assertTrue(first.dispatchKeyEvent(back));
        assertFalse(first.dispatchKeyEvent(back));
        assertEquals(page("user_login.php?app_code=K0120000&err=1"), first.webView.getUrl());
    }

    private static d.b.d.j.a_2 kakaoUser() {
        return new d.b.d.j.a_2(12345L, "홍길동", new c_2(null, a_2.AGE_20_29, "0101", b_2.MALE));
    }

    @Test
    public void kakaoSignInOpensTheAgreementPageWithTheProfile() throws Exception {
        FirstActivity first = startFirst();
        ((FirstActivity.SocialJsBridge) shadowOf(first.webView).getJavascriptInterface("PaperlotBridge")).loginSocial();
        settle();
        // The bridge call shows the social sign-in area, whose first child is the button clicked
        // below.
        assertEquals(View.VISIBLE, first.socialArea.getVisibility());
        View kakaoButton = first.socialArea.getChildAt(0);

        kakaoButton.performClick();
        settle();
        // With setUser still null from startServer, the click opens nothing.
        assertNull(nextScreen(first));

        // The expected URL is user_agree.php with the profile in its query: AGE_20_29 becomes
        // age_range 2, MALE becomes gender 1 and the nickname is URL-encoded.
        p.setUser(kakaoUser());
        kakaoButton.performClick();
        settle();
        assertEquals(page("user_agree.php?app_code=K0120000") + "&social_type=kakao&social_id=12345&nickname=" + Uri.encode("홍길동")
                + "&age_range=2&birthday=0101&gender=1", nextScreen(first).getStringExtra("login_web_url"));
    }

    @Test
    public void loginSubPageSignsInClosesAndFollowsOnlyServerLinks() throws Exception {
        LoginWebViewActivity signIn = startLogin(page("user_join.php?app_code=K0120000"));
        // The sub-page signs in the same way as the first page.
        follow(signIn.webView, "uid:user5");
        assertOpensMainInAClearedTask(awaitScreen(signIn));
        assertEquals("user5", AppPrefs.getUserId(app));

        LoginWebViewActivity login = startLogin(page("user_join.php?app_code=K0120000"));
        follow(login.webView, page("user_agree.php?app_code=K0120000"));
        assertEquals(page("user_agree.php?app_code=K0120000"), lastUrl(login.webView));
        // A link to another host is refused, so the last loaded URL does not change.
        follow(login.webView, "https://ad.example/x");
        assertEquals(page("user_agree.php?app_code=K0120000"), lastUrl(login.webView));
        // A link back to the login page finishes the sub-page.
        follow(login.webView, page("user_login.php?app_code=K0120000"));
        settle();
        assertTrue(login.isFinishing());

        LoginWebViewActivity closed = startLogin(page("user_join.php?app_code=K0120000"));
        ((LoginWebViewActivity.CloseJsBridge) shadowOf(closed.webView).getJavascriptInterface("PaperlotBridge")).closeView("");
        assertTrue(closed.isFinishing());
    }

    @Test
    public void aCertificationPopupOpensTheCertScreenAndItsDataReachesThePage() throws Exception {
        LoginWebViewActivity login = startLogin(page("user_join.php?app_code=K0120000"));
        // The transport is how the chrome client returns the popup web view it creates; the
        // message targets the main looper.
        WebView.WebViewTransport transport = login.webView.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        shadowOf(login.webView).getWebChromeClient().onCreateWindow(login.webView, false, true, message);
        WebView popup = transport.getWebView();
        // Finishing a page load in the popup starts the certification screen for a result with
        // that URL.
        shadowOf(popup).getWebViewClient().onPageFinished(popup, "https://cert.example/start");
        ShadowActivity.IntentForResult cert = nextScreenForResult(login);
        assertEquals(LoginWebViewActivity.REQUEST_CERT_CODE, cert.requestCode);

        CertWebViewActivity certScreen = Robolectric.buildActivity(CertWebViewActivity.class, cert.intent).setup().get();
        assertEquals("https://cert.example/start", lastUrl(certScreen.webView));
        ((CertWebViewActivity.JsBridge) shadowOf(certScreen.webView).getJavascriptInterface("PaperlotBridge")).getInfo("{\"name\":\"홍길동\"}");
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(certScreen).getResultCode());
        // The certification result is handed to the login screen directly, since the test drives
        // both activities itself.
        login.onActivityResult(cert.requestCode, Activity.RESULT_OK, shadowOf(certScreen).getResultIntent());
        // The data reaches the page as a javascript: URL calling setInfo, with its quotes escaped
        // inside a string literal.
        assertEquals("javascript:setInfo(\"{\\\"name\\\":\\\"홍길동\\\"}\")", lastUrl(login.webView));
    }

    @Test
    public void certificationReturnsAUidLinkOrCancelsOnWindowClose() throws Exception {
        Intent intent = new Intent(app, CertWebViewActivity.class);
        CertWebViewActivity.putExternalUrl(intent, "https://cert.example/start");
        CertWebViewActivity withUid = Robolectric.buildActivity(CertWebViewActivity.class, intent).setup().get();
        WebViewClient client = shadowOf(withUid.webView).getWebViewClient();
        // A uid link finishes the certification screen with RESULT_OK and the uid under
        // GET_UID_KEY.
        client.shouldOverrideUrlLoading(withUid.webView, "uid:user7");
        settle();
        assertTrue(withUid.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(withUid).getResultCode());
        assertEquals("user7", shadowOf(withUid).getResultIntent().getStringExtra(MainActivity.GET_UID_KEY));

        CertWebViewActivity closed = Robolectric.buildActivity(CertWebViewActivity.class, intent).setup().get();
        // The page closing its own window finishes the screen as cancelled.
        shadowOf(closed.webView).getWebChromeClient().onCloseWindow(closed.webView);
        assertTrue(closed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
    }
}
