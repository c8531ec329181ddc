package app.html.handlers;

import android.text.Layout;

import com.zalvovik.mdawdy.HTMLConn;

/**
 * HTML-Conn - search - scrolls the scroll view to the given line
 */
public final class HtmlConnScrollRunnable implements Runnable {
    public final HTMLConn host;
    public final Layout layout;
    public final int line;

    /**
     * @param host   activity
     * @param layout text layout
     * @param line   line to scroll to
     */
    public HtmlConnScrollRunnable(HTMLConn host, Layout layout, int line) {
        this.host = host;
        this.layout = layout;
        this.line = line;
    }

    @Override
    public final void run() {
        // Pixel top of the line in the layout. scrollTo jumps there at once, with no animation and
        // no change to the progress bar.
        final int lineHeight = this.layout.getLineTop(line);
        host.scrollView.scrollTo(0, lineHeight);
    }
}
