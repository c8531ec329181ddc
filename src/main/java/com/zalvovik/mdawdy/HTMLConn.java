/*
 * Activity that checks whether a typed URL answers over HTTP and appends each result to a
 * scrolling text view. onCreate binds the views and fills the input from the starting intent. The
 * TestConnection menu item validates the input, shows the spinner and starts a thread for an
 * anonymous BackgroundTask. Its doInBackground records a message and a state, and its
 * onPostExecute turns them into appended text or a dialog. The URL in the input when the screen
 * finishes is returned to the caller.
 */
package com.zalvovik.mdawdy;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.html.handlers.HtmlConnDialogClickListener;
import app.html.handlers.HtmlConnEditorActionListener;
import app.html.handlers.HtmlConnScrollRunnable;
import app.html.handlers.HtmlConnUiRunnable;

import com.zalvovik.mdawdy.htmlspyii.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Connectivity view: tests the connection to the URL and lists its HTTP response code. The URL
 * arrives in "urlKey" and goes back out through finish.
 */
public class HTMLConn extends AppCompatActivity {

    /** Connection state when the test ran without error. */
    public static final int STATE_NONE = 0;

    /**
     * Set from the starting intent, then again from the input on each test; the connection task
     * reads this field when it runs rather than a copy of it.
     */
    public String url;

    public EditText urlInput;
    public TextView connView;
    public ScrollView scrollView;
    public ProgressBar progressBar;

    /**
     * The slow work goes in doInBackground, the view updates in onPostExecute. An
     * HtmlConnUiRunnable runs both.
     */
    public abstract static class BackgroundTask {
        public final Activity activity;

        public BackgroundTask(Activity activity) {
            this.activity = activity;
        }

        public abstract void doInBackground();

        public abstract void onPostExecute();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        int id = item.getItemId();

        // The toolbar's up icon arrives as android.R.id.home, and calling finish goes through the
        // override below, so the edited URL is returned.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if (id == R.id.TestConnection) {
            url = urlInput.getText().toString();
            // An invalid URL only produces a dialog, e.g. "Invalid URL: not a url", and neither
            // the spinner nor a task is started.
            if (!isValidUrl(url)) {
                showDialog(getString(R.string.InvalidURL) + url);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                BackgroundTask connTask = new BackgroundTask(this) {
                    // STATE_NONE after a response was read, 1 after an IOException; onPostExecute
                    // branches on it.
                    public int state;
                    public String message;

                    @Override
                    public void doInBackground() {
                        try {
                            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                            // getResponseCode sends the request, so a refused connection surfaces
                            // here. A 200 reply gives url + "\nHTTP response code = 200 OK\n\n".
                            message = url + "\nHTTP response code = " + conn.getResponseCode()
                                    + " " + conn.getResponseMessage() + "\n\n";
                            conn.disconnect();
                            state = STATE_NONE;
                        } catch (IOException ex) {
                            message = "? Could not connect to: " + url + "\n" + ex.toString();
                            state = 1;
                        }
                    }

                    @Override
                    public void onPostExecute() {
                        // The spinner is hidden on both outcomes.
                        progressBar.setVisibility(View.GONE);
                        if (state == STATE_NONE) {
                            appendText(message);
                        } else {
                            showDialog(message);
                        }
                    }
                };
                new Thread(new HtmlConnUiRunnable(connTask)).start();
            }
            return true;
        }
        // Other items report unhandled; the return value of super above is ignored.
        return false;
    }

    public void finish() {
        Intent returnIntent = new Intent();
        // Every call to finish, including the one from the up button, returns the current input
        // text under "urlKey" with RESULT_OK.
        returnIntent.putExtra("urlKey", urlInput.getText().toString());
        setResult(RESULT_OK, returnIntent);
        super.finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_htmlconn);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        toolbar.setTitle(Html.fromHtml("<font color=\"red\"><B>" + getString(R.string.AppName) + "</B></font>"));
        toolbar.setSubtitle("Connectivity");
        toolbar.setLogo(R.mipmap.icon_round);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);

        progressBar = findViewById(R.id.progress_spinner);
        progressBar.setVisibility(View.GONE);
        scrollView = findViewById(R.id.scrollView);
        connView = findViewById(R.id.connText);
        urlInput = findViewById(R.id.editURL);

        Bundle b = getIntent().getExtras();
        // Without extras, url stays null and the input keeps its layout default.
        if (b != null) {
            url = b.getString("urlKey");
            urlInput.setText(url);
        }

        urlInput.setOnEditorActionListener(new HtmlConnEditorActionListener(this));
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.connview_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public final boolean isValidUrl(final String url) {
        // The whole string must match the platform web-URL pattern, so text with spaces such as
        // "not a url" fails.
        return Patterns.WEB_URL.matcher(url).matches();
    }

    public final void showDialog(String msg) {
        new AlertDialog.Builder(this)
                .setTitle(Html.fromHtml("<B><font face='times new roman' color='#FF0000'>HTMLSpyII</font></B>"))
                .setMessage(msg)
                .setIcon(R.mipmap.icon_round)
                .setPositiveButton("OK", HtmlConnDialogClickListener.instance).show();
    }

    /** Appends text to connView and scrolls to the line where it begins. */
    public final void appendText(final String text) {
        final Layout layout = connView.getLayout();
        // The old text length is the offset of the first appended character. For example, with 40
        // characters shown, the new text starts at offset 40. The runnable is posted to the scroll
        // view's queue so it runs after the append.
        int index = connView.getText().length();
        connView.append(text);
        scrollView.post(new HtmlConnScrollRunnable(this, layout, layout.getLineForOffset(index)));
    }
}
