package app.html.handlers;

import android.content.DialogInterface;

import com.zalvovik.mdawdy.HTMLJsoup;

/**
 * Dialog button click listener; only reads the match index and takes no action
 */
public final class HtmlJsoupDialogClickListener implements DialogInterface.OnClickListener {
    public static final HtmlJsoupDialogClickListener instance = new HtmlJsoupDialogClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The match index is read and thrown away, so clicking any button changes nothing.
        int index = HTMLJsoup.matchIndex;
    }
}
