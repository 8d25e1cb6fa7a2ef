package d.b.d.j;

import d.b.d.j.c.c_2;

/* Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): the signed-in user: l() id, n() nickname, m() account. */
public class a_2 {
    public final long id;
    public final String nickname;
    public final c_2 account;

    public a_2(long id, String nickname, c_2 account) {
        this.id = id;
        this.nickname = nickname;
        this.account = account;
    }

    public long l() {
        return id;
    }

    public String n() {
        return nickname;
    }

    public c_2 m() {
        return account;
    }

    @Override
    public String toString() {
        return "User{id=" + id + ", nickname=" + nickname + "}";
    }
}
