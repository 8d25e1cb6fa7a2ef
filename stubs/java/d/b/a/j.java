package d.b.a;

/* Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): the session settings. */
public interface j {
    f[] c();

    boolean a();

    boolean b();

    c_2 d();

    boolean e();
}
