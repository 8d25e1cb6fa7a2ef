package d.b.a;

/* Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): the adapter that the app registers, giving the session and application settings. */
public abstract class k {
    public abstract j b();

    public abstract g a();
}
