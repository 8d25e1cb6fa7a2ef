package d.b.c;

/* Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): the error of a failed request. */
public class c_2 {
    public final String message;

    public c_2(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "ErrorResult{" + message + "}";
    }
}
