/*
 * Test base that reads and drives dialogs and view trees under Robolectric. The dialog helpers
 * gather text through texts. clickText and find walk a view tree depth first, in child order, and
 * typePin taps keypad keys one digit at a time through clickText. failingServer swaps the stub
 * backend for a server on the same port that fails every request. stopFailingServer shuts that
 * server down after each test.
 */
package cylenor.com.mdpayment;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;

import backend.Backend;

/** Helpers of the sign-in, PIN and settings job tests: the latest dialog's texts, a click on a text. */
public abstract class AuthJobBase extends JobTestBase {

    /** The texts of the latest dialog shown (platform or AppCompat), or "" when none is showing. */
    protected static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog can still be the latest one, so isShowing is checked and "" is
        // returned for it.
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** The texts of every dialog still showing, the latest last. */
    protected static String allDialogTexts() {
        StringBuilder out = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs add nothing, so only the open ones contribute, in the order they
            // were shown.
            out.append(d.isShowing() ? texts(d.getWindow().getDecorView()) : "");
        }
        return out.toString();
    }

    /** Clicks the first visible view under root whose text is the given text (a key, a button). */
    protected static boolean clickText(View root, String text) {
        // A hidden subtree is skipped whole, so no key on a hidden keypad is ever clicked.
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        // contentEquals compares against the view's CharSequence, which need not be a String.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Stops at the first match, so when two views share the text the earlier one in
                // tree order is clicked.
                if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The first view of the type under root. */
    protected static <T extends View> T find(View root, Class<T> type) {
        // The root itself counts. Unlike clickText, this also searches hidden views.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types the digits on the PIN keypad under root. */
    protected static void typePin(View root, String pin) {
        // Each click's result is ignored, so a digit without a visible key is simply not typed.
        for (char c : pin.toCharArray()) {
            clickText(root, String.valueOf(c));
        }
    }

    /** The app's toast when a request fails. */
    protected static final String NETWORK = "Silahkan coba beberapa saat lagi, pastikan koneksi internet Anda stabil.";

    /** Whether every progress dialog shown so far is closed again. */
    protected static boolean noProgressShowing() {
        // Only ProgressDialog instances are checked. Other dialogs may still be open.
        return ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing());
    }

    private HttpServer failing;

    /** Stops the stub and answers every request on its port with an HTTP error and no body, as a failing server does. */
    protected void failingServer() throws IOException {
        // The stub is stopped first so its port is free for the failing server.
        backend.stop();
        failing = HttpServer.create(new InetSocketAddress("localhost", Backend.PORT), 0);
        failing.createContext("/", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        failing.start();
    }

    @After
    public void stopFailingServer() {
        // Null when the test never called failingServer.
        if (failing != null) {
            failing.stop(0);
        }
    }
}
