package app.html.handlers;

import android.content.DialogInterface;

import com.zalvovik.mdawdy.HTMLConn;

/**
 * Dialog button click listener; only reads the state field and takes no action
 */
public final class HtmlConnDialogClickListener implements DialogInterface.OnClickListener {
    public static final HtmlConnDialogClickListener instance = new HtmlConnDialogClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The value is read and thrown away, so no state changes whichever button is clicked.
        int state = HTMLConn.STATE_NONE;
    }
}
