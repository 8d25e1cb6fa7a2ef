package d.b.d.h;

/* Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): the callback of a sign-out. */
public abstract class a_2 {
    public abstract void k();
}
