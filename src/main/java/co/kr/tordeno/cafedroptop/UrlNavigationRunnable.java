/*
 * Decides on the UI thread what a URL request from the page does to a MainActivity: it reloads
 * when the URL matches the root page, sends the URL back to the parent through finish() when the
 * current page is not a main page, and otherwise opens it through openStoreUrl, first prefixing
 * the server's /webui_m/ folder to relative URLs.
 */
package co.kr.tordeno.cafedroptop;

import app.stamp.AppConfig;

public class UrlNavigationRunnable implements Runnable {
    private final UrlNavigationTask task;
    public UrlNavigationRunnable(UrlNavigationTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (MainActivity.getBinding(this.task.activity).mainWebView.getRootPath().equalsIgnoreCase(MainActivity.getBinding(task.activity).mainWebView.stripPath(this.task.url))) {
            MainActivity.getBinding(this.task.activity).mainWebView.reload();
        } else if (!MainActivity.getBinding(this.task.activity).mainWebView.getUrl().contains("webui_m/main")
                && !MainActivity.getBinding(this.task.activity).mainWebView.getUrl().contains("main_droptop_m")) {
            MainActivity.setReturnResult(this.task.activity, true);
            MainActivity.setResultUrl(this.task.activity, this.task.url);
            this.task.activity.finish();
        } else {
            String targetUrl = this.task.url;
            if (!targetUrl.startsWith("http")) {
                targetUrl = AppConfig.serverUrl + "/webui_m/" + this.task.url;
            }
            this.task.activity.openStoreUrl(targetUrl);
        }
    }
}
