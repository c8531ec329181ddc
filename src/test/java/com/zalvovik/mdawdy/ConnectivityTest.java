/*
 * Robolectric tests for the HTMLConn screen against a local server with one page. A successful
 * test appends the URL and status line, while bad input and an unreachable server give dialogs.
 * The up button returns the edited URL to the main screen.
 */
package com.zalvovik.mdawdy;

import static com.zalvovik.mdawdy.TestSupport.alert;
import static com.zalvovik.mdawdy.TestSupport.await;
import static com.zalvovik.mdawdy.TestSupport.base;
import static com.zalvovik.mdawdy.TestSupport.clickOption;
import static com.zalvovik.mdawdy.TestSupport.openFromMain;
import static com.zalvovik.mdawdy.TestSupport.serve;
import static com.zalvovik.mdawdy.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.zalvovik.mdawdy.htmlspyii.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = serve(new Object[] {"/page", 200, "<p>up</p>"});
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private HTMLConn open(HTMLSpyII main, String url) {
        // Reaches the screen through the main screen's spinner, as the app does, with url as the
        // starting address.
        return openFromMain(main, 1, url, HTMLConn.class);
    }

    @Test
    public void testAppendsResponseCode() throws Exception {
        String url = base(server) + "/page";
        HTMLConn conn = open(start(HTMLSpyII.class, null), url);
        assertEquals(url, conn.urlInput.getText().toString());
        clickOption(conn, R.id.TestConnection);
        // The connection test runs on another thread, so the check waits for the first appended
        // text.
        await(() -> conn.connView.getText().length() > 0);
        assertEquals(url + "\nHTTP response code = 200 OK\n\n", conn.connView.getText().toString());
    }

    @Test
    public void invalidUrlAndUnreachablePortGiveDialogs() throws Exception {
        HTMLConn conn = open(start(HTMLSpyII.class, null), "not a url");
        clickOption(conn, R.id.TestConnection);
        assertEquals("Invalid URL: not a url", alert());
        // The Done key on the input gives the same invalid-URL dialog as the menu item.
        conn.urlInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Invalid URL: not a url", alert());

        // Once the server is stopped its port refuses connections, so the IOException branch shows
        // a dialog and nothing is appended.
        server.stop(0);
        conn.urlInput.setText(base(server) + "/page");
        clickOption(conn, R.id.TestConnection);
        await(() -> alert().contains("ConnectException"));
        assertEquals("", conn.connView.getText().toString());
    }

    @Test
    public void upPutsEditedUrlBackIntoMainScreen() {
        HTMLSpyII main = start(HTMLSpyII.class, null);
        HTMLConn conn = open(main, "http://127.0.0.1/a");
        conn.urlInput.setText("http://127.0.0.1/b");
        clickOption(conn, android.R.id.home);
        assertTrue(conn.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(conn).getResultCode());
        // Feeds the result intent back to the main screen, which copies the URL into its own
        // input.
        shadowOf(main).receiveResult(conn.getIntent(), Activity.RESULT_OK, shadowOf(conn).getResultIntent());
        assertEquals("http://127.0.0.1/b", ((EditText) main.findViewById(R.id.editURL)).getText().toString());
    }
}
