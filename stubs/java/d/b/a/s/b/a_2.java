package d.b.a.s.b;

/* Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): an access token. */
public class a_2 {
    public final String token;

    public a_2(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return token;
    }
}
