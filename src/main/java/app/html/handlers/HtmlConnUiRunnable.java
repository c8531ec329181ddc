package app.html.handlers;

import com.zalvovik.mdawdy.HTMLConn;

/**
 * HTML-Conn - runs the background task, then posts its result to the UI thread
 */
public final class HtmlConnUiRunnable implements Runnable {
    public final HTMLConn.BackgroundTask worker;

    public HtmlConnUiRunnable(HTMLConn.BackgroundTask worker) {
        this.worker = worker;
    }

    @Override
    public final void run() {
        // Runs on the calling thread. If doInBackground throws, onPostExecute is never posted.
        this.worker.doInBackground();
        this.worker.activity.runOnUiThread(this.worker::onPostExecute);
    }
}
