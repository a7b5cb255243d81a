/*
 * Shared steps for the purchase, checkout and order detail job tests, built on what BalanceJobBase
 * provides (signIn, context, idleFor, waitUntil, texts, tap). The usual path is open, then type,
 * then tapPrice, then checkout, pay and detail. Each step settles the app's AsyncTasks before the
 * next step reads the screen. ask posts straight to the stub with the signed-in credentials, for
 * tests that need server state that no screen shows.
 */
package cylenor.com.mdpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.network.HttpClient;
import app.util.AppConfig;
import app.util.PrefsHelper;
import cylenor.com.mdpayment.activity.Checkout;
import cylenor.com.mdpayment.activity.Detail;
import cylenor.com.pulsajepara.R;

/** Helpers of the purchase form, checkout and order detail job tests. */
public abstract class PurchaseJobBase extends BalanceJobBase {

    /**
     * The AppConfig singleton holds the order state the forms write, such as the destination
     * number, product type, price id and order id.
     */
    AppConfig cfg() {
        return AppConfig.getInstance(context);
    }

    /**
     * Searches the whole window, so it finds the view of that type wherever the layout puts it.
     */
    static <T extends View> T find(Activity activity, Class<T> type) {
        return find(activity.getWindow().getDecorView(), type);
    }

    /** A form opened as the home menu opens it (the menu stores the product category first), once its start-up loads are done. */
    Activity open(Class<? extends Activity> form, String category) {
        cfg().setProductCategory(category);
        // settle runs after setup, so loads started in onCreate have answered before the caller
        // reads the screen.
        Activity f = Robolectric.buildActivity(form).setup().get();
        settle();
        return f;
    }

    /** Types the number into the form's number field and lets its text watcher and the loads it starts finish. */
    static void type(Activity form, String number) {
        find(form, EditText.class).setText(number);
        // The 1300 ms idle lets a delayed lookup scheduled by the text watcher fire before settle
        // waits for its task.
        idleFor(1300);
        settle();
    }

    /** Runs the main looper until the AsyncTasks queued (and those their answers start) have finished. */
    static void settle() {
        // Three rounds, because an answer handled on the main looper can queue a further task.
        // Each round idles 100 ms, queues a marker on the serial executor and waits for it. Since
        // that executor runs tasks in order, the marker runs only after every task queued before
        // it.
        for (int round = 0; round < 3; round++) {
            idleFor(100);
            AtomicBoolean done = new AtomicBoolean();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
            waitUntil(done::get);
        }
    }

    /** Taps the price row that shows the text, scrolling the price list to it. */
    static void tapPrice(Activity form, String price) {
        settle();
        RecyclerView list = find(form, RecyclerView.class);
        // Rows are scrolled into view one by one because a RecyclerView lays out only visible
        // rows, and findViewByPosition returns null for the rest. With no adapter the loop ends at
        // once and the error below is thrown.
        for (int p = 0; list.getAdapter() != null && p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            idleFor(100);
            View row = list.getLayoutManager().findViewByPosition(p);
            if (row != null && texts(row).contains(price)) {
                tap(list, p);
                return;
            }
        }
        // The error lists every text on the form, so a missing or misspelt price shows what was
        // there instead.
        throw new AssertionError("no price " + price + " in " + texts(form));
    }

    /** Opens the form, types the number and taps the price: the Checkout that the form starts. */
    Activity checkout(Class<? extends Activity> form, String category, String number, String price) {
        return checkout(open(form, category), number, price);
    }

    static Activity checkout(Activity f, String number, String price) {
        type(f, number);
        tapPrice(f, price);
        // The form must have started Checkout with the boolean extra "checkout" set; that same
        // intent then builds the Checkout returned.
        Intent next = shadowOf(f).getNextStartedActivity();
        assertEquals(Checkout.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("checkout", false));
        return Robolectric.buildActivity(Checkout.class, next).setup().get();
    }

    /** Taps BAYAR: the Detail that the checkout opens, shown once the stub's order has loaded. */
    Activity pay(Activity checkout) {
        checkout.findViewById(R.id.btn_pay).performClick();
        Intent next = nextStarted(checkout);
        assertEquals(Detail.class.getName(), next.getComponent().getClassName());
        // Detail must be started with the "detailpemesanasanan" flag; the intent is then used to
        // build it.
        assertTrue(next.getBooleanExtra("detailpemesanasanan", false));
        return detail(next);
    }

    /** Detail started from the intent, once it shows the order's id. */
    Activity detail(Intent intent) {
        Activity detail = Robolectric.buildActivity(Detail.class, intent).setup().get();
        // The order id is read from AppConfig after the pay flow has stored it, and Detail counts
        // as loaded only once that id is on screen.
        String id = String.valueOf(cfg().getOrderId());
        waitUntil(() -> texts(detail).contains(id));
        return detail;
    }

    /** Signs in as the downline dl02 (balance Rp 1.000, markup Rp 100). */
    void signInPoor() {
        // The normal sign-in runs first, and then its stored member is overwritten, so every later
        // request goes out as dl02.
        signIn();
        PrefsHelper.setLoginUsername(context, "dl02");
        PrefsHelper.setLoginPassword(context, "rahasia3");
        PrefsHelper.setIdAgen(context, "AG003");
        PrefsHelper.setSessionKey(context, "sk-dl02");
    }

    /** Posts the signed-in member's credentials and the fields to a stub path, as the app's tasks do. */
    String ask(String path, String... fields) {
        Map<String, String> p = new HashMap<>();
        p.put("username", PrefsHelper.getLoginUsername(context));
        p.put("idagen", PrefsHelper.getIdAgen(context));
        p.put("password", PrefsHelper.getLoginPassword(context));
        // Fields come as name and value pairs; an odd count runs past the array's end. A field
        // named like a credential replaces it, since it is put later.
        for (int i = 0; i < fields.length; i += 2) {
            p.put(fields[i], fields[i + 1]);
        }
        // The request goes to the stored base URL with the path appended, through the app's own
        // HttpClient.
        return new HttpClient().post(PrefsHelper.getVpnUrl(context) + path, p);
    }
}
