/*
 * Scrolls the host's scroll view smoothly to one text line and then hides the host's progress bar,
 * reaching the host activity through the worker.
 */
package app.html.handlers;

import android.text.Layout;
import android.view.View;

import com.zalvovik.mdawdy.HTMLCode;

/**
 * HTML-Code - search - scrolls smoothly to the matching line and hides the progress bar
 */
public final class HtmlCodeScrollHideCopyRunnable implements Runnable {
    public final HTMLCode.BottomMenuListener worker;
    public final Layout layout;
    public final int line;

    public HtmlCodeScrollHideCopyRunnable(HTMLCode.BottomMenuListener worker, Layout layout, int line) {
        this.worker = worker;
        this.layout = layout;
        this.line = line;
    }

    @Override
    public final void run() {
        final int lineHeight = this.layout.getLineTop(this.line);
        this.worker.host.scrollView.smoothScrollTo(0, lineHeight);

        this.worker.host.progressBar.setVisibility(View.GONE);
    }
}
