/*
 * Supplies two configuration objects to its base class k. The one built by b() reports a single
 * KAKAO_LOGIN_ALL auth type, false from a() and b(), INDIVIDUAL from d() and true from e(). The
 * one built by a() returns GlobalApplication.getInstance() as its Context.
 */
package app.stamp.kakao;

import android.content.Context;

import co.kr.tordeno.cafedroptop.kakao.GlobalApplication;

import d.b.a.c_2;
import d.b.a.f;
import d.b.a.g;
import d.b.a.j;
import d.b.a.k;

public class KakaoConfig extends k {
    @Override
    public j b() {
        return new j() {
            @Override
            public f[] c() {
                // A new array is built on each call, so a caller that changes it does not affect
                // later calls.
                f[] arrayAuthTypes = new f[1];
                arrayAuthTypes[0] = f.KAKAO_LOGIN_ALL;
                return arrayAuthTypes;
            }
            @Override
            public boolean a() {
                return false;
            }
            @Override
            public boolean b() {
                return false;
            }
            @Override
            public c_2 d() {
                return c_2.INDIVIDUAL;
            }
            @Override
            public boolean e() {
                return true;
            }
        };
    }

    @Override
    public g a() {
        return new g() {
            @Override
            public Context a() {
                return GlobalApplication.getInstance();
            }
        };
    }
}
