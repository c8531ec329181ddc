/*
 * Resolves the app's launch intent through the package manager, loads the class it names as an
 * Activity and runs that activity's lifecycle under Robolectric. It then checks the result is
 * HTMLSpyII with a toolbar, a seven-entry spinner ending in "Files Manager" and a visible URL
 * field. Finally it dumps the visible view tree, one line per view.
 */
package com.zalvovik.mdawdy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zalvovik.mdawdy.htmlspyii.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the launcher activity named by the manifest and prints the main screen it shows. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherShowsMainScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A null intent means the package has no launcher activity; asserting here fails clearly
        // instead of throwing at getComponent.
        assertNotNull(launch);
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create through resume and makes the window visible, so the views checked
        // below are inflated.
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals(HTMLSpyII.class, main.getClass());
        assertNotNull(main.<Toolbar>findViewById(R.id.toolbar));
        Spinner spinner = main.findViewById(R.id.spinner_main);
        // Seven entries, so index 6 is the last one.
        assertEquals(7, spinner.getCount());
        assertEquals("Files Manager", spinner.getItemAtPosition(6));
        assertEquals(View.VISIBLE, main.findViewById(R.id.editURL).getVisibility());
        print(main.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Spinner and Toolbar are not TextViews, so without these branches they would print no
        // text.
        if (view instanceof Spinner) {
            text = " [" + ((Spinner) view).getSelectedItem() + "]";
        }
        if (view instanceof Toolbar) {
            text = " \"" + ((Toolbar) view).getTitle() + "\"";
        }
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The indent grows by two spaces per level, so a grandchild of the decor view
                // prints after four spaces.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
