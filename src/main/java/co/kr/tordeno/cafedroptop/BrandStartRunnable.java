/*
 * Hands the brand found by the store check from a worker thread to MainStartRunnable, which then
 * runs on the splash activity's UI thread.
 */
package co.kr.tordeno.cafedroptop;

public class BrandStartRunnable implements Runnable {
    public final MStoreResultCallback resultCallback;
    public final String brand;

    public BrandStartRunnable(MStoreResultCallback _resultCallback, String _brand)
    {
        resultCallback = _resultCallback;
        brand = _brand;
    }

    @Override
    public void run() {
        resultCallback.checkRunnable.activity.runOnUiThread(new MainStartRunnable(BrandStartRunnable.this));
    }
}
