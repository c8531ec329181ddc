package app.html.handlers;

import android.content.DialogInterface;

import com.zalvovik.mdawdy.HTMLCode;

/**
 * Dialog button click listener; only reads the state field and takes no action
 */
public final class HtmlCodeDialogClickListener implements DialogInterface.OnClickListener {
    public static final HtmlCodeDialogClickListener instance = new HtmlCodeDialogClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The value is read and thrown away, so no state changes whichever button is clicked.
        int state = HTMLCode.DEFAULT_STATE;
    }
}
