/*
 * Base for Robolectric tests that run the app against a local AppServer. Before each test it
 * starts a server, points AppConfig and WaldNDK's shared URLs at it, gives the installed package a
 * signature and calls p.setUser(null); after each test it stops the server. The static helpers
 * drive the main looper while the app's worker threads run, replay page bridge calls on a thread
 * of their own, and read the screens and dialogs an activity opened, skipping permission requests.
 */
package co.kr.tordeno.cafedroptop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;


import app.prefs.AppPrefs;
import app.stamp.AppConfig;
import appserver.AppServer;

import com.waldget.stamp.WaldNDK;

import d.b.a.p;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Starts the server replacement and points the app at it, gives the installed package a signature
 * as a device would, and waits for the app's worker threads while running the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final double STORE_LON = 127.0276, STORE_LAT = 37.4979;

    protected Application app;
    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every URL below is read from this running server, so each test uses whatever address it
        // got.
        server = new AppServer(0);
        AppConfig.serverUrl = server.url();
        // The secure URL is the same server with the scheme renamed, so code that asks for https
        // still reaches it.
        AppConfig.serverUrlSecure = server.url().replace("http:", "https:");
        AppConfig.pushServerUrl = server.url();
        // WaldNDK keeps these values in static fields, so setting them through throwaway instances
        // configures every later instance.
        new WaldNDK().setTitleUrl(AppConfig.serverUrl);
        new WaldNDK().setFolderName(AppConfig.webUiPathSegment);
        new WaldNDK().setVersion(AppConfig.apiBasePath);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Any read of the package's signatures during a test gets this single entry.
        info.signatures = new Signature[]{new Signature("0123456789abcdef")};
        p.setUser(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The address of a server that has stopped, so that calls to it fail. */
    public static String stoppedServerUrl() throws Exception {
        AppServer down = new AppServer(0);
        down.stop();
        return down.url();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is wall time, not looper time: each pass advances the looper 50 ms and
        // sleeps 5 ms so worker threads get to run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** Lets worker threads finish what they post to the main looper. */
    public static void settle() throws Exception {
        // Twenty rounds of a 10 ms sleep and a 50 ms looper advance give about 200 ms of real time
        // and one second of looper time.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Makes a page's call on a thread of its own, as a web view's bridge does, and rethrows what it throws. */
    public static void fromPage(Runnable call) throws Exception {
        // A one-slot array because the lambda can only capture effectively final variables.
        final RuntimeException[] thrown = new RuntimeException[1];
        Thread thread = new Thread(() -> {
            try {
                call.run();
            } catch (RuntimeException e) {
                thrown[0] = e;
            }
        });
        thread.start();
        // join makes the page call complete before the test goes on to check its effects.
        thread.join();
        if (thrown[0] != null) {
            throw thrown[0];
        }
    }

    public void grantLocation(double lon, double lat) {
        // Grants both location permissions and enables the network provider with this last
        // location, so GpsInfo.getLocation reports these coordinates.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(LocationManager.class);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLongitude(lon);
        location.setLatitude(lat);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    public void saveSettings() throws Exception {
        // Stores the server's app info for the app code as the saved settings, so screens that
        // read the settings find the server's own data.
        AppPrefs.saveSettings(app, server.appInfo(AppConfig.appCode).toString());
    }

    public static String lastUrl(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    public static WaldWebView.Bridge bridge(WebView webView) {
        return (WaldWebView.Bridge) shadowOf(webView).getJavascriptInterface("PaperlotBridge");
    }

    public String page(String path) {
        // Matches the pages WaldNDK builds only while AppConfig.webUiPathSegment is webui_m.
        return server.url() + "/webui_m/" + path;
    }

    public static MainActivity startMain(Intent intent) {
        // setup takes the activity through creation to a started, resumed and visible state.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    public MainActivity startMain() {
        return startMain(new Intent(app, MainActivity.class));
    }

    public static String latestAlertMessage() {
        // String.valueOf turns the CharSequence message into a String, and a null message into the
        // text null.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    public static void clickLatestAlert(int which) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // settle lets work the click handed to other threads reach the looper before the test
        // checks results.
        settle();
    }

    private static boolean isPermissionRequest(Intent intent) {
        // The action the platform uses when an activity asks for runtime permissions; such starts
        // are not screens of the app.
        return intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction());
    }

    /** The next screen an activity opened, passing over the host's permission requests. */
    public static Intent nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Each getNextStartedActivity call consumes one recorded start, so skipped requests are
        // gone for later calls too.
        while (isPermissionRequest(next)) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    public static ShadowActivity.IntentForResult nextScreenForResult(Activity activity) {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        while (next != null && isPermissionRequest(next.intent)) {
            next = shadowOf(activity).getNextStartedActivityForResult();
        }
        return next;
    }

    public static Intent awaitScreen(Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent found, because nextScreen consumes
        // it and a second call would miss it.
        await(() -> (next[0] = nextScreen(activity)) != null);
        return next[0];
    }
}
