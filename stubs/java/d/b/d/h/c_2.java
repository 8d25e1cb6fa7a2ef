package d.b.d.h;

/* Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): the callback of an unlink: g() with the unlinked id, i() when not signed up, e() on failure, j() when the session is closed. */
public abstract class c_2 {
    public abstract void e(d.b.c.c_2 errorResult);

    public abstract void i();

    public abstract void j(d.b.c.c_2 errorResult);

    public abstract void g(Long userId);
}
