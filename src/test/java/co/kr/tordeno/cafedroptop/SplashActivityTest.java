/*
 * Drives SplashActivity under Robolectric and checks which screen it starts next and what it
 * leaves in AppPrefs. Each test first sets what the start depends on: a saved user, a location
 * grant, AppConfig.appCode or AppConfig.serverUrl. It then starts the splash through
 * launchAndWait, or builds it directly when the test needs the activity itself. Whether a user is
 * saved decides between FirstActivity and MainActivity. Whether location is granted, and where,
 * decides whether MainActivity.BRAND_KEY gets a brand.
 */
package co.kr.tordeno.cafedroptop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.prefs.AppPrefs;
import app.stamp.AppConfig;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTestBase {

    /**
     * Peeks while waiting so the wait does not consume the started intent. getNextStartedActivity
     * then removes it, so a later read on the same splash would see only a screen started after
     * it.
     */
    private Intent launchAndWait(Intent launch) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * A saved user id together with a false first-change-version flag is the state in which the
     * splash starts MainActivity instead of FirstActivity.
     */
    private void returningUser() {
        AppPrefs.saveUserId(app, "user1");
        AppPrefs.setFirstChangeVersion(app, false);
    }

    @Test
    public void firstRunLoadsSettingsRegistersTokenAndOpensFirstActivity() throws Exception {
        // No user is saved here, so this is a first run.
        Intent next = launchAndWait(new Intent(app, SplashActivity.class));
        assertEquals(FirstActivity.class.getName(), next.getComponent().getClassName());
        // Both values come from the settings that the splash loads for AppConfig.appCode and
        // stores in AppPrefs.
        assertEquals("#C60025", AppPrefs.getValue(app, AppPrefs.MAIN_COLOR));
        assertEquals("0", AppPrefs.getValue(app, AppPrefs.LOGIN_TYPE));
        // Token registration is checked with its own wait because it can finish after the next
        // screen has started. pushTokens is keyed by token, so the lookup uses this device's
        // token.
        await(() -> server.pushTokens.containsKey(FirebaseInstanceId.getInstance().getToken()));
    }

    @Test
    public void settingsThatCantBeLoadedKeepTheSplashUnlessAnEarlierStartSavedThem() throws Exception {
        // AppConfig.appCode is static and shared with the other tests, so it is kept here and
        // restored in the finally block.
        String appCode = AppConfig.appCode;
        AppConfig.appCode = "UNKNOWN";
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Nothing being started cannot be awaited, so a fixed pause gives the settings request
            // time to fail before the negative checks.
            Thread.sleep(500);
            settle();
            assertNull(shadowOf(splash).peekNextStartedActivity());
            assertNull(AppPrefs.getValue(app, AppPrefs.LOGIN_TYPE));

            // Saves the real code's settings, as an earlier successful start would have. The next
            // start then passes the splash while appCode is still unknown.
            AppPrefs.saveSettings(app, server.appInfo(appCode).toString());
            assertEquals(FirstActivity.class.getName(), launchAndWait(new Intent(app, SplashActivity.class)).getComponent().getClassName());
        } finally {
            AppConfig.appCode = appCode;
        }
        // The settings saved above survive, so even a server that does not answer leaves the start
        // at FirstActivity.
        AppConfig.serverUrl = stoppedServerUrl();
        assertEquals(FirstActivity.class.getName(), launchAndWait(new Intent(app, SplashActivity.class)).getComponent().getClassName());
    }

    @Test
    public void withoutLocationPermissionOpensMainAtOnceWithLaunchExtras() throws Exception {
        returningUser();
        Intent next = launchAndWait(new Intent(app, SplashActivity.class).putExtra("NotificationLink", "NOTICE"));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("NOTICE", next.getStringExtra("NotificationLink"));
        // Without a location grant no store check runs, so no brand is stored.
        assertNull(AppPrefs.getValue(app, MainActivity.BRAND_KEY));
    }

    @Test
    public void storeCheckNearAStoreSavesItsBrandAndOpensMain() throws Exception {
        returningUser();
        grantLocation(STORE_LON, STORE_LAT);
        Intent next = launchAndWait(new Intent(app, SplashActivity.class).putExtra("NotificationTitle", "[주문]"));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("[주문]", next.getStringExtra("NotificationTitle"));
        // The brand of the store near STORE_LON and STORE_LAT is saved for MainActivity to read.
        assertEquals("2", AppPrefs.getValue(app, MainActivity.BRAND_KEY));
    }

    @Test
    public void storeCheckFarFromStoresOrUnansweredOpensTheDefaultMain() throws Exception {
        returningUser();
        // These coordinates lead to MainActivity without a stored brand.
        grantLocation(129.0, 35.0);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(AppPrefs.getValue(app, MainActivity.BRAND_KEY));

        // Feeding the callback a 200 answer that has no brand still starts MainActivity. Each path
        // here queues another start, which the next getNextStartedActivity removes.
        new MStoreResultCallback(new MStoreCheckRunnable(splash)).callbackResult("{\"result\":200}");
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // A store check that cannot reach the server also falls back to MainActivity and stores no
        // brand.
        AppConfig.serverUrl = stoppedServerUrl();
        new MStoreCheckRunnable(splash).run();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(AppPrefs.getValue(app, MainActivity.BRAND_KEY));
    }
}
