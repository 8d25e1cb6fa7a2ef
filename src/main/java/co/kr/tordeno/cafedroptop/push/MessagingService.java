/*
 * Turns each push message's data fields into either an in-app alert or a system notification. A
 * screen registers a ForegroundListener while it is in front, and onMessageReceived reads that
 * static field under the class lock. When a listener is set, it gets the title and body and
 * nothing else happens. Otherwise the message becomes an intent to the splash screen, carrying the
 * title and any link, wrapped in a pending intent and posted as an auto-cancelling notification.
 */
package co.kr.tordeno.cafedroptop.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import app.stamp.push.PushRegistrar;

import co.kr.tordeno.cafedroptop.SplashActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives push messages: the screen in front shows the message itself; otherwise it becomes a
 * notification that opens the app with the message's title and link.
 */
public class MessagingService extends FirebaseMessagingService {
    private static ForegroundListener foregroundListener;

    public interface ForegroundListener {
        void showAlert(String title, String message);
    }

    /**
     * Passing null removes the listener, so later messages become notifications again; the class
     * lock pairs with the read in onMessageReceived.
     */
    public static synchronized void setForegroundListener(ForegroundListener listener) {
        foregroundListener = listener;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String title = message.getData().get("title");
        String body = message.getData().get("body");
        ForegroundListener listener;
        synchronized (MessagingService.class) {
            listener = foregroundListener;
        }
        // The listener is called on the thread that delivered the message, so it must move to the
        // UI thread itself if it touches views.
        if (listener != null) {
            listener.showAlert(title, body);
            return;
        }

        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("NotificationTitle", title);
        // The link extra is added only when the data has one, so the splash screen can tell a
        // plain message from one with a link.
        if (message.getData().get("link") != null) {
            intent.putExtra("NotificationLink", message.getData().get("link"));
        }
        // Using the current time as request code gives each message its own pending intent, so
        // FLAG_UPDATE_CURRENT does not replace the extras of an earlier notification still
        // showing.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Runs for every message that is not shown in the app, before the builder names its
        // channel.
        PushRegistrar.createPushChannel(this);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Channel_ID")
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify((int) System.currentTimeMillis(), builder.build());
    }
}
