package co.kr.tordeno.cafedroptop;

import app.stamp.AppConfig;

import com.waldget.stamp.util.ServerUtil;

import java.io.IOException;

/**
 * Worker task that asks the server about the store nearest the current location.
 */
public class MStoreCheckRunnable implements Runnable {
    public final SplashActivity activity;

    public MStoreCheckRunnable(SplashActivity _activity) {
        activity = _activity;
    }

    @Override
    public void run() {
        try {
            // gpsInfo is only created when permission is granted or below API 23, so the caller
            // must run this only after that.
            ServerUtil.getIsMStore(new MStoreResultCallback(MStoreCheckRunnable.this), AppConfig.serverUrl, activity.gpsInfo.getLongitude(), activity.gpsInfo.getLatitude());
        } catch (IOException e) {
            // A failed call is handled as an unreadable reply, so the default main screen opens.
            e.printStackTrace();
            new MStoreResultCallback(MStoreCheckRunnable.this).callbackResult("");
        }
    }
}
