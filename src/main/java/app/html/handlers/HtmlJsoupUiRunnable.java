package app.html.handlers;

import com.zalvovik.mdawdy.HTMLJsoup;

/**
 * HTML-Jsoup - runs the background task, then posts its result to the UI thread
 */
public final class HtmlJsoupUiRunnable implements Runnable {
    public final HTMLJsoup.BackgroundTask worker;

    public HtmlJsoupUiRunnable(HTMLJsoup.BackgroundTask worker) {
        this.worker = worker;
    }

    @Override
    public final void run() {
        // Runs on the calling thread. If runInBackground throws, onPostExecute is never posted.
        this.worker.runInBackground();
        this.worker.activity.runOnUiThread(worker::onPostExecute);
    }
}
