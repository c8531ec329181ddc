/*
 * Robolectric tests for the HTMLCode screen, run against a local HTTP server that serves a small
 * page, an empty page and a 302 redirect. open reaches the screen through the main screen's
 * spinner with a search token set. load also clicks the load option and waits until the progress
 * bar is hidden again, which marks the background fetch as done. Tests cover display and counts,
 * invalid input and failures, case-insensitive find with wrap, the redirect tools, clear and help,
 * and the state handed back to the main screen.
 */
package com.zalvovik.mdawdy;

import static com.zalvovik.mdawdy.TestSupport.alert;
import static com.zalvovik.mdawdy.TestSupport.assertHelpPage;
import static com.zalvovik.mdawdy.TestSupport.await;
import static com.zalvovik.mdawdy.TestSupport.base;
import static com.zalvovik.mdawdy.TestSupport.clickBottom;
import static com.zalvovik.mdawdy.TestSupport.clickOption;
import static com.zalvovik.mdawdy.TestSupport.highlight;
import static com.zalvovik.mdawdy.TestSupport.openFromMain;
import static com.zalvovik.mdawdy.TestSupport.serve;
import static com.zalvovik.mdawdy.TestSupport.start;
import static com.zalvovik.mdawdy.TestSupport.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.zalvovik.mdawdy.htmlspyii.R;

import java.net.HttpURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodeViewTest {

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Each entry is a path, a status and a body; the redirect entry adds a header name and
        // value.
        server = serve(new Object[] {"/page", 200, "<html>\n<b>Spy</b> spy\n</html>"},
                new Object[] {"/empty", 200, ""},
                new Object[] {"/moved", 302, "", "Location", "http://127.0.0.1/new"});
    }

    @After
    public void tearDown() {
        server.stop(0);
        // setFollowRedirects is a static, process-wide default that the toggle tests turn off, so
        // it is restored here for later tests.
        HttpURLConnection.setFollowRedirects(true);
    }

    /** Opens CodeView from the main screen's spinner, as the app does. */
    private HTMLCode open(HTMLSpyII main, String url, String token) {
        // The token is set on the main screen before opening, so it arrives in the code screen's
        // search field.
        main.token = token;
        return openFromMain(main, 2, url, HTMLCode.class);
    }

    private HTMLCode load(String path, String token) throws Exception {
        HTMLCode code = open(start(HTMLSpyII.class, null), base(server) + path, token);
        clickOption(code, R.id.load);
        await(() -> code.progressBar.getVisibility() == View.GONE);
        return code;
    }

    @Test
    public void loadAppendsPageAndCounts() throws Exception {
        HTMLCode code = load("/page", "spy");
        assertTrue(code.codeView.getText().toString().startsWith("<html>\n<b>Spy</b> spy\n</html>\n"));
        // Only the character count is fixed; the line count may be any number.
        assertTrue(code.countView.getText().toString().matches("Lines: \\d+, Chars: 31"));
    }

    @Test
    public void loadReportsInvalidUrlEmptyPageAndConnectionError() throws Exception {
        HTMLCode code = open(start(HTMLSpyII.class, null), "not a url", "");
        clickOption(code, R.id.load);
        assertEquals("Invalid URL: not a url", alert());
        // The spinner stays hidden because an invalid URL is rejected before any background work.
        assertEquals(View.GONE, code.progressBar.getVisibility());

        code.urlField.setText(base(server) + "/empty");
        clickOption(code, R.id.load);
        await(() -> alert().startsWith("No data found at: "));

        // With the server stopped, the same URL is refused, which gives a ConnectException alert;
        // nothing is ever appended to the code view.
        server.stop(0);
        clickOption(code, R.id.load);
        await(() -> alert().contains("ConnectException"));
        assertEquals("", code.codeView.getText().toString());
    }

    @Test
    public void urlFieldDoneChecksUrl() {
        HTMLCode code = open(start(HTMLSpyII.class, null), "bad url", "");
        code.urlField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Invalid URL: bad url", alert());
    }

    @Test
    public void findFirstAndNextHighlightAndWrap() throws Exception {
        HTMLCode code = load("/page", "spy");
        clickBottom(code, R.id.find_first);
        assertEquals("Finds: 2", code.findsView.getText().toString());
        // Search ignores case over "<html>\n<b>Spy</b> spy\n</html>". "Spy" starts at offset 10 (6
        // for <html>, 1 for the newline, 3 for <b>) and "spy" starts at 18, so there are two
        // finds.
        assertEquals(10, highlight(code.codeView));
        clickBottom(code, R.id.find_next);
        assertEquals(18, highlight(code.codeView));
        clickBottom(code, R.id.find_next);
        // Past the last match the search toasts once, and the following click wraps back to offset
        // 10.
        assertTrue(toasted("Not Found: spy"));
        clickBottom(code, R.id.find_next);
        assertEquals(10, highlight(code.codeView));
    }

    @Test
    public void findNeedsCodeAndToken() throws Exception {
        HTMLCode code = open(start(HTMLSpyII.class, null), base(server) + "/page", "spy");
        clickBottom(code, R.id.find_first);
        assertTrue(toasted("No HTML code to search: load a page first"));
        // Code is put in directly and the token cleared, so the second toast can only come from
        // the missing token.
        code.codeView.setText("<p>text</p>");
        code.tokenField.setText("");
        clickBottom(code, R.id.find_next);
        assertTrue(toasted("No search token: enter one first"));
    }

    @Test
    public void searchFindsTokenAtEndOfText() {
        HTMLCode code = open(start(HTMLSpyII.class, null), "", "");
        // The needle "ab" matches "Ab" at offset 2, the last two characters, so a match that ends
        // exactly at the end of the text is found.
        assertEquals(2, code.indexOfIgnoreCase("ab", "xxAb", 0));
    }

    @Test
    public void redirectIsReportedCopiedAndToggled() throws Exception {
        HTMLCode code = open(start(HTMLSpyII.class, null), base(server) + "/moved", "");
        clickBottom(code, R.id.getRedirect);
        await(() -> code.progressBar.getVisibility() == View.GONE);
        assertTrue(code.codeView.getText().toString().contains(
                "HTTP response code = 302\nRedirect location = http://127.0.0.1/new\n"));
        clickBottom(code, R.id.copyRedirect);
        assertEquals("http://127.0.0.1/new", code.urlField.getText().toString());

        // Turns off the process-wide redirect default, which tearDown restores.
        clickBottom(code, R.id.toggleRedirect);
        assertEquals("FollowRedirects == false", alert());
        assertFalse(HttpURLConnection.getFollowRedirects());
    }

    @Test
    public void clearEmptiesViewsAndHelpOpensChooser() throws Exception {
        HTMLCode code = load("/page", "spy");
        clickBottom(code, R.id.find_first);
        clickOption(code, R.id.Clear);
        // Joining the three texts checks with one assertion that all three views are empty.
        assertEquals("", code.codeView.getText().toString() + code.countView.getText() + code.findsView.getText());

        clickBottom(code, R.id.help);
        assertHelpPage(code, "CodeHelp.html");
    }

    @Test
    public void upHandsUrlTokenAndRedirectsBackToMainScreen() throws Exception {
        HTMLSpyII main = start(HTMLSpyII.class, null);
        HTMLCode code = open(main, base(server) + "/page", "old");
        code.urlField.setText("http://127.0.0.1/other");
        code.tokenField.setText("new");
        clickBottom(code, R.id.toggleRedirect);
        clickOption(code, android.R.id.home);
        assertTrue(code.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());
        // Delivers the result intent to the main screen as if it had returned from
        // startActivityForResult.
        shadowOf(main).receiveResult(code.getIntent(), Activity.RESULT_OK, shadowOf(code).getResultIntent());

        assertEquals("http://127.0.0.1/other", ((EditText) main.findViewById(R.id.editURL)).getText().toString());
        // Moving the spinner away and then to position 3 forces a selection change, so the main
        // screen starts the next screen with the returned state.
        main.spinner.setSelection(0);
        main.spinner.setSelection(3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent jsoup = shadowOf(main).getNextStartedActivity();
        assertEquals("new", jsoup.getStringExtra("tokenKey"));
        // getBooleanExtra defaults to true here, so false proves that the toggled value was passed
        // on.
        assertFalse(jsoup.getBooleanExtra("redirectsKey", true));
    }
}
