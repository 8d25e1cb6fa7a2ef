package co.kr.tordeno.cafedroptop;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: launches SplashActivity in its host with the server replacement
 * running, then follows each screen the app opens and prints the URLs it loads, until the app
 * rests.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("app and push server replacement at " + server.url());
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("screen: SplashActivity");
        // Each screen opened is built in turn with the intent that opened it, until none opens or
        // one leaves the app.
        while (screen != null) {
            Intent next;
            try {
                next = awaitScreen(screen);
            } catch (AssertionError restedForTenSeconds) {
                break;
            }
            // An intent without a component is implicit and would be handled by another app, so it
            // cannot be built here.
            if (next.getComponent() == null) {
                System.out.println("opens outside the app: " + next);
                break;
            }
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("screen: " + screen.getClass().getSimpleName());
            printUrls(screen.getWindow().getDecorView());
        }
        System.out.println("the app rests");
    }

    private static void printUrls(View view) {
        // WebView is itself a ViewGroup, so it has to be tested first; otherwise its children
        // would be walked and its URL never printed.
        if (view instanceof WebView) {
            System.out.println("  loads " + lastUrl((WebView) view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printUrls(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
