package com.zalvovik.mdawdy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.sun.net.httpserver.HttpServer;
import com.zalvovik.mdawdy.htmlspyii.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers shared by the screen tests: a local HTTP server and ways to drive and read a screen. */
final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts a server on 127.0.0.1: each route is a path, a status, a body and header pairs. BASE in
     * a text body stands for the server's own address.
     */
    static HttpServer serve(Object[]... routes) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (Object[] route : routes) {
            server.createContext((String) route[0], exchange -> {
                boolean text = route[2] instanceof String;
                byte[] body = text ? ((String) route[2]).replace("BASE", base(server)).getBytes(StandardCharsets.UTF_8)
                        : (byte[]) route[2];
                exchange.getResponseHeaders().set("Content-Type", text ? "text/html" : "image/png");
                for (int i = 3; i + 1 < route.length; i += 2) {
                    exchange.getResponseHeaders().set((String) route[i], (String) route[i + 1]);
                }
                exchange.sendResponseHeaders((Integer) route[1], body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
        }
        server.start();
        return server;
    }

    static String base(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Runs the main looper until the condition holds, as a background task's result arrives. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the view at the spinner position with the URL, as the main screen does. */
    static <T extends Activity> T openFromMain(HTMLSpyII main, int position, String url, Class<T> type) {
        ((EditText) main.findViewById(R.id.editURL)).setText(url);
        main.spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return start(type, started.intent);
    }

    static void clickBottom(Activity activity, int itemId) {
        Toolbar bar = activity.findViewById(R.id.toolbar_bottom);
        bar.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickOption(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the latest alert, or null when none was shown. */
    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Checks that the next activity started is a browser chooser for the help page. */
    static void assertHelpPage(Activity activity, String page) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString(), view.getDataString().endsWith("/HelpFiles/" + page));
    }

    /** Where the one highlighted match starts in a code view. */
    static int highlight(TextView codeView) {
        Spanned text = (Spanned) codeView.getText();
        BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
        assertEquals(1, spans.length);
        return text.getSpanStart(spans[0]);
    }

    /** The text of the latest toast, or null when none was shown. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast)).getText().toString();
    }

    static boolean toasted(String text) {
        return ShadowToast.showedCustomToast(text, R.id.toast);
    }
}
