/*
 * Shows an Android screen that fetches a web page with jsoup, keeps the parsed Document in a
 * field, and lets the user pull pieces of it into a scrolling text view: title, meta tags, forms,
 * links, images, media, imports and the icon. Two menus drive it. The action bar, through
 * onOptionsItemSelected, opens, displays and configures the document. The bottom toolbar, through
 * MenuListener, extracts data, searches the shown text and manages a stack of URLs. Network and
 * file work runs on worker threads via BackgroundTask or the handler task classes, which receive
 * this activity and read or write its public fields. Output accumulates through appendCode, which
 * also refreshes the line and character counts; the URL stack is written to a file on finish and
 * can be saved or reloaded on demand.
 */
package com.zalvovik.mdawdy;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.html.handlers.FaviconDownloadTask;
import app.html.handlers.HtmlJsoupDialogClickListener;
import app.html.handlers.HtmlJsoupEditorActionListener;
import app.html.handlers.HtmlJsoupScrollHideCopyRunnable;
import app.html.handlers.HtmlJsoupScrollHideRunnable;
import app.html.handlers.HtmlJsoupScrollRunnable;
import app.html.handlers.HtmlJsoupUiRunnable;
import app.html.handlers.ImagesScanTask;
import app.html.handlers.ImportsScanTask;
import app.html.handlers.LinksScanTask;
import app.html.handlers.MediaScanTask;

import com.zalvovik.mdawdy.htmlspyii.R;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayDeque;

import org.jsoup.Connection;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.UnsupportedMimeTypeException;
import org.jsoup.internal.StringUtil;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Holds UI references and working state as public fields so the task and runnable classes handed
 * this activity can read and update them directly. Most extraction items need document, which Open
 * Document sets; until then they only show "No open document".
 */
public class HTMLJsoup extends AppCompatActivity {

    /**
     * Static, so every instance of this activity shares one search position. A value of -1 means
     * no current match; both find items search from matchIndex + 1, so -1 restarts at offset 0.
     */
    public static int matchIndex;  // used by FIND operations

    public TextView codeView;
    public ScrollView scrollView;
    public EditText urlInput;
    public EditText tokenInput;
    public TextView findsView;
    public TextView countView;

    public ImageView imageView;
    /**
     * Parsed page from the last successful Open Document; stays null until then and keeps its old
     * value when a later open fails.
     */
    public Document document;

    /**
     * token and url mirror the two input fields; they are refreshed from the views when a menu
     * item is handled, not on every keystroke.
     */
    public String token;
    public String url;

    public WebView helpView;
    public ProgressBar progressBar;

    public File rootDir;

    /**
     * Boxed flag passed to jsoup's followRedirects on each open; onCreate takes it from the
     * launching intent, defaulting to true when the extra is absent, and finish returns it to the
     * caller.
     */
    public Boolean followRedirects;
    /**
     * Shared status code: Open Document sets 0 before starting and 1 on success, and Get Media
     * also resets it to 0 before its task starts.
     */
    public int resultType;
    /**
     * Reset to 0 before each images scan; the scan task reaches it through the activity reference.
     */
    public int imageIndex;
    public String iconFileName;
    public String iconUrl;
    public Elements selectedElements;

    /**
     * URL stack: push adds at the head and pop removes from the head, so the last URL pushed is
     * the first popped. Iteration also starts at the head, which fixes the order used by display
     * and save.
     */
    public final ArrayDeque<String> stack = new ArrayDeque<>();

    /**
     * Minimal worker abstraction: subclasses supply runInBackground and onPostExecute, and execute
     * hands the task to an HtmlJsoupUiRunnable on a fresh thread.
     */
    public abstract static class BackgroundTask {
        public final Activity activity;

        public BackgroundTask(Activity activity) {
            this.activity = activity;
        }

        public abstract void runInBackground();

        public abstract void onPostExecute();

        /**
         * Starts one new thread per call; that thread runs an HtmlJsoupUiRunnable wrapping this
         * task, and the runnable decides how the two abstract methods are sequenced.
         */
        public void execute() {
            new Thread(new HtmlJsoupUiRunnable(this)).start();
        }

    }
    /**
     * Handles every item of the bottom toolbar. Each call first reads the token field and the text
     * currently shown, then forces the code view visible and the help and image views hidden, and
     * finally dispatches on the item id; every branch returns true, so the click is always
     * reported as consumed.
     */
    public class MenuListener implements Toolbar.OnMenuItemClickListener {
        public final HTMLJsoup host = HTMLJsoup.this; // read by the tasks and scroll runnables

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Read before dispatching so every branch, including the find items, sees the token as
            // typed at the moment of the click.
            token = tokenInput.getText().toString();
            // Search branches work on this displayed text, not on the document, so their offsets
            // line up with the spans later set on codeView.
            String html = codeView.getText().toString();
            // Branches that append directly, such as stack clear and display and the find counter,
            // use this builder; the others replace it with a fresh one before handing it to a
            // task.
            StringBuilder result = new StringBuilder(1024);

            // ENSURE: helpView is not displayed
            helpView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            codeView.setVisibility(View.VISIBLE);

            int id = item.getItemId();

            if (id==R.id.GetTitle)
            {   if (document == null) {
                    showToast("No open document");
                } else {
                    // text of the first <title> element, whitespace normalised
                    String title = "";
                    // first() returns null when the page has no title element, which leaves title
                    // empty rather than throwing. Example: "  My\n  Page " becomes "My Page".
                    Element titleElement = document.getElementsByTag("title").first();
                    if (titleElement != null) {
                        title = StringUtil.normaliseWhitespace(titleElement.text()).trim();
                    }
                    appendCode("Document Title:\n" + title + "\n\n");

                }
                return true;
            } else if (id==R.id.GetAuthor)
            {
                Elements meta;
                if (document == null) {
                    showToast("No open document");
                } else {
                    // jsoup's Elements.attr returns the value from the first matched element that
                    // has the attribute, so only one author is shown even when several meta tags
                    // match.
                    meta = document.select("meta[name=author]");
                    if (meta.size() == 0) {
                        showToast("No Author name found at:\n" + url);
                    } else {
                        appendCode("WebSite Author:\n" + meta.attr("content") + "\n\n");
                    }
                }
                return true;
            } else if (id==R.id.GetDescription)
            {
                Elements meta;
                if (document == null) {
                    showToast("No open document");
                } else {
                    meta = document.select("meta[name=description]");
                    if (meta.size() == 0) {
                        showToast("No Description found at:\n" + url);
                    } else {
                        appendCode("WebSite Description:\n" + meta.attr("content") + "\n\n");
                    }
                }
                return true;
            } else if (id==R.id.GetKeyWords)
            {   Elements meta;
                if (document == null) {
                    showToast("No open document");
                } else {
                    meta = document.select("meta[name=keywords]");
                    if (meta.size() == 0) {
                        showToast("No Keywords found at:\n" + url);
                    } else {
                        appendCode( "Keywords from:\n" );
                        appendCode( urlInput.getText().toString() + " ...\n");
                        // Only the first keywords tag is used; the non-zero size checked above
                        // means first() returns an element here.
                        appendCode(meta.first().attr("content") + "\n\n");
                    }
                }
                return true;
            } else if (id==R.id.GetIcon) {
                if (document == null) {
                    showToast("No open document");
                } else {
                    result = new StringBuilder(1024);
                    // Shown before the task starts; nothing in this handler hides it again.
                    progressBar.setVisibility(View.VISIBLE);
                    new FaviconDownloadTask(this, HTMLJsoup.this, result).execute();
                }
                return true;
            } else if (id==R.id.GetMedia) {
                if (document == null) {
                    showToast("No open document");
                } else {
                    result = new StringBuilder(1024);
                    progressBar.setVisibility(View.VISIBLE);
                    // Cleared before the media task runs; the task gets this activity through its
                    // second argument.
                    resultType=0;
                    new MediaScanTask(this, HTMLJsoup.this, result).execute();
                }
                return true;
            } else if (id==R.id.GetImports) {
                if (document == null) {
                    showToast("No open document");
                } else {
                    result = new StringBuilder(1024);
                    // Unlike the icon, media and images items, imports and links start their tasks
                    // without showing the progress bar.
                    new ImportsScanTask(this, HTMLJsoup.this, result).execute();
                }
                return true;
            } else if (id==R.id.GetLinks) {
                if (document == null) {
                    showToast("No open document");
                } else {
                    result = new StringBuilder(1024);
                    new LinksScanTask(this, HTMLJsoup.this, result).execute();
                }
                return true;
            } else if (id==R.id.GetImages) {
                if (document == null) {
                    showToast("No open document");
                } else {
                    result = new StringBuilder(1024);
                    token = tokenInput.getText().toString();
                    progressBar.setVisibility(View.VISIBLE);
                    // Zeroed so the scan task reads a fresh starting value through the activity.
                    imageIndex = 0;
                    new ImagesScanTask(this, HTMLJsoup.this, result).execute();
                }
                return true;
            } else if (id==R.id.GetMetaData)
            {   if (document == null) {
                    showToast("No open document");
                } else {
                // count is pre-incremented, so items are numbered from 1; with three meta tags the
                // output lists 1:, 2:, 3: after the "meta: 3 items found at:" header.
                int count=0;
                result = new StringBuilder(1024);
                Elements meta = document.select("meta");

                result.append("meta: ");
                result.append(meta.size());
                result.append(" items found at:\n");
                result.append(urlInput.getText().toString());
                result.append(" ...\n\n");

                for (Element elem : meta) {
                    result.append(++count);
                    result.append(":\n");
                    result.append("Name: ");
                    // attr returns an empty string when the attribute is absent, so meta tags
                    // carrying only charset or http-equiv print blank Name and Content lines.
                    String name = elem.attr("name");
                    result.append(name);
                    result.append("\nContent: ");
                    String content = elem.attr("content");
                    result.append(content);
                    result.append("\n");
                }
                result.append("\n");
                appendCode(result.toString());
            }
                return true;
            } else if (id==R.id.GetFormData) {
                if (document == null) {
                    showToast("No open document");
                } else {
                    result = new StringBuilder(1024);
                    int formCount=0;

                    Elements forms = document.getElementsByTag("form");
                    result.append("\n\nForms: ");
                    result.append(forms.size());
                    result.append(" items found at:\n");
                    result.append(urlInput.getText().toString());
                    result.append(" ...\n\n");
                    // Shown and hidden within this same call, so the loop finishes before the view
                    // is redrawn.
                    progressBar.setVisibility(View.VISIBLE);

                    for (Element form : forms) {
                        result.append(++formCount);
                        result.append(":\n");
                        result.append("ID: ");
                        result.append(form.id());
                        result.append("\n");
                        result.append("TAG: ");
                        result.append(form.tag());
                        result.append("\n");
                        Attributes atts = form.attributes();
                        // Attribute.toString renders each attribute as key="value" HTML, e.g.
                        // method="post".
                        for (Attribute att: atts) {
                            result.append("ATTRIBUTE: ");
                            String attr   = att.toString();
                            result.append(attr);
                            result.append("\n");
                        }
                    } // end FOR

                    appendCode(result.toString());
                    progressBar.setVisibility(View.GONE);
                }
                return true;
            } // end form data
            else if (id==R.id.Find_First) {
                // These guards come first because the counting loop and indexOfIgnoreCase call
                // charAt(0) on the token, which throws on an empty string.
                if (document == null) {
                    showToast("No open document");
                    return true;
                } else if (html.equals("")) {
                    showToast(getString(R.string.NoHTMLErr));
                    return true;
                } else if (token.equals("")) {
                    showToast(getString(R.string.NoTokenErr));
                    return true;
                }
                // Resetting the static position means Find First ignores wherever earlier Find
                // Next presses left off.
                matchIndex = -1; // the forward lookup below starts at index 0
                int count = 0;
                int len = token.length();
                // The first character is tested in both cases before calling regionMatches, a
                // cheap filter that skips most positions.
                final char lo = Character.toLowerCase(token.charAt(0));
                final char up = Character.toUpperCase(token.charAt(0));
                // Counts overlapping occurrences, walking from the last start position that still
                // fits down to 0: for "aa" in "aaa", j runs 1 then 0 and both match, giving 2. If
                // the token is longer than the text, j starts negative and the count stays 0.
                for (int j = html.length() - len; j >= 0; j--) {
                    char c = html.charAt(j);
                    if ((c == lo || c == up) && html.regionMatches(true, j, token, 0, len))
                        count++;
                }

                // display the number of finds
                result.append("Finds: ");
                result.append(count);
                findsView.setText(result.toString());

                if (document == null) {
                    showToast("No open document");
                    return true;
                } else if (token.equals("")) {
                    showToast(getString(R.string.NoTokenErr));
                    return true;
                }

                // With matchIndex at -1 this searches from offset 0 and returns the first
                // case-insensitive hit.
                matchIndex = indexOfIgnoreCase(token, html, ++matchIndex);
                // Find First reports a miss in an alert dialog, while Find Next uses a toast.
                if (matchIndex == -1) {
                    String alert = "Not Found: " + token;
                    showAlert(alert);
                    return true;
                }
                progressBar.setVisibility(View.VISIBLE);

                // Rebuilds the whole text as a new spannable copy, so any highlight from an
                // earlier find is dropped and only the current match is marked white on black.
                SpannableString string = new SpannableString(html);
                ForegroundColorSpan fcs = new ForegroundColorSpan(Color.WHITE);
                // The span length comes from the token field; it equals token.length() because
                // token was read from that same field at the start of this call. Example: a match
                // at 40 for "div" covers offsets 40 to 43, end exclusive.
                string.setSpan(fcs, matchIndex, matchIndex + tokenInput.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                BackgroundColorSpan bgs = new BackgroundColorSpan(Color.BLACK);
                string.setSpan(bgs, matchIndex, matchIndex + tokenInput.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                codeView.setText(string);
                final Layout layout = codeView.getLayout();
                // The layout line holding the match start is handed to a runnable posted to the
                // scroll view, so it runs after this handler returns.
                final int line = layout.getLineForOffset(matchIndex);
                scrollView.post(new HtmlJsoupScrollHideRunnable(this, layout, line));
                return true;
            } else if (id==R.id.Find_Next) {
                if (document == null) {
                    showToast("No open document");
                    return true;
                } else if (html.equals("")) {
                    showToast(getString(R.string.NoHTMLErr));
                    return true;
                } else if (token.equals("")) {
                    showToast(getString(R.string.NoTokenErr));
                    return true;
                }

                // Searches from one past the previous hit, so overlapping matches are reached too:
                // for "aa" in "aaa" the hits are 0 then 1. After a miss matchIndex is -1, so the
                // next press wraps to the start.
                matchIndex = indexOfIgnoreCase(token, html, ++matchIndex);
                if (matchIndex == -1) {
                    String alert = "Not Found: " + token;
                    showToast(alert);
                    return true;
                }
                progressBar.setVisibility(View.VISIBLE);

                SpannableString string = new SpannableString(html);
                ForegroundColorSpan fcs = new ForegroundColorSpan(Color.WHITE);
                string.setSpan(fcs, matchIndex, matchIndex + tokenInput.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                BackgroundColorSpan bgs = new BackgroundColorSpan(Color.BLACK);
                string.setSpan(bgs, matchIndex, matchIndex + tokenInput.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                codeView.setText(string);
                Layout layout = codeView.getLayout();
                int line = layout.getLineForOffset(matchIndex);
                scrollView.post(new HtmlJsoupScrollHideCopyRunnable(this, layout, line));
                return true;
            } else if (id==R.id.file_manager) {
                // Opens the file manager activity with the current root directory; request code 5
                // tags the reply.
                Intent returnIntent = new Intent(getApplicationContext(), HTMLFiles.class);
                returnIntent.putExtra("rootKey", rootDir.getPath());
                startActivityForResult(returnIntent, 5);
                return true;
            } else if (id==R.id.Clear) {
                codeView.setText("");
                findsView.setText("");
                countView.setText("");
                return true;
            } else if (id==R.id.help) {
                String fileName = "JsoupHelp.html";
                StringBuilder curl = new StringBuilder();
                curl.append("https://docs.example/PlayStore_Spy/HelpFiles/").append(fileName);

                final String url = curl.toString();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                // Prompt User: available browsers
                String title = "Select your preferred browser...";
                // The chooser lets the user pick a browser each time; when no app can handle
                // ACTION_VIEW the exception is caught and shown as a toast.
                final Intent chooser = Intent.createChooser(i, title);
                try {
                    startActivity(chooser);
                } catch (ActivityNotFoundException exception) {
                    String message = "No browser app found on this device\n" + exception.toString();
                    showToast(message);
                }
                return true;
            } else if (id==R.id.push) {
                // Only URLs matching Patterns.WEB_URL are pushed; duplicates are allowed, so
                // pushing the same URL twice stores it twice.
                url = urlInput.getText().toString();
                if (!isValidUrl(url)) {
                    showAlert(getString(R.string.InvalidURL) + url);
                } else {
                    stack.push(url);
                }
                return true;
            } else if (id==R.id.pop) {
                if (stack.isEmpty()) {
                    showAlert("The Stack is empty");
                } else {
                    // Popping also puts the URL into url and the URL field, ready for Open
                    // Document; the removed entry is not kept. Example: after pushing A then B,
                    // pop gives B and leaves A.
                    url = stack.pop();
                    urlInput.setText(url);
                }
                return true;
            } else if (id==R.id.save) {
                saveStack();
                return true;
            } else if (id==R.id.restore) {
                // Restored entries are appended after whatever the stack already holds, so
                // restoring twice duplicates the saved list.
                try {
                    restoreStack();
                } catch (IOException e) {
                    // Only exceptions from closing the streams reach here; open and read failures
                    // are reported inside restoreStack.
                    String err = e.toString()+"\nrestoreStack()\n";
                    appendCode(err);
                }
                return true;
            } else if (id==R.id.clear) {
                stack.clear();
                // result is still the empty builder created at entry, so only this message is
                // appended.
                result.append("The Stack is empty.\n");
                appendCode(result.toString());
                return true;
            } else if (id==R.id.display) {
                result.append("\n");
                if (stack.isEmpty()) {
                    result.append("The Stack is empty.\n");
                } else {
                    // Lists from the head of the deque, so the most recently pushed URL appears
                    // first.
                    for (String url : stack) {
                        result.append(url);
                        result.append("\n");
                    }
                }
                appendCode(result.toString());
                return true;
            } else { return true;
            }
        }
    }

    /**
     * Shortens strings over 20 characters to their first 17 plus "...", so the result is at most
     * 20 long: a 30-character URL becomes 17 characters and "...". A string of exactly 20 is
     * returned unchanged, and a null argument throws a NullPointerException.
     */
    public static String abbreviate(final String url) {
        int len = url.length();
        if (len > 20) {
            return (url.substring(0, 17) + "...");
        } else {
            return url;
        }
    }

    /**
     * Handles the action-bar menu: the superclass is called first and its result ignored, the
     * views are reset as in MenuListener, then ids handled here return true and any other id goes
     * to the superclass a second time.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // ENSURE: helpView is not displayed
        helpView.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        codeView.setVisibility(View.VISIBLE);

        int id = item.getItemId();

        // The navigation icon ends the activity through the overridden finish, so the stack is
        // saved and the current inputs are returned to the caller.
        if (id==android.R.id.home)
        {   finish();
            return true;
        }

        if (id==R.id.OpenDocument)
        {
            StringBuilder result = new StringBuilder(1024);
            url = urlInput.getText().toString();
            if (!isValidUrl(url)) {
                String alert = getString(R.string.InvalidURL) + url;
                showAlert(alert);
            } else {
                // Set before the task starts so that a failed open leaves 0 and selects the alert
                // in onPostExecute.
                resultType = 0;
                new BackgroundTask(this) {
                    // This task's own text, so a display task running at the same time cannot
                    // change what this one shows.
                    public String output;

                    @Override
                    public void runInBackground() {
                        try {
                            Connection connection = Jsoup.connect(url);
                            connection.followRedirects(followRedirects);
                            // document is replaced only when get() returns, so a failed open keeps
                            // the previously loaded document available to the other items.
                            document = connection.get();
                            result.append("Document open:\n");
                            result.append(url);
                            // output and resultType are fields. They are written here on the
                            // worker thread and read in onPostExecute. resultType 1 selects the
                            // success toast; a caught exception sets only output, and the 0
                            // set before the task started shows it in the alert.
                            output = result.toString();
                            resultType = 1;
                        } catch (MalformedURLException e) {
                            // The jsoup and socket exceptions caught here are all IOException
                            // subclasses, so their catch clauses must precede the final
                            // IOException one or Java rejects them as unreachable; each builds its
                            // own message so the alert names the kind of failure.
                            output = new StringBuilder()
                                    .append("the request URL is not a HTTP or HTTPS URL, or is otherwise malformed:\n ")
                                    .append(url).append("\n").append(e.toString()).toString();
                        } catch (HttpStatusException e) {
                            output = new StringBuilder()
                                    .append("the response is not OK and HTTP response errors are not ignored:\n ")
                                    .append(url).append("\n").append(e.toString()).toString();
                        } catch (UnsupportedMimeTypeException e) {
                            output = new StringBuilder()
                                    .append("the response mime type is not supported and those errors are not ignored:\n ")
                                    .append(url).append("\n").append(e.toString()).toString();
                        } catch (SocketTimeoutException e) {
                            output = new StringBuilder()
                                    .append("the connection timed out:\n ")
                                    .append(url).append("\n").append(e.toString()).toString();
                        } catch (IOException e) {
                            // Any other I/O failure, such as an unknown host or a refused
                            // connection, lands here.
                            output = new StringBuilder()
                                    .append("IOException:\n ")
                                    .append(url).append("\n").append(e.toString()).toString();
                        }
                    }

                    @Override
                    public void onPostExecute() {
                        progressBar.setVisibility(ProgressBar.GONE);
                        // Branches on the shared activity field; a value other than 0 or 1 shows
                        // nothing.
                        switch (resultType) {
                            case 1:
                                // Open Document was successful
                                showToast(result.toString());
                                break;
                            case 0:
                                // Something went wrong
                                // This will display output in an alert
                                showAlert(output);
                                break;
                        }
                    }
                }.execute();
            }
            return true;
        }
        if (id==R.id.DisplayDocument)
        {
            if (document == null) {
                showAlert("No open document");
            } else {
                new BackgroundTask(this) {
                    // This task's own text, as the open task keeps its own.
                    public String output;

                    @Override
                    public void runInBackground() {
                        // output is a field shared with onPostExecute
                        output = document.outerHtml() + "\n\n";
                    }

                    @Override
                    public void onPostExecute() {
                        // Appends the serialised page and a blank line after whatever is already
                        // shown.
                        appendCode(output);
                        progressBar.setVisibility(ProgressBar.GONE);
                    }
                }.execute();
            }
            return true;
        }

        if (id==R.id.TogglePrettyPrint) {
            if (document == null) {
                showAlert("No open document");
            } else {
                // Flips the setting on this document only; a newly opened document starts with
                // jsoup's own default, which has pretty printing on.
                boolean value = document.outputSettings().prettyPrint();
                document.outputSettings().prettyPrint(!value);
                StringBuilder message = new StringBuilder();
                message.append("PrettyPrint is now: ");
                message.append(document.outputSettings().prettyPrint());
                showToast(message.toString());
            }
            return true;
        }
        if (id==R.id.ToggleRedirects) {
            // Unboxes the Boolean; the new value applies to the next Open Document, not to the
            // page already loaded.
            followRedirects = !followRedirects;
            StringBuilder message = new StringBuilder();
            message.append("FollowRedirects is now ");
            message.append(followRedirects);
            showToast(message.toString());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Saves the URL stack first, then returns the current URL, token, redirect flag and root path
     * as extras with RESULT_OK, so the calling screen can carry them forward; the home icon
     * reaches this method too.
     */
    public void finish() {
        saveStack();
        Intent i = new Intent();
        i.putExtra( "urlKey",      (urlInput.getText().toString()) );
        i.putExtra( "tokenKey",    (tokenInput.getText().toString()) );
        i.putExtra( "redirectsKey", followRedirects );
        i.putExtra( "rootKey",     rootDir.getPath() );
        setResult(RESULT_OK, i);
        super.finish();
    }

    /**
     * Builds both toolbars, looks up all views, wires the help WebView's progress callbacks, takes
     * URL, token, redirect flag and root directory from the launching intent, and makes sure the
     * root directory exists before attaching the editor-action listener to the URL field.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_htmljsoup);

        // TOOLBAR --------------------
        Toolbar toolbar = findViewById(R.id.toolbar); // attaching the layout to the toolbar object
        setSupportActionBar(toolbar); // setting toolbar as the ActionBar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");   // CANCEL DEFAULT TITLE
        }
        StringBuilder appname    = new StringBuilder();
        appname.append("<font color=\"red\"><B>")
                .append(getString(R.string.AppName))
                .append("</B></font>");
        // Html.fromHtml turns the markup into styled text, so the app name shows bold and red.
        toolbar.setTitle(Html.fromHtml(appname.toString()));
        toolbar.setSubtitle("JsoupView");
        toolbar.setLogo(R.mipmap.icon_round);

        toolbar.setNavigationIcon(R.drawable.ic_action_back);

        // BOTTOM TOOLBAR----------------
        Toolbar bottomToolbar = findViewById(R.id.toolbar_bottom);
        bottomToolbar.inflateMenu(R.menu.jsoupview_bottom);
        // The listener is an inner class, so it reaches this activity's fields directly and
        // exposes the activity through host.
        MenuListener listener = new MenuListener();
        bottomToolbar.setOnMenuItemClickListener(listener);

        progressBar = findViewById(R.id.progress_spinner);
        progressBar.setVisibility(View.GONE);
        scrollView = findViewById(R.id.scrollView);
        codeView = findViewById(R.id.jsoupCode);
        codeView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        urlInput = findViewById(R.id.editURL);
        tokenInput = findViewById(R.id.editToken);
        imageView = findViewById(R.id.imageView1);

        findsView = findViewById(R.id.textFinds);
        countView = findViewById(R.id.textCount);

        helpView = findViewById(R.id.help);
        helpView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setVisibility(View.VISIBLE);
                // WebView progress runs 0 to 100 while the activity's progress scale runs to
                // 10000, so 50 percent is passed as 5000.
                HTMLJsoup.this.setProgress(100 * progress);
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        helpView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                // Hide the progressBar
                progressBar.setVisibility(View.GONE);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                //Show the progressBar
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in the same view and returning true keeps navigation inside
                // helpView instead of handing links to another app.
                view.loadUrl(url);
                return true;
            }
        });

        // Default root under the app's external files directory, used unless the launching intent
        // supplies rootKey.
        rootDir = new File(getExternalFilesDir(null),"/HTMLSpyII/");

        Bundle b = getIntent().getExtras();
        if (b != null) {
            url = b.getString("urlKey");
            urlInput.setText(url);
            token = b.getString("tokenKey");
            tokenInput.setText(token);
            // When the extra is missing the flag defaults to true, so redirects are followed
            // unless the caller turned them off.
            followRedirects = getIntent().hasExtra("redirectsKey") ? b.getBoolean("redirectsKey") : true;
            if (getIntent().hasExtra("rootKey")) {
                String rootStr = b.getString("rootKey");
                rootDir = new File(rootStr);
            }
        }
        if (! rootDir.exists()) {
            // mkdirs returns false when the path could not be made; the alert reports it and the
            // activity still continues.
            boolean pathMade = rootDir.mkdirs();  // true=path was created
            if (! pathMade) {
                StringBuilder message = new StringBuilder();
                message.append("File path does not exist or\n")
                        .append("Unable to create path \n")
                        .append(rootDir.toString());
                showAlert(message.toString());
            }
        }

        // The listener receives this activity, so it can act on the URL field when the keyboard
        // action fires.
        urlInput.setOnEditorActionListener(new HtmlJsoupEditorActionListener(this));
    }  // end onCreate

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.jsoupview_actions, menu);
        // Returns the superclass result, which lets the inflated menu be shown.
        return super.onCreateOptionsMenu(menu);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Writes each URL as a serialized String object, head first, to stack.dat under the app's
     * external files directory, which is independent of rootDir. An empty stack only produces a
     * message and leaves any earlier file as it was; the outcome is appended to the code view
     * either way.
     */
    public void saveStack() {
        StringBuilder result = new StringBuilder(1024);

        if (stack.isEmpty()) {
            result.append("The Stack is empty.\n");
            appendCode(result.toString());
        } else {
            try {
                File myFile = new File(getExternalFilesDir(null),"/HTMLSpyII/stack.dat");
                // FileOutputStream truncates an existing file, so a save replaces the previous
                // list; a missing HTMLSpyII directory makes this throw FileNotFoundException,
                // reported below as not saved.
                FileOutputStream fos = new FileOutputStream(myFile);
                try {
                    ObjectOutputStream outstream = new ObjectOutputStream(fos);
                    for (String url : stack) {
                        outstream.writeObject(url);
                    }
                    outstream.close();
                } finally {
                    // Releases the file when a write fails; after outstream.close() it does nothing.
                    fos.close();
                }
                result.append("\nThe Stack is saved to \n");
                result.append( getExternalFilesDir(null) );
                result.append("\n");
                result.append("/HTMLSpyII/stack.dat\n");
            } catch (IOException fx) {
                result.append("IOException\n");
                result.append(fx.toString());
                result.append("\n");
                result.append("The Stack is not saved! \n");
            }
            appendCode(result.toString());
        }
    }

    /**
     * Reads String objects from stack.dat until EOFException marks the end and adds each with
     * addLast, which keeps the saved head-first order: saving [B, A] and restoring into an empty
     * stack gives [B, A] again, so pop still returns B. Open and read failures are written to the
     * code view; entries read before a failure stay on the stack.
     */
    public void restoreStack() throws IOException {
        String record = null;
        boolean notFound = false;
        StringBuilder result = new StringBuilder(1024);

        ObjectInputStream inputStream = null;
        FileInputStream fis = null;
        try {
            File myFile = new File(getExternalFilesDir(null),"/HTMLSpyII/stack.dat");
            fis = new FileInputStream(myFile);
            inputStream = new ObjectInputStream(fis);
            while (true ) {
                // The loop has no exit condition; reaching end of file is the normal way out.
                record = (String) inputStream.readObject();
                stack.addLast(record);
            }
        } catch (EOFException e) {
            // end of the stored stack
        } catch (IOException ex) {
            result.append("IOException\n");
            result.append(ex.toString());
            result.append("\n");
            // A missing file arrives here as FileNotFoundException, so the success line is
            // suppressed and only the error text is shown.
            notFound = true;
        } catch (ClassNotFoundException e) {
            result.append("ClassNotFoundException\n");
            result.append(e.toString());
            result.append("\n");
            notFound = true;
        }
        finally {
            if (inputStream != null) {
                // Closing the object stream also closes fis underneath it; an exception from close
                // propagates to the caller.
                inputStream.close();
            } else if (fis != null) {
                // An empty or corrupt header stops the ObjectInputStream before it holds the file.
                fis.close();
            }
        }
        if (!notFound)  { result.append("The Stack is restored.\n");  }
        appendCode(result.toString());
    } // end restoreStack( )

    /**
     * The title is HTML rendered by Html.fromHtml; the shared
     * HtmlJsoupDialogClickListener.instance handles the OK button.
     */
    public final void showAlert(String msg) {
        String title = "<B><font face='times new roman' color='#FF0000'>HTMLSpyII</font></B>";

        new AlertDialog.Builder(this)
                .setTitle(Html.fromHtml(title))
                .setMessage(msg)
                .setIcon( R.mipmap.icon_round )
                .setPositiveButton("OK", HtmlJsoupDialogClickListener.instance).show();
    }

    /**
     * Uses the custom toast layout instead of the default text toast; it appears near the
     * top-start corner, offset 155 by 30 pixels, for the long duration.
     */
    public void showToast(String message) {
        LayoutInflater li = LayoutInflater.from(getApplicationContext());
        View layout = li.inflate(R.layout.toast,null);
        TextView msg = layout.findViewById(R.id.toast);
        msg.setText(message);
        Toast toast = new Toast( getApplicationContext() );
        toast.setView(layout);
        toast.setGravity(Gravity.TOP | Gravity.START, 155, 30);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    public final boolean isValidUrl( final String url ) {
        // matches() requires the whole string to fit the pattern, so a URL followed by extra words
        // is rejected.
        return Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * Appends text, then posts a runnable to the scroll view with the layout line where the new
     * text begins, and refreshes the "Lines, Chars" counter. Example: with 120 characters shown,
     * index is 120 and the line holding offset 120 is passed on.
     */
    public final void appendCode(final String result) {
        final Layout layout = codeView.getLayout();
        // Taken before the append so it marks the first offset of the new text.
        int index = codeView.getText().length();
        codeView.append(result);
        int line = layout.getLineForOffset(index);
        scrollView.post(new HtmlJsoupScrollRunnable(this, layout, line));
        StringBuilder line_char = new StringBuilder();
        // The line count is read from the layout after the append.
        line_char.append("Lines: ")
                .append(codeView.getLayout().getLineCount())
                .append(", Chars: ")
                .append(codeView.getText().length());

        countView.setText(line_char.toString());
    }

    /**
     * Case-insensitive forward search returning the first start offset at or after fromIndex, or
     * -1. The query must be non-empty because charAt(0) throws otherwise. Example: query "Ab" in
     * "xaB" from 0: at j = 1 the 'a' passes the first-character test and regionMatches compares
     * "aB" with "Ab" ignoring case, so 1 is returned.
     */
    public int indexOfIgnoreCase(String query, String target, int fromIndex) {
        int len = query.length();
        final char lo = Character.toLowerCase(query.charAt(0));
        final char up = Character.toUpperCase(query.charAt(0));
        // The upper bound is the last start where the whole query still fits; a fromIndex past it
        // returns -1 without reading any character.
        for (int j = fromIndex; j <= target.length() - len; j++) {
            char c = target.charAt(j);
            if ((c == lo || c== up) && target.regionMatches(true, j, query, 0, len)) {
                return j;
            }
        }
        return -1;
    }

} // end class
