/*
 * Drives HTMLSpyII under Robolectric through its spinner, activity results, options menu and
 * bottom toolbar. select sets a spinner position, runs the main looper and returns the next intent
 * the screen started. The tests either check that intent's target and extras or feed it back with
 * receiveResult. They also cover how a jsoup result changes rootUrl and redirects, and how help
 * pages open through a browser chooser, or a toast when none resolves.
 */
package com.zalvovik.mdawdy;

import static com.zalvovik.mdawdy.TestSupport.assertHelpPage;
import static com.zalvovik.mdawdy.TestSupport.clickBottom;
import static com.zalvovik.mdawdy.TestSupport.clickOption;
import static com.zalvovik.mdawdy.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zalvovik.mdawdy.htmlspyii.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Intent select(HTMLSpyII main, int position) {
        main.spinner.setSelection(position);
        // The spinner's selection callback runs through the main looper, so without idling it no
        // activity would have started yet.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void spinnerOpensEachViewAndResumesOnMainView() {
        ActivityController<HTMLSpyII> controller = Robolectric.buildActivity(HTMLSpyII.class).setup();
        HTMLSpyII main = controller.get();
        ((EditText) main.findViewById(R.id.editURL)).setText("http://127.0.0.1/page");
        // Indexed by position minus one: position 1 opens HTMLConn and position 6 opens HTMLFiles.
        Class<?>[] views = {HTMLConn.class, HTMLCode.class, HTMLJsoup.class, HTMLBrowser.class, HTMLFtp.class,
                HTMLFiles.class};
        for (int position = 1; position <= 6; position++) {
            Intent intent = select(main, position);
            assertEquals(views[position - 1].getName(), intent.getComponent().getClassName());
            // Only the first three positions are checked for the URL under "urlKey".
            if (position <= 3) {
                assertEquals("http://127.0.0.1/page", intent.getStringExtra("urlKey"));
            }
            // Pausing and resuming returns the spinner to 0, so the next loop's setSelection is a
            // real change and fires again.
            controller.pause().resume();
            assertEquals(0, main.spinner.getSelectedItemPosition());
        }
    }

    @Test
    public void jsoupResultWithoutRootOrRedirectsResetsThem() {
        HTMLSpyII main = Robolectric.buildActivity(HTMLSpyII.class).setup().get();
        // Non-default values set first, so the reset that follows can be seen.
        main.rootUrl = "/old";
        main.redirects = false;
        Intent jsoup = select(main, 3);
        // The result carries only "urlKey", with no root or redirect extras, so rootUrl becomes
        // null and redirects becomes true.
        shadowOf(main).receiveResult(jsoup, Activity.RESULT_OK, new Intent().putExtra("urlKey", "u"));
        assertNull(main.rootUrl);
        assertEquals(true, main.redirects);
        // Reopening the jsoup view now sends no "rootKey", so the cleared root is what gets passed
        // on.
        assertNull(select(main, 3).getStringExtra("rootKey"));

        main.spinner.setSelection(0);
        // A canceled result carrying "v" must not touch the URL field, which keeps "u" from the
        // earlier accepted jsoup result.
        shadowOf(main).receiveResult(select(main, 2), Activity.RESULT_CANCELED, new Intent().putExtra("urlKey", "v"));
        assertEquals("u", ((EditText) main.findViewById(R.id.editURL)).getText().toString());
    }

    @Test
    public void helpAndLessonsOpenTheirPagesThroughChooser() {
        HTMLSpyII main = Robolectric.buildActivity(HTMLSpyII.class).setup().get();
        // Each assertHelpPage takes the next started intent, so every click must be checked before
        // the next one.
        clickOption(main, R.id.Help);
        assertHelpPage(main, "MainHelp.html");
        clickOption(main, R.id.deeper_scraping);
        assertHelpPage(main, "GoingDeeper.html");
        clickBottom(main, R.id.lesson1);
        assertHelpPage(main, "Lesson1-AboutPing.html");
        clickBottom(main, R.id.lesson2);
        assertHelpPage(main, "Lesson2-AboutHtml.html");
        clickBottom(main, R.id.lesson3);
        assertHelpPage(main, "Lesson3-SelectCopy.html");
    }

    @Test
    public void helpWithoutBrowserToasts() {
        HTMLSpyII main = Robolectric.buildActivity(HTMLSpyII.class).setup().get();
        // With activity checking on, starting an intent that no activity resolves fails, so the
        // help click falls back to a toast.
        shadowOf(main.getApplication()).checkActivities(true);
        clickBottom(main, R.id.lesson1);
        // Only the first line is checked, because the message continues after the newline.
        assertTrue(toast().startsWith("No browser app found on this device\n"));
    }
}
