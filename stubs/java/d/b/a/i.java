package d.b.a;

/* Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): a session callback: a() when opening failed, b() when opened. */
public interface i {
    void a(d.b.e.e.a_2 exception);

    void b();
}
