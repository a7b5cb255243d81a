/*
 * Walks at most three screens from the launcher activity and prints each screen's class name and
 * visible texts. It stops early when a screen starts nothing.
 */
package cylenor.com.mdpayment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import cylenor.com.mdpayment.utils.PembukaAwal;

/**
 * The README's start command: starts the backend stub, creates and resumes the manifest's launcher
 * activity in Robolectric, follows the screen it opens, and prints each activity reached with its
 * visible texts. Not a test of any job (its name keeps it out of the test run).
 */
public class StartApp extends JobTestBase {
    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(PembukaAwal.class).setup().get();
        // The limit of three bounds the walk even if screens keep starting others. Each step
        // waits, prints, and then builds the next activity from the started intent, so its extras
        // carry over.
        for (int screen = 0; screen < 3; screen++) {
            waitUntil(() -> true);
            System.out.println("== " + activity.getClass().getName() + "\n" + texts(activity));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
            // The next class is loaded from the intent's component name. asSubclass throws if that
            // class is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
    }
}
