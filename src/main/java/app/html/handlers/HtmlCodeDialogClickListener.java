package app.html.handlers;

import android.content.DialogInterface;

/**
 * Dialog button click listener; takes no action
 */
public final class HtmlCodeDialogClickListener implements DialogInterface.OnClickListener {
    public static final HtmlCodeDialogClickListener instance = new HtmlCodeDialogClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog closes by itself; no state changes whichever button is clicked.
    }
}
