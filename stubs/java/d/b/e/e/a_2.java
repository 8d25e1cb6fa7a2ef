package d.b.e.e;

/* Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): the error of a failed session. */
public class a_2 extends RuntimeException {
    public a_2(String message) {
        super(message);
    }
}
