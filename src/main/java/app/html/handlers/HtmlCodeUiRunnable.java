package app.html.handlers;

import com.zalvovik.mdawdy.HTMLCode;

/**
 * HTML-Code - runs the background task, then posts its completion to the UI thread
 */
public final class HtmlCodeUiRunnable implements Runnable {
    public final HTMLCode.BackgroundTask worker;

    public HtmlCodeUiRunnable(HTMLCode.BackgroundTask worker) {
        this.worker = worker;
    }

    @Override
    public final void run() {
        // Runs on the calling thread. If runInBackground throws, onTaskFinished is never posted.
        this.worker.runInBackground();
        this.worker.activity.runOnUiThread(worker::onTaskFinished);
    }
}
