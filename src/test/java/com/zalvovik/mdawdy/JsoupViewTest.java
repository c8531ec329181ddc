/*
 * Robolectric tests for the HTMLJsoup screen, which fetches and parses pages served by a local
 * HTTP server. PAGE holds the elements each scan and detail button looks for. The other paths give
 * a page with none of them, an image whose source is missing, a relative redirect, a 404, and two
 * images served from the app's own icon file. Most tests first open a document and wait for it,
 * then press menu or bottom-bar buttons and check the code view, toasts, alerts, saved files and
 * image view. The later tests cover find, the URL stack, the file manager and help screens, and
 * what goes back to the main screen.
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
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.zalvovik.mdawdy.htmlspyii.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class JsoupViewTest {

    /**
     * The title holds extra spaces and a newline, which the parsed title normalises to "Spy Page".
     * The page has three meta tags, two link tags, one form, one anchor and one image, matching
     * the counts asserted below.
     */
    private static final String PAGE = "<html><head><title> Spy \n Page </title>"
            + "<meta name=\"author\" content=\"Ann\"><meta name=\"description\" content=\"About spies\">"
            + "<meta name=\"keywords\" content=\"spy, html\">"
            + "<link rel=\"icon\" href=\"/dot.png\"><link rel=\"stylesheet\" href=\"/style.css\"></head>"
            + "<body><form id=\"f1\" action=\"/send\"></form><a href=\"/next\">Next page</a>"
            + "<img src=\"/dot.png\" alt=\"Red dot\" width=\"48\" height=\"48\"></body></html>";

    private HttpServer server;
    private byte[] image;

    @Before
    public void setUp() throws Exception {
        // The path is read relative to the working directory, so the tests expect to run from the
        // module root. The same bytes later prove that a downloaded file is an exact copy.
        image = Files.readAllBytes(Paths.get("src/main/res/mipmap/icon_round.png"));
        server = serve(new Object[] {"/page", 200, PAGE},
                new Object[] {"/bare", 200, "<html><body><p>plain</p></body></html>"},
                new Object[] {"/broken", 200, "<img src=\"/missing\">"},
                new Object[] {"/moved", 302, "", "Location", "/page"},
                new Object[] {"/missing", 404, "gone"},
                new Object[] {"/dot.png", 200, image},
                new Object[] {"/favicon.ico", 200, image});
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private HTMLJsoup open(HTMLSpyII main, String url) {
        return openFromMain(main, 3, url, HTMLJsoup.class);
    }

    private HTMLJsoup openDocument(String path) throws Exception {
        HTMLJsoup jsoup = open(start(HTMLSpyII.class, null), base(server) + path);
        clickOption(jsoup, R.id.OpenDocument);
        // Waits for the toast that names the opened URL, which marks the background open as
        // finished.
        await(() -> toasted("Document open:\n" + base(server) + path));
        return jsoup;
    }

    private static String text(HTMLJsoup jsoup) {
        return jsoup.codeView.getText().toString();
    }

    private static void awaitText(HTMLJsoup jsoup, String part) throws InterruptedException {
        await(() -> text(jsoup).contains(part));
    }

    @Test
    public void openDisplayAndTogglePrettyPrintAndRedirects() throws Exception {
        HTMLJsoup jsoup = openDocument("/page");
        clickOption(jsoup, R.id.DisplayDocument);
        // Pretty printing is on by default, so the first display is indented; after the toggle,
        // the same document prints without the added line breaks.
        awaitText(jsoup, "<html>\n <head>\n  <title>");
        clickOption(jsoup, R.id.TogglePrettyPrint);
        assertTrue(toasted("PrettyPrint is now: false"));
        clickOption(jsoup, R.id.DisplayDocument);
        awaitText(jsoup, "<html><head><title>");

        clickOption(jsoup, R.id.ToggleRedirects);
        assertTrue(toasted("FollowRedirects is now false"));
        jsoup.urlInput.setText(base(server) + "/moved");
        clickOption(jsoup, R.id.OpenDocument);
        await(() -> toasted("Document open:\n" + base(server) + "/moved"));
        // With redirects off, the 302 response itself is parsed. Its empty body gives an empty
        // title instead of the "Spy Page" title of the target.
        assertEquals("", jsoup.document.title());
    }

    @Test
    public void openReportsStatusMimeIoAndUrlErrors() throws Exception {
        HTMLJsoup jsoup = openDocument("/page");
        jsoup.urlInput.setText(base(server) + "/missing");
        clickOption(jsoup, R.id.OpenDocument);
        // A 404 gives a status error, an image gives a mime-type error, and a stopped server gives
        // an IOException. An invalid URL is rejected before any fetch. None of these replaces the
        // open document, whose title stays "Spy Page".
        await(() -> alert() != null && alert().startsWith("the response is not OK"));
        jsoup.urlInput.setText(base(server) + "/dot.png");
        clickOption(jsoup, R.id.OpenDocument);
        await(() -> alert().startsWith("the response mime type is not supported"));
        server.stop(0);
        clickOption(jsoup, R.id.OpenDocument);
        await(() -> alert().startsWith("IOException:"));
        jsoup.urlInput.setText("no url");
        clickOption(jsoup, R.id.OpenDocument);
        assertEquals("Invalid URL: no url", alert());
        assertEquals("Spy Page", jsoup.document.title());
    }

    @Test
    public void documentDetails() throws Exception {
        HTMLJsoup jsoup = openDocument("/page");
        // These detail buttons are checked right after clicking, without any waiting.
        for (int id : new int[] {R.id.GetTitle, R.id.GetAuthor, R.id.GetDescription, R.id.GetKeyWords,
                R.id.GetMetaData, R.id.GetFormData}) {
            clickBottom(jsoup, id);
        }
        String text = text(jsoup);
        assertTrue(text.contains("Document Title:\nSpy Page\n\n"));
        assertTrue(text.contains("WebSite Author:\nAnn\n\n"));
        assertTrue(text.contains("WebSite Description:\nAbout spies\n\n"));
        assertTrue(text.contains("Keywords from:\n" + base(server) + "/page ...\nspy, html\n\n"));
        assertTrue(text.contains("meta: 3 items found at:"));
        // The keywords tag is the third meta tag in PAGE, so it is numbered 3.
        assertTrue(text.contains("3:\nName: keywords\nContent: spy, html\n"));
        assertTrue(text.contains("Forms: 1 items found at:"));
        // Form attributes are listed in source order, id first and then action.
        assertTrue(text.contains("1:\nID: f1\nTAG: form\nATTRIBUTE: id=\"f1\"\nATTRIBUTE: action=\"/send\"\n"));
    }

    @Test
    public void detailsNeedDocumentAndMetaItems() throws Exception {
        HTMLJsoup jsoup = open(start(HTMLSpyII.class, null), base(server) + "/bare");
        // Before any document is open, a detail button only toasts.
        clickBottom(jsoup, R.id.GetTitle);
        assertTrue(toasted("No open document"));
        clickOption(jsoup, R.id.OpenDocument);
        await(() -> jsoup.document != null);
        clickBottom(jsoup, R.id.GetAuthor);
        clickBottom(jsoup, R.id.GetDescription);
        clickBottom(jsoup, R.id.GetKeyWords);
        String url = "\n" + base(server) + "/bare";
        // The bare page has no meta tags, so each detail button toasts the missing item followed
        // by the URL on a new line.
        assertTrue(toasted("No Author name found at:" + url));
        assertTrue(toasted("No Description found at:" + url));
        assertTrue(toasted("No Keywords found at:" + url));
    }

    @Test
    public void scansListLinksMediaImportsAndImages() throws Exception {
        HTMLJsoup jsoup = openDocument("/page");
        clickBottom(jsoup, R.id.GetLinks);
        awaitText(jsoup, "Links: 1 items found at:");
        clickBottom(jsoup, R.id.GetMedia);
        awaitText(jsoup, "Media: 1 items found at:");
        clickBottom(jsoup, R.id.GetImports);
        awaitText(jsoup, "Imports: 2 items found at:");
        clickBottom(jsoup, R.id.GetImages);
        awaitText(jsoup, "Images: 1 items found at:");
        String text = text(jsoup);
        // Each scan appends its own section, so all four listings are checked in the combined
        // text.
        assertTrue(text.contains("1: \n" + base(server) + "/next\nlink.text:  Next page\n"));
        assertTrue(text.contains("src.attr-alt: Red dot\nabs:src: " + base(server) + "/dot.png\nwidth: 48\n"));
        assertTrue(text.contains("attr.abs:href: " + base(server) + "/style.css\n"));
        assertTrue(text.contains("1: \nabs:src: " + base(server) + "/dot.png\nalt: Red dot\nwidth: 48\nheight: 48\n"));
        // The images scan loaded the single image, so the view is shown with a drawable.
        assertEquals(View.VISIBLE, jsoup.imageView.getVisibility());
        assertNotNull(jsoup.imageView.getDrawable());

        clickBottom(jsoup, R.id.GetIcon);
        // The icon comes from the page's icon link, /dot.png, and is saved under rootDir with its
        // file name.
        awaitText(jsoup, "Icon File Downloaded from:\n" + base(server) + "/dot.png\n");
        assertArrayEquals(image, Files.readAllBytes(new File(jsoup.rootDir, "dot.png").toPath()));
        // Fetching the icon hides the image view that the images scan left visible.
        assertEquals(View.GONE, jsoup.imageView.getVisibility());
    }

    @Test
    public void iconWithoutLinkIsTheSiteDefaultIconOrNotFound() throws Exception {
        HTMLJsoup jsoup = openDocument("/bare");
        clickBottom(jsoup, R.id.GetIcon);
        // With no icon link, the site-root /favicon.ico is fetched instead.
        awaitText(jsoup, "Icon File Downloaded from:\n" + base(server) + "/favicon.ico\n");
        assertArrayEquals(image, Files.readAllBytes(new File(jsoup.rootDir, "favicon.ico").toPath()));
        // Without this context the server answers 404, so the fallback also fails and a not-found
        // toast names the page URL.
        server.removeContext("/favicon.ico");
        clickBottom(jsoup, R.id.GetIcon);
        await(() -> toasted("Icon image link not found at:\n" + base(server) + "/bare"));
    }

    @Test
    public void imagesScanWithoutOrWithBrokenImageShowsNone() throws Exception {
        HTMLJsoup jsoup = openDocument("/bare");
        clickBottom(jsoup, R.id.GetImages);
        awaitText(jsoup, "Images: 0 items found at:");
        // With no images nothing is loaded, so the image view stays hidden.
        assertEquals(View.GONE, jsoup.imageView.getVisibility());

        jsoup.urlInput.setText(base(server) + "/broken");
        clickOption(jsoup, R.id.OpenDocument);
        await(() -> toasted("Document open:\n" + base(server) + "/broken"));
        clickBottom(jsoup, R.id.GetImages);
        // The listing of one image is written first, and then fetching /missing throws
        // FileNotFoundException on its 404. The images scan appends that error to the same report
        // and shows the whole report in an alert.
        await(() -> alert() != null);
        assertTrue(alert().startsWith("Images: 1 items found at:"));
        assertTrue(alert().contains("An error occurred:\njava.io.FileNotFoundException"));
        assertEquals(View.GONE, jsoup.imageView.getVisibility());
    }

    @Test
    public void findFirstStartsAtTheTopAndNextWraps() throws Exception {
        HTMLJsoup jsoup = openDocument("/page");
        clickOption(jsoup, R.id.DisplayDocument);
        awaitText(jsoup, "</html>");
        // The upper-case token still matches "<html" at offset 0, the only match in the displayed
        // document.
        jsoup.tokenInput.setText("<HTML");
        clickBottom(jsoup, R.id.Find_First);
        assertEquals("Finds: 1", jsoup.findsView.getText().toString());
        assertEquals(0, highlight(jsoup.codeView));
        clickBottom(jsoup, R.id.Find_Next);
        assertTrue(toasted("Not Found: <HTML"));
        // After the not-found toast, the next search wraps to the top again.
        clickBottom(jsoup, R.id.Find_Next);
        assertEquals(0, highlight(jsoup.codeView));
        assertEquals(2, jsoup.indexOfIgnoreCase("ab", "xxAb", 0));
    }

    @Test
    public void urlStackPushPopSaveRestore() throws Exception {
        HTMLJsoup jsoup = open(start(HTMLSpyII.class, null), "no url");
        clickBottom(jsoup, R.id.push);
        assertEquals("Invalid URL: no url", alert());
        clickBottom(jsoup, R.id.pop);
        // Both errors are alerts: push validates the URL and pop reports an empty stack.
        assertEquals("The Stack is empty", alert());

        jsoup.urlInput.setText("http://127.0.0.1/a");
        clickBottom(jsoup, R.id.push);
        jsoup.urlInput.setText("http://127.0.0.1/b");
        clickBottom(jsoup, R.id.push);
        clickBottom(jsoup, R.id.display);
        // Display lists the top of the stack first, so b, pushed last, comes before a.
        assertTrue(text(jsoup).contains("\nhttp://127.0.0.1/b\nhttp://127.0.0.1/a\n"));
        clickBottom(jsoup, R.id.save);
        assertTrue(text(jsoup).contains("The Stack is saved to"));
        // clear empties the in-memory stack. restore reloads it from the saved file, and pop then
        // puts the last pushed URL into the input.
        clickBottom(jsoup, R.id.clear);
        clickBottom(jsoup, R.id.restore);
        assertTrue(text(jsoup).endsWith("The Stack is restored.\n"));
        clickBottom(jsoup, R.id.pop);
        assertEquals("http://127.0.0.1/b", jsoup.urlInput.getText().toString());
        // Clear, with a capital C, empties the code view, unlike clear, which empties the stack.
        clickBottom(jsoup, R.id.Clear);
        assertEquals("", text(jsoup));
    }

    @Test
    public void restoreWithoutSavedStackReportsError() {
        HTMLJsoup jsoup = open(start(HTMLSpyII.class, null), "");
        // Deleting the saved file makes restore fail; the error is written to the code view and
        // the stack stays empty.
        new File(jsoup.getExternalFilesDir(null), "HTMLSpyII/stack.dat").delete();
        clickBottom(jsoup, R.id.restore);
        assertTrue(text(jsoup).startsWith("IOException\njava.io.FileNotFoundException"));
        assertTrue(jsoup.stack.isEmpty());
    }

    @Test
    public void fileManagerAndHelpOpenTheirScreens() {
        HTMLJsoup jsoup = open(start(HTMLSpyII.class, null), "");
        clickBottom(jsoup, R.id.file_manager);
        // The file manager is started for a result, with rootDir passed as "rootKey".
        ShadowActivity.IntentForResult files = shadowOf(jsoup).getNextStartedActivityForResult();
        assertEquals(HTMLFiles.class.getName(), files.intent.getComponent().getClassName());
        assertEquals(jsoup.rootDir.getPath(), files.intent.getStringExtra("rootKey"));
        clickBottom(jsoup, R.id.help);
        assertHelpPage(jsoup, "JsoupHelp.html");
    }

    @Test
    public void upSavesStackAndHandsStateBackToMainScreen() throws Exception {
        HTMLSpyII main = start(HTMLSpyII.class, null);
        HTMLJsoup jsoup = open(main, "http://127.0.0.1/x");
        jsoup.tokenInput.setText("spy");
        clickBottom(jsoup, R.id.push);
        clickOption(jsoup, R.id.ToggleRedirects);
        clickOption(jsoup, android.R.id.home);
        // Going up saves the stack to HTMLSpyII/stack.dat under the external files directory.
        assertTrue(new File(jsoup.getExternalFilesDir(null), "HTMLSpyII/stack.dat").exists());
        assertEquals(Activity.RESULT_OK, shadowOf(jsoup).getResultCode());
        shadowOf(main).receiveResult(jsoup.getIntent(), Activity.RESULT_OK, shadowOf(jsoup).getResultIntent());

        assertEquals(jsoup.rootDir.getPath(), main.rootUrl);
        main.spinner.setSelection(0);
        Intent again = open(main, "http://127.0.0.1/y").getIntent();
        assertEquals("spy", again.getStringExtra("tokenKey"));
        // Compares with Boolean.FALSE, so a missing extra, which would give null, fails the check.
        assertEquals(Boolean.FALSE, again.getExtras().get("redirectsKey"));
        assertEquals(jsoup.rootDir.getPath(), again.getStringExtra("rootKey"));
    }
}
