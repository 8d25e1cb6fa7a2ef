package d.b.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): the session. It has no
 * account of its own: a signed-in user exists only when a test or the start sets one with setUser.
 * Without one, opening the session ends in the callbacks' failure path.
 */
public class p {
    private static k adapter;
    private static p current;
    private static d.b.d.j.a_2 user;

    private final List<i> callbacks = new ArrayList<i>();
    private boolean opened = false;

    /** Registers the app's adapter and starts a new session; the app does this when it starts. */
    public static void init(k kakaoAdapter) {
        adapter = kakaoAdapter;
        current = null;
    }

    /** Sets the account signed in on this device, null for none. */
    public static void setUser(d.b.d.j.a_2 signedIn) {
        user = signedIn;
    }

    public static d.b.d.j.a_2 getUser() {
        return user;
    }

    /** The current session. */
    public static synchronized p w() {
        if (adapter == null || adapter.a().a() == null) {
            throw new IllegalStateException("Kakao SDK is not initialized");
        }
        if (current == null) {
            current = new p();
        }
        return current;
    }

    /** Opens the session if it can without asking the user, after the caller has added its callbacks. */
    public void t() {
        if (!opened && user != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!opened) {
                        open();
                    }
                }
            });
        }
    }

    /** Opens the session as the sign-in button does: opened with a user, failed without. */
    public void open() {
        opened = user != null;
        for (i callback : new ArrayList<i>(callbacks)) {
            if (opened) {
                callback.b();
            } else {
                callback.a(new d.b.e.e.a_2("no Kakao account is signed in"));
            }
        }
    }

    public void close() {
        opened = false;
    }

    public boolean isOpened() {
        return opened;
    }

    public void r(i callback) {
        callbacks.add(callback);
    }

    /** Asks for more scopes; only an open session can. */
    public void U(Activity activity, List<String> scopes, a_2 callback) {
        if (opened) {
            callback.a(new d.b.a.s.b.a_2("token-" + user.l() + "-" + scopes.size()));
        } else {
            callback.b(new d.b.c.c_2("session is closed"));
        }
    }

    /** Whether an activity result was the session's own; it starts no activity, so none is. */
    public boolean y(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
