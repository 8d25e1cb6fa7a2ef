package d.b.d.j.c;

/* Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): the account of a user. A field the user has not agreed to share is null, and
 * d(), e(), f(), g() tell whether email, age range, birthday and gender still need consent. */
public class c_2 {
    public final String email;
    public final a_2 ageRange;
    public final String birthday;
    public final b_2 gender;

    public c_2(String email, a_2 ageRange, String birthday, b_2 gender) {
        this.email = email;
        this.ageRange = ageRange;
        this.birthday = birthday;
        this.gender = gender;
    }

    public a_2 a() {
        return ageRange;
    }

    public String b() {
        return birthday;
    }

    public b_2 c() {
        return gender;
    }

    public boolean d() {
        return email == null;
    }

    public boolean e() {
        return ageRange == null;
    }

    public boolean f() {
        return birthday == null;
    }

    public boolean g() {
        return gender == null;
    }
}
