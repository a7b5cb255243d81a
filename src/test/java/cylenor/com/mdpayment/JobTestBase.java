/*
 * Starts a fresh Backend before each test and stops it after, and stores the server URL and key
 * prefs the app needs to reach it. signIn then writes the session prefs on top, so any test that
 * needs a member calls it before building a screen. waitUntil and texts are the shared tools for
 * waiting on answers from other threads and for reading what a view tree shows.
 */
package cylenor.com.mdpayment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import app.util.PrefsHelper;
import backend.Backend;
import cylenor.com.pulsajepara.R;

/**
 * Starts the backend stub for each test and gives the jobs' tests a signed-in session: the prefs that the
 * splash (PembukaAwal) and a login (SignIn) write, for the seeded member agen01.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    protected Backend backend;
    protected Context context;

    @Before
    public void startBackend() throws ClassNotFoundException {
        // Retrofit answers on the main thread where java.vm.name is "Dalvik" (a device) and picks its Platform once:
        // the test host names its VM so while that class loads.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // forName initializes the class, so its one-time platform choice is made now, while
            // the property reads "Dalvik".
            Class.forName("retrofit2.Platform");
        } finally {
            // Restored in finally so the rest of the run sees the host's VM name even when loading
            // fails.
            System.setProperty("java.vm.name", vm);
        }
        backend = Backend.start();
        context = RuntimeEnvironment.getApplication();
        // The server URL is V_PROD, a slash, mkey and a trailing slash; paths such as "inbox.php"
        // are appended to it directly.
        PrefsHelper.setVpnUrl(context, context.getString(R.string.V_PROD) + "/" + context.getString(R.string.mkey) + "/");
        PrefsHelper.setLisensiKey(context, context.getString(R.string.lisence));
        PrefsHelper.setMerchantKey(context, context.getString(R.string.mkey));
        PrefsHelper.setMerchant(context, context.getString(R.string.merchant) + ":" + context.getString(R.string.mkey));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected void signIn() {
        // The values match the member agen01 seeded in the Backend, including the session key
        // "sk-agen01" that the tests send back to it.
        PrefsHelper.setSessionLogin(context, "masuk");
        PrefsHelper.setLoginUsername(context, "agen01");
        PrefsHelper.setLoginPassword(context, "rahasia1");
        PrefsHelper.setIdAgen(context, "AG001");
        PrefsHelper.setSessionKey(context, "sk-agen01");
        PrefsHelper.setStatusPin(context, "ok");
        PrefsHelper.setPin(context, "123456");
    }

    /** Runs the main looper until the condition holds: AsyncTasks and Retrofit answer from other threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // The looper is drained before each check, so waitUntil(() -> true) amounts to one
            // pass over the main thread's queued work.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                // Sleeping 20 ms between checks gives the other threads time to post their answers
                // before the next pass.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the visible TextViews (buttons and fields included) under the view. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Only the view's own visibility is checked, so a hidden group hides all its children;
        // INVISIBLE and GONE both count as hidden.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                // Each non-empty text is followed by a newline, parent before children and
                // children in order, so a row with title, body and time gives
                // "title\nbody\ntime\n".
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(texts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }

    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
