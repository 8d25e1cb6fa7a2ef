package d.b.a;

/* Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): the callback of a scope request. */
public abstract class a_2 {
    public abstract void a(d.b.a.s.b.a_2 token);

    public abstract void b(d.b.c.c_2 errorResult);
}
