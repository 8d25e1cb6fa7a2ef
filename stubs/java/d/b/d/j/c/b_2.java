package d.b.d.j.c;

/* Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): a gender. */
public enum b_2 {
    MALE, FEMALE, OTHER
}
