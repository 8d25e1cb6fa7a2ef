/*
 * Runs on the splash screen's UI thread once the store check returns a brand. It saves that brand
 * under MainActivity.BRAND_KEY, opens MainActivity with the splash screen's intent extras, and
 * closes the splash screen, which it reaches through the BrandStartRunnable, result-callback and
 * check-runnable chain.
 */
package co.kr.tordeno.cafedroptop;

import android.content.Intent;
import android.os.Bundle;

import app.prefs.AppPrefs;

public class MainStartRunnable implements Runnable {
    public final BrandStartRunnable brandRunnable;

    public MainStartRunnable(BrandStartRunnable _brandRunnable)
    {
        brandRunnable = _brandRunnable;
    }

    @Override
    public void run() {
        Intent intent = new Intent(brandRunnable.resultCallback.checkRunnable.activity, MainActivity.class);

        Bundle bundle = brandRunnable.resultCallback.checkRunnable.activity.getIntent().getExtras();
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        AppPrefs.putValue(brandRunnable.resultCallback.checkRunnable.activity, MainActivity.BRAND_KEY, brandRunnable.brand);

        brandRunnable.resultCallback.checkRunnable.activity.startActivity(intent);

        brandRunnable.resultCallback.checkRunnable.activity.finish();
    }
}
