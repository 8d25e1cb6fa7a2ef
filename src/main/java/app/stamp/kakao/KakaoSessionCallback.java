/*
 * A callback that forwards failures from a() to a listener. On each b() call, logged as
 * onSessionOpened, it runs requestUserInfo at most once per minute, and a result arriving in g is
 * passed to the same listener. setListener must be called before any callback arrives.
 * lastOpenTime is the throttle state, and resetLastOpenTime clears it.
 */
package app.stamp.kakao;

import android.util.Log;

import d.b.a.i;
import d.b.c.c_2;
import d.b.d.f;

public class KakaoSessionCallback implements i {

    public SessionCallbackListener listener;

    public long lastOpenTime = 0;

    public interface SessionCallbackListener {
        void onSuccess(d.b.d.j.a_2 result);
        void onFailure(d.b.e.e.a_2 errorResult);
    }

    @Override
    public void a(d.b.e.e.a_2 exception) {
        Log.e("SessionCallback :: ", "onSessionOpenFailed : " + exception.getMessage());
        listener.onFailure(exception);
    }

    @Override
    public void b() {
        Log.d("test", "onSessionOpened");
        // lastOpenTime starts at 0, so the first open always requests. After a request at
        // 1,000,000 ms, an open at 1,030,000 ms is skipped, and the window still counts from the
        // request.
        long currentTime = System.currentTimeMillis();
        // request the user info at most once a minute
        if( currentTime - lastOpenTime > 60000 ) {
            requestUserInfo();
            lastOpenTime = currentTime;
        }
    }

    public void requestUserInfo() {
        // Only g forwards to the listener. e and j just log, so the listener hears nothing on
        // those paths.
        f.c().d(new d.b.d.h.b_2() {

            @Override
            public void e(c_2 errorResult) {
                Log.e("test", "failed to get user info. msg=" + errorResult);
            }

            @Override
            public void j(c_2 errorResult) {
                Log.e("test", "onSessionClosed : "+errorResult.toString());
            }

            @Override
            public void g(d.b.d.j.a_2 result) {
                Log.e("test", "kakao callback : "+result.toString());
                listener.onSuccess(result);
            }
        });
    }

    public void resetLastOpenTime() {
        lastOpenTime = 0;
    }

    public final void setListener(SessionCallbackListener listener) {
        this.listener = listener;
    }
}
