/*
 * Moves an openUrl request from a worker thread onto the activity's UI thread, where
 * UrlNavigationRunnable handles it.
 */
package co.kr.tordeno.cafedroptop;

public class UrlNavigationTask implements Runnable {
    final MainActivity activity;
    final String url;
    public UrlNavigationTask(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new UrlNavigationRunnable(this));
    }
}
