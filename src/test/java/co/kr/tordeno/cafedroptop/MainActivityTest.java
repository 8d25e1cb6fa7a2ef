/*
 * Robolectric tests for MainActivity cover the URLs it builds at start, the permission result, the
 * back key, the update prompt, refresh, the side menu, location, brightness and shake handling.
 * Each test sets prefs, permissions or location before calling startMain, because the URLs checked
 * here carry the user id, brand and coordinates. Checks read the last URL loaded into a WebView
 * with lastUrl, or the screen started next with nextScreen or awaitScreen. Page-side calls go
 * through the WaldWebView.Bridge returned by bridge, and await is used where the effect appears
 * only after the call returns.
 */
package co.kr.tordeno.cafedroptop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;

import app.prefs.AppPrefs;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

public class MainActivityTest extends AppTestBase {
    /**
     * Suffix expected after grantLocation(STORE_LON, STORE_LAT); the setLonLat call checked in
     * getLonLatSendsTheLocationOrOffersTheSettings carries the same two values.
     */
    private static final String LON_LAT = "&lon=127.0276&lat=37.4979";

    @Test
    public void mainAndSideMenuPagesLoadWithAppCodePidVersionAndLocation() {
        // A saved user id replaces the pid=paperlot seen in tests that save none, giving pid=user1
        // in both the main and side menu URLs.
        AppPrefs.saveUserId(app, "user1");
        grantLocation(STORE_LON, STORE_LAT);
        MainActivity main = startMain();
        String mainUrl = lastUrl(main.binding.mainWebView);
        assertEquals(page("main2.php?app_code=K0120000&pid=user1&app_ver=1.0.0") + LON_LAT, mainUrl);
        assertEquals(page("side_menu.php?pid=user1&app_code=K0120000") + LON_LAT, lastUrl(main.binding.sideMenuWebView));
        // rewriteUrl returns a URL that already carries the app code, pid, version and location
        // unchanged.
        assertEquals(mainUrl, main.rewriteUrl(mainUrl));
    }

    @Test
    public void brandTwoGetsItsOwnMainPage() {
        // The brand is stored with JSON quotes, as "\"2\"", and selects main_droptop_m.php; no
        // location is granted here, so no lon/lat suffix is expected.
        AppPrefs.putValue(app, MainActivity.BRAND_KEY, "\"2\"");
        MainActivity main = startMain();
        assertEquals(page("main_droptop_m.php?app_code=K0120000&pid=paperlot&app_ver=1.0.0"), lastUrl(main.binding.mainWebView));
    }

    @Test
    public void onlyAGrantedLocationRequestReloadsTheMainPageWithCoordinates() {
        MainActivity main = startMain();
        String before = lastUrl(main.binding.mainWebView);
        String[] permissions = {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
        // Request code 200 with both permissions denied must leave the loaded page as it was.
        main.onRequestPermissionsResult(200, permissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(before, lastUrl(main.binding.mainWebView));
        // Location is granted before the second callback because the reload reads the coordinates;
        // the result is main.php plus LON_LAT.
        grantLocation(STORE_LON, STORE_LAT);
        main.onRequestPermissionsResult(200, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(page("main.php?app_code=K0120000&pid=paperlot&app_ver=1.0.0") + LON_LAT, lastUrl(main.binding.mainWebView));
    }

    @Test
    public void backOnAMainPageClosesTheSideMenuThenAsksToExit() throws Exception {
        Intent intent = new Intent(app, MainActivity.class);
        // putMainUrl makes the screen open main.php, which counts as a main page, so back ends in
        // the exit prompt.
        MainActivity.putMainUrl(intent, page("main.php?app_code=K0120000"));
        MainActivity main = startMain(intent);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        main.binding.sideMenuLayout.setVisibility(View.VISIBLE);
        // The first back only hides the visible side menu, and no dialog may appear.
        assertTrue(main.dispatchKeyEvent(back));
        await(() -> main.binding.sideMenuLayout.getVisibility() == View.GONE);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With the menu gone, the second back shows the exit prompt, and its positive button
        // finishes the activity.
        assertTrue(main.dispatchKeyEvent(back));
        assertEquals("종료하시겠습니까?", latestAlertMessage());
        clickLatestAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backOnTheDefaultMainPageClosesTheSideMenu() throws Exception {
        // With no URL in the intent, the default main page also closes an open side menu on back.
        MainActivity main = startMain();
        main.binding.sideMenuLayout.setVisibility(View.VISIBLE);
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        await(() -> main.binding.sideMenuLayout.getVisibility() == View.GONE);
    }

    @Test
    public void onlyANewerServerVersionAsksForAnUpdate() throws Exception {
        // A stored server version of 1.1.6 gives no prompt while 1.1.10 does, although 1.1.10
        // sorts before 1.1.6 as text, so versions are compared part by part as numbers.
        AppPrefs.putValue(app, AppPrefs.ANDROID_VERSION, "1.1.6");
        startMain();
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        AppPrefs.putValue(app, AppPrefs.ANDROID_VERSION, "1.1.10");
        MainActivity main = startMain();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("새로운 버전이 출시 되었습니다 앱을 업데이트 해 주세요", latestAlertMessage());
        // The positive button sends the user to the store listing for this package.
        clickLatestAlert(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=co.kr.tordeno.cafedroptop", nextScreen(main).getDataString());
    }

    @Test
    public void refreshReloadsOnlyWhenOnline() {
        MainActivity main = startMain();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The active network is kept so it can be restored; setting it to null makes the device
        // offline.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Offline, the refresh records no reload; once the network is restored, exactly one.
        main.clickRefrsh(null);
        assertEquals(0, shadowOf(main.binding.mainWebView).getReloadInvocations());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        main.clickRefrsh(null);
        assertEquals(1, shadowOf(main.binding.mainWebView).getReloadInvocations());
    }

    @Test
    public void thePageShowsClosesAndClicksTheSideMenu() throws Exception {
        MainActivity main = startMain();
        // Side menu calls come from the side menu page's bridge and switch the layout between
        // VISIBLE and GONE.
        WaldWebView.Bridge side = bridge(main.binding.sideMenuWebView);
        side.showSideMenu();
        await(() -> main.binding.sideMenuLayout.getVisibility() == View.VISIBLE);
        side.closeSideMenu();
        await(() -> main.binding.sideMenuLayout.getVisibility() == View.GONE);

        // The store id set through the main page's bridge is appended as &store_id=77 to side menu
        // targets.
        bridge(main.binding.mainWebView).setStoreId("77");
        // Each row holds the clicked link, the screen expected to open and the extra carrying the
        // URL: order_cart goes to ExternalWebViewActivity and notice to a new MainActivity.
        String[][] clicks = {{"./order_cart.php?a=1", ExternalWebViewActivity.class.getName(), "external_url"},
                {"./notice.php?b=1", MainActivity.class.getName(), "main_url"}};
        for (String[] click : clicks) {
            side.showSideMenu();
            await(() -> main.binding.sideMenuLayout.getVisibility() == View.VISIBLE);
            side.clickSideMenu(click[0]);
            Intent next = awaitScreen(main);
            assertEquals(click[1], next.getComponent().getClassName());
            // The leading "./" is dropped and the rest resolved against page(), so
            // "./order_cart.php?a=1" becomes page("order_cart.php?a=1") + "&store_id=77".
            assertEquals(page(click[0].substring(2)) + "&store_id=77", next.getStringExtra(click[2]));
        }
        // With the main view already on a notice page, a notice link loads in place and no new
        // screen starts.
        main.binding.mainWebView.loadUrl(page("notice.php?b=1"));
        side.showSideMenu();
        await(() -> main.binding.sideMenuLayout.getVisibility() == View.VISIBLE);
        side.clickSideMenu("./notice.php?b=2");
        await(() -> lastUrl(main.binding.mainWebView).equals(page("notice.php?b=2&store_id=77")));
        assertNull(nextScreen(main));
    }

    @Test
    public void getLonLatSendsTheLocationOrOffersTheSettings() throws Exception {
        grantLocation(STORE_LON, STORE_LAT);
        MainActivity main = startMain();
        // getLonLat answers by loading javascript:setLonLat with longitude first, then latitude.
        bridge(main.binding.mainWebView).getLonLat();
        settle();
        assertEquals("javascript:setLonLat('127.0276', '37.4979')", lastUrl(main.binding.mainWebView));

        LocationManager manager = app.getSystemService(LocationManager.class);
        // With both the network and GPS providers off, the same call offers the location settings
        // instead.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        bridge(main.binding.mainWebView).getLonLat();
        settle();
        assertEquals("위치 서비스가 꺼져 있습니다. 설정 화면으로 이동하시겠습니까?", latestAlertMessage());
    }

    @Test
    public void setBrightnessRaisesToFullThenRestores() throws Exception {
        MainActivity main = startMain();
        float before = main.getWindow().getAttributes().screenBrightness;
        // Both calls pass "1": the first sets full brightness and the second restores the
        // brightness read before, so the call toggles.
        fromPage(() -> bridge(main.binding.mainWebView).setBrightness("1"));
        await(() -> main.getWindow().getAttributes().screenBrightness == 1.0f);
        fromPage(() -> bridge(main.binding.mainWebView).setBrightness("1"));
        await(() -> main.getWindow().getAttributes().screenBrightness == before);
    }

    /**
     * Builds an accelerometer event whose values are the x, y and z axes.
     */
    private static SensorEvent reading(float x, float y, float z) {
        return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{x, y, z}).build();
    }

    @Test
    public void twoStrongShakesVibrateAndOpenTheStampCardUnlessItShows() {
        MainActivity main = startMain();
        // Readings of 9.8 on y alone start nothing; one strong reading is not enough, and the
        // second opens the stamp card and vibrates for 1000 ms.
        main.shakeSensor.onSensorChanged(reading(0, 9.8f, 0));
        main.shakeSensor.onSensorChanged(reading(0, 9.8f, 0));
        main.shakeSensor.onSensorChanged(reading(30, 20, 10));
        assertNull(nextScreen(main));
        main.shakeSensor.onSensorChanged(reading(30, 20, 10));
        Intent next = nextScreen(main);
        assertEquals(BarcodeWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(page("stamp_card_shaking.php?pid=paperlot&app_code=K0120000"), next.getStringExtra("external_url"));
        assertEquals(1000, shadowOf(main.vibrator).getMilliseconds());

        // Once the main view shows the stamp card URL, further strong shakes open nothing.
        main.binding.mainWebView.loadUrl(next.getStringExtra("external_url"));
        main.shakeSensor.onSensorChanged(reading(30, 20, 10));
        main.shakeSensor.onSensorChanged(reading(30, 20, 10));
        assertNull(nextScreen(main));
    }
}
