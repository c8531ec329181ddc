/*
 * Copies the URL field into the host's url when the keyboard's Done or Next action fires, and
 * shows an alert with the entered text when the host judges it invalid.
 */
package app.html.handlers;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zalvovik.mdawdy.HTMLCode;
import com.zalvovik.mdawdy.htmlspyii.R;

/**
 * HTML-Code view - URL field editor action listener
 */
public final class HtmlCodeEditorActionListener implements TextView.OnEditorActionListener {
    public final HTMLCode host;

    public HtmlCodeEditorActionListener(HTMLCode host) {
        this.host = host;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
            // The text is stored before it is checked, so an invalid entry still replaces the
            // previous url.
            host.url = host.urlField.getText().toString();

            // test url
            if (host.isInvalidUrl(host.url))
                host.showAlert(host.getString(R.string.InvalidURL) + host.url);
        }

        // Returning false leaves the action unconsumed, so the keyboard's own Done or Next
        // handling still runs.
        return false;
    }
}
