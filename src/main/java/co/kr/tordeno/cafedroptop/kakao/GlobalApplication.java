package co.kr.tordeno.cafedroptop.kakao;

import android.app.Application;

import app.stamp.kakao.KakaoConfig;

import d.b.a.p;

/**
 * The app's Application: gives KakaoConfig its context and registers it with the Kakao SDK.
 */
public class GlobalApplication extends Application {
    private static GlobalApplication instance;

    public static GlobalApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the config is built, so code that needs the context can reach it through
        // getInstance.
        instance = this;
        p.init(new KakaoConfig());
    }
}
