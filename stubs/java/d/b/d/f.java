package d.b.d;

import d.b.a.p;
import d.b.c.c_2;

/**
 * Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): the user service,
 * answering from the stand-in session and its signed-in user.
 */
public class f {
    private static final f instance = new f();

    public static f c() {
        return instance;
    }

    /** Reads the signed-in user. */
    public void d(d.b.d.h.b_2 callback) {
        if (!p.w().isOpened()) {
            callback.j(new c_2("session is closed"));
        } else {
            callback.g(p.getUser());
        }
    }

    /** Signs out. */
    public void e(d.b.d.h.a_2 callback) {
        p.w().close();
        callback.k();
    }

    /** Unlinks the app from the signed-in account. */
    public void f(d.b.d.h.c_2 callback) {
        if (!p.w().isOpened()) {
            callback.j(new c_2("session is closed"));
            return;
        }
        long id = p.getUser().l();
        p.setUser(null);
        p.w().close();
        callback.g(id);
    }
}
