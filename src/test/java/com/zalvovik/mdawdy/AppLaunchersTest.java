/*
 * Robolectric tests for three screens that start other apps by package name. install registers a
 * fake launcher activity with the shadow package manager. clickMissingThenInstalled then tries a
 * button with the package absent and again with it present, so each button is checked on both
 * paths. Other tests cover a package name typed into the screen's text field, the help page, the
 * up button, and the toast shown when no activity can handle the help intent.
 */
package com.zalvovik.mdawdy;

import static com.zalvovik.mdawdy.TestSupport.assertHelpPage;
import static com.zalvovik.mdawdy.TestSupport.clickOption;
import static com.zalvovik.mdawdy.TestSupport.start;
import static com.zalvovik.mdawdy.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.zalvovik.mdawdy.htmlspyii.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/** WebView, FtpView and Files Manager: radio buttons launch apps by package name. */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchersTest {

    private static void install(Activity activity, String packageName) {
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // The launcher component is packageName + ".Main" with a MAIN/LAUNCHER filter, which is
        // enough for a lookup of the package's launch activity to find it.
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
    }

    /** Clicks the button with the app missing, then installed, and checks that the app starts. */
    private static void clickMissingThenInstalled(Activity activity, int button, String packageName) {
        activity.findViewById(button).performClick();
        // Before the install, the click only toasts "<package> not found on this device" and
        // starts nothing.
        assertEquals(packageName + " not found on this device", toast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // -1 means no radio button is checked. Each click, whether it launches or not, leaves the
        // group with nothing checked.
        assertEquals(-1, ((RadioGroup) activity.findViewById(R.id.rg)).getCheckedRadioButtonId());

        install(activity, packageName);
        activity.findViewById(button).performClick();
        assertEquals(-1, ((RadioGroup) activity.findViewById(R.id.rg)).getCheckedRadioButtonId());
        // getNextStartedActivity consumes the intent, so each click is checked against its own
        // launch.
        assertEquals(packageName, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void webViewLaunchesBrowsers() {
        HTMLBrowser browser = start(HTMLBrowser.class, null);
        clickMissingThenInstalled(browser, R.id.chrome, "com.android.chrome");
        clickMissingThenInstalled(browser, R.id.firefox, "org.mozilla.firefox");
        clickMissingThenInstalled(browser, R.id.opera, "com.opera.browser");
    }

    @Test
    public void ftpViewLaunchesFtpClients() {
        HTMLFtp ftp = start(HTMLFtp.class, null);
        clickMissingThenInstalled(ftp, R.id.Power_Ftp, "de.medialux.powerftp");
        clickMissingThenInstalled(ftp, R.id.Ftp_Cafe, "com.ftpcafe.trial");
        clickMissingThenInstalled(ftp, R.id.And_Ftp, "lysesoft.andftp");
    }

    @Test
    public void filesManagerLaunchesFileManagers() {
        HTMLFiles files = start(HTMLFiles.class, null);
        clickMissingThenInstalled(files, R.id.android10google, "com.google.android.apps.nbu.files");
        clickMissingThenInstalled(files, R.id.android10hua, "com.huawei.hidisk");
        clickMissingThenInstalled(files, R.id.android10zte, "zte.com.cn.filer");
        clickMissingThenInstalled(files, R.id.samsung442, "com.sec.android.app.myfiles");
        // This last button targets the same package the previous call installed, so it launches
        // without a further install.
        files.findViewById(R.id.samsung711).performClick();
        assertEquals("com.sec.android.app.myfiles", shadowOf(files).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void typedPackageNameLaunchesOnEachScreen() {
        Activity[] screens = {start(HTMLBrowser.class, null), start(HTMLFtp.class, null), start(HTMLFiles.class, null)};
        ((EditText) screens[0].findViewById(R.id.Edit)).setText("org.example.app");
        // The package is installed once, through the first screen, and the loop then expects all
        // three screens to find it.
        clickMissingThenInstalled(screens[0], R.id.User_Provided, "org.example.app");
        for (Activity screen : screens) {
            ((EditText) screen.findViewById(R.id.Edit)).setText("org.example.app");
            screen.findViewById(R.id.User_Provided).performClick();
            assertEquals("org.example.app", shadowOf(screen).getNextStartedActivity().getComponent().getPackageName());
            ((EditText) screen.findViewById(R.id.Edit)).setText("");
            screen.findViewById(R.id.User_Provided).performClick();
            // With empty text the toast is only the fixed suffix, so it starts with a space.
            assertEquals(" not found on this device", toast());
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }

    @Test
    public void helpOpensPageAndUpCloses() {
        Activity[] screens = {start(HTMLBrowser.class, null), start(HTMLFtp.class, null), start(HTMLFiles.class, null)};
        // Help pages are listed in the same order as the screens.
        String[] pages = {"WebViewHelp.html", "FtpHelp.html", "FilesHelp.html"};
        for (int i = 0; i < screens.length; i++) {
            clickOption(screens[i], R.id.Help);
            assertHelpPage(screens[i], pages[i]);
            clickOption(screens[i], android.R.id.home);
            assertTrue(screens[i].isFinishing());
        }
    }

    @Test
    public void helpWithoutBrowserToasts() {
        Activity[] screens = {start(HTMLBrowser.class, null), start(HTMLFtp.class, null), start(HTMLFiles.class, null)};
        // checkActivities(true) makes starting an activity that nothing resolves throw, and each
        // screen must turn that into the toast checked below.
        shadowOf(screens[0].getApplication()).checkActivities(true);
        for (Activity screen : screens) {
            clickOption(screen, R.id.Help);
            assertTrue(toast().startsWith("No browser app found on this device\n"));
            // Reset so that each loop iteration reads the toast from its own screen.
            org.robolectric.shadows.ShadowToast.reset();
        }
    }
}
