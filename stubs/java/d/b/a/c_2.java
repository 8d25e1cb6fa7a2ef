package d.b.a;

/* Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): the approval type. */
public enum c_2 {
    INDIVIDUAL
}
