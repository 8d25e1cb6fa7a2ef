/*
 * Tests cover push token registration and how incoming push messages and notification launch
 * extras reach the app. PushRegistrar.registerPushToken reports through a callback; afterwards the
 * test server's pushTokens map token to user, its appTokens map user to token, and the token is
 * saved in prefs. MessagingService posts a notification when no foreground listener is set, and
 * shows an alert when a MainActivity is running. MainActivity routes a NotificationLink extra to a
 * page or, for a full URL, to ACTION_VIEW.
 */
package co.kr.tordeno.cafedroptop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;

import app.prefs.AppPrefs;
import app.stamp.AppConfig;
import app.stamp.push.PushRegistrar;

import co.kr.tordeno.cafedroptop.push.MessagingService;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

public class PushTest extends AppTestBase {

    /**
     * Builds a data-only message with the given title and link, which may be null, and a fixed
     * body.
     */
    private static RemoteMessage message(String title, String link) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("title", title);
        data.put("body", "주문하신 음료가 준비되었습니다");
        data.put("link", link);
        return new RemoteMessage(data);
    }

    @Test
    public void registerPushTokenPostsSavesAndRegistersTheUid() throws Exception {
        // A one-element array lets the callback lambda record its result; non-null means the
        // callback has run.
        final String[] result = new String[1];
        PushRegistrar.registerPushToken(app, r -> result[0] = r, "user1");
        await(() -> result[0] != null);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals("user1", server.pushTokens.get(token));
        assertEquals(token, AppPrefs.getToken(app));
        assertEquals(token, server.appTokens.get("user1"));
    }

    @Test
    public void aUidResultSignsInOnTheMainScreenAndRegistersTheToken() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A GET_UID_CODE result saves the uid and reloads main.php with pid=user3; token
        // registration for it finishes later, hence the await.
        main.onActivityResult(MainActivity.GET_UID_CODE, Activity.RESULT_OK, new Intent().putExtra(MainActivity.GET_UID_KEY, "user3"));
        assertEquals("user3", AppPrefs.getUserId(app));
        assertEquals(page("main.php?app_code=K0120000&pid=user3&app_ver=1.0.0"), lastUrl(main.binding.mainWebView));
        await(() -> server.appTokens.containsKey("user3"));
    }

    @Test
    public void aFailedPushRegistrationSavesNothing() throws Exception {
        // With the push server URL pointed at port 1 on the local host the request fails, yet the
        // callback still runs; the saved token becomes "-1" and no user is registered.
        AppConfig.pushServerUrl = "http://127.0.0.1:1";
        final String[] result = new String[1];
        PushRegistrar.registerPushToken(app, r -> result[0] = r, "user1");
        await(() -> result[0] != null);
        assertEquals("-1", AppPrefs.getToken(app));
        assertTrue(server.appTokens.isEmpty());
    }

    @Test
    public void messageInTheBackgroundBecomesANotificationOpeningTheApp() {
        // With no foreground listener the message becomes a notification on "Channel_ID" whose
        // intent opens SplashActivity with the title and link as NotificationTitle and
        // NotificationLink.
        MessagingService.setForegroundListener(null);
        MessagingService service = Robolectric.setupService(MessagingService.class);
        service.onMessageReceived(message("[주문] 준비 완료", "COUPON"));
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Channel_ID", notification.getChannelId());
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("[주문] 준비 완료", intent.getStringExtra("NotificationTitle"));
        assertEquals("COUPON", intent.getStringExtra("NotificationLink"));
    }

    @Test
    public void messageWithAScreenInFrontShowsItsAlertAndAnOrderOpensTheOrderList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With a MainActivity running, the message appears as an alert titled with the message
        // title; for this order title with no link, the positive button opens order_list.php for
        // the default pid.
        Robolectric.setupService(MessagingService.class).onMessageReceived(message("[주문] 준비 완료", null));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("[주문] 준비 완료", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent next = nextScreen(main);
        assertTrue(next.getStringExtra("main_url").contains("/webui_m/order_list.php?app_code=K0120000&pid=paperlot"));
    }

    @Test
    public void launchExtrasFromANotificationAreRouted() throws Exception {
        // NOTICE and COUPON link values open notice.php and coupon_book.php for the default pid.
        String[][] cases = {{"NOTICE", "notice.php?pid=paperlot"}, {"COUPON", "coupon_book.php?pid=paperlot"}};
        for (String[] c : cases) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class,
                    new Intent(app, MainActivity.class).putExtra("NotificationLink", c[0])).setup().get();
            settle();
            assertTrue(c[0], nextScreen(main).getStringExtra("main_url").contains(c[1]));
        }
        MessagingService.setForegroundListener(null);
        Robolectric.setupService(MessagingService.class).onMessageReceived(message("[주문] 준비 완료", null));
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // Extras saved in the posted notification's intent are reused as launch extras, and this
        // order message opens order_list.php.
        MainActivity order = startMain(new Intent(app, MainActivity.class).putExtras(shadowOf(posted.contentIntent).getSavedIntent()));
        settle();
        assertTrue(nextScreen(order).getStringExtra("main_url").contains("order_list.php?app_code="));
        // A link that is a full URL is handed to the system with ACTION_VIEW and that URL as data.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("NotificationLink", "https://event.example/a")).setup().get();
        Intent view = nextScreen(main);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://event.example/a", view.getDataString());
    }
}
