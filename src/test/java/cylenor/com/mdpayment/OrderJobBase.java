/*
 * Helpers for tests that work through orders: running due timers, waiting for an activity started
 * from a background answer, opening the PLN bill form from Lainnya, and reading the balance the
 * way the app does. openPlnBill signs in itself, while balance relies on a session already stored.
 * Both wait on the main looper until the background work has landed.
 */
package cylenor.com.mdpayment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.fabiomsr.moneytextview.MoneyTextView;
import org.robolectric.Robolectric;

import java.time.Duration;

import app.task.CheckBalanceTask;
import app.util.PrefsHelper;
import cylenor.com.mdpayment.activity.FormTagihanPln;
import cylenor.com.mdpayment.activity.Lainnya;
import cylenor.com.pulsajepara.R;

/** Helpers of the bill, payment, top-up, printing and scanner job tests. */
public abstract class OrderJobBase extends AuthJobBase {

    /** Runs the main looper's work due within the given time (text watchers' delays, timers). */
    static void idleFor(long millis) {
        // Advances the looper's clock, so posts delayed within that time run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next activity that the given one starts, waited for: tasks start it from the stub's answer. */
    static Intent nextStarted(Activity from) {
        // A one-slot array, because the lambda can only assign into an effectively final holder;
        // the intent is kept when read, since reading it consumes it.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Lainnya's PLN bill button opens the form, which loads the bill products of its category. */
    FormTagihanPln openPlnBill() {
        signIn();
        Activity menu = Robolectric.buildActivity(Lainnya.class).setup().get();
        menu.findViewById(R.id.ApkProtector_dup_0x7f090407).performClick();
        FormTagihanPln form = Robolectric.buildActivity(FormTagihanPln.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // The form is returned only once that view is GONE.
        waitUntil(() -> form.findViewById(R.id.ApkProtector_dup_0x7f090250).getVisibility() == View.GONE);
        return form;
    }

    /** The member's balance as the stub tells it to the app (CheckBalanceTask keeps it in the prefs). */
    long balance() {
        // Emptied first, so the wait below can't pass on an older balance.
        PrefsHelper.setSaldo(context, "");
        new CheckBalanceTask(context, null, null, null, new MoneyTextView(context), new MoneyTextView(context),
                new TextView(context), new TextView(context)).execute();
        waitUntil(() -> !PrefsHelper.getSaldo(context).isEmpty());
        // Parsed as a long; a stored value that is not a plain integer throws
        // NumberFormatException.
        return Long.parseLong(PrefsHelper.getSaldo(context));
    }
}
