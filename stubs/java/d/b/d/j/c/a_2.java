package d.b.d.j.c;

/* Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): an age range; b() is its text. */
public enum a_2 {
    AGE_10_19("10~19"), AGE_20_29("20~29"), AGE_30_39("30~39"), AGE_40_49("40~49");

    private final String text;

    a_2(String text) {
        this.text = text;
    }

    public String b() {
        return text;
    }
}
