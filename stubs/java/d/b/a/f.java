package d.b.a;

/* Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): the sign-in types. */
public enum f {
    KAKAO_LOGIN_ALL
}
