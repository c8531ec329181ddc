/*
 * Scrolls the host's scroll view smoothly to the line of a search match and then hides the host's
 * progress bar, reaching the host activity through the worker.
 */
package app.html.handlers;

import android.text.Layout;
import android.view.View;

import com.zalvovik.mdawdy.HTMLJsoup;

/**
 * HTML-Jsoup - search - scrolls smoothly to the matching line and hides the progress bar
 */
public final class HtmlJsoupScrollHideRunnable implements Runnable {
    public final HTMLJsoup.MenuListener worker;
    public final Layout layout;
    public final int matchLine;

    public HtmlJsoupScrollHideRunnable(HTMLJsoup.MenuListener worker, Layout layout, int matchLine) {
        this.worker = worker;
        this.layout = layout;
        this.matchLine = matchLine;
    }

    @Override
    public final void run() {
        final int lineHeight = this.layout.getLineTop(this.matchLine);
        this.worker.host.scrollView.smoothScrollTo(0, lineHeight);
        this.worker.host.progressBar.setVisibility(View.GONE);
    }
}
