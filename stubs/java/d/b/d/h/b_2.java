package d.b.d.h;

import d.b.c.c_2;

/* Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): the callback of a user request: g() with the user, e() on failure, j() when the session is closed. */
public abstract class b_2 {
    public abstract void e(c_2 errorResult);

    public abstract void j(c_2 errorResult);

    public abstract void g(d.b.d.j.a_2 result);
}
