/*
 * Copies the URL input into the host's url when the keyboard's Done or Next action fires, and
 * opens a dialog with the entered text when the host rejects it.
 */
package app.html.handlers;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zalvovik.mdawdy.HTMLConn;
import com.zalvovik.mdawdy.htmlspyii.R;

/**
 * HTML-Conn view - URL field editor action listener
 */
public final class HtmlConnEditorActionListener implements TextView.OnEditorActionListener {
    public final HTMLConn host;

    public HtmlConnEditorActionListener(HTMLConn host) {
        this.host = host;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
            // The text is stored before it is checked, so an invalid entry still replaces the
            // previous url.
            host.url = host.urlInput.getText().toString();

            // test url
            if (!host.isValidUrl(host.url))
                host.showDialog(host.getString(R.string.InvalidURL) + host.url);
        }
        // Returning false leaves the action unconsumed, so the keyboard's own Done or Next
        // handling still runs.
        return false;
    }
}
