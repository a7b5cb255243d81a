/*
 * Test base with gesture, list, date and account helpers for the balance-related job tests. tap,
 * swipeDown and pickDate drive the screens' own touch handling and picker rather than calling
 * their listeners. rows waits for the new adapter and its layout. balanceOf and place talk to the
 * stub server as another member would, and balanceOf signs the default member back in afterwards.
 * freshAppConfig resets the shared AppConfig before each test.
 */
package cylenor.com.mdpayment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import app.network.HttpClient;
import app.util.AppConfig;
import app.util.PrefsHelper;

/** Helpers of the transfer, withdraw, order list, downline and report job tests. */
public abstract class BalanceJobBase extends OrderJobBase {

    /** AppConfig is static and outlives a test: start from what MainActivity's onCreate leaves, as the user does. */
    @Before
    public void freshAppConfig() {
        AppConfig cfg = AppConfig.getInstance(context);
        cfg.setDestinationNumber("");
        cfg.setSearchText("");
        cfg.setBackTarget("BACKTOACTIVITY");
    }

    /** The view of the activity's fragment of the type. */
    static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        // Returns the first matching fragment in the manager's order. A fragment whose view is not
        // created yet gives null.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        // Failing here gives a clearer message than a later NullPointerException would.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps the row at the position (a touch down and up at its middle), after a pause: two quick taps are a double tap. */
    static void tap(RecyclerView list, int position) {
        idleFor(500);
        // findViewByPosition gives null for a row that is not laid out, so the position must be on
        // screen.
        View row = list.getLayoutManager().findViewByPosition(position);
        // The row's coordinates are relative to the list, which is the frame the list reads its
        // touch events in.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 10 ms after the down at the same point: short and still, so it reads as a
        // tap, not a long press or a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Does what the user does and returns the row count of the load that it starts (each load sets a new adapter). */
    static int rows(RecyclerView list, Runnable action) {
        // Each load sets a new adapter, so comparing identities tells the new load apart from the
        // rows already shown.
        RecyclerView.Adapter<?> before = list.getAdapter();
        action.run();
        // min(1, n) is 0 or 1, so this also waits until the layout matches the data. For example,
        // 12 items with 0 children keeps waiting, and 12 items with 5 children stops. An empty
        // adapter stops only when no child is left.
        waitUntil(() -> list.getAdapter() != before
                && Math.min(1, list.getChildCount()) == Math.min(1, list.getAdapter().getItemCount()));
        return list.getAdapter().getItemCount();
    }

    /** Pulls the layout down as a finger does: its refresh starts when the spinner is let go. */
    static void swipeDown(SwipeRefreshLayout layout) {
        // Down at y 10, then ten moves 60 px apart, 10 ms each, to y 610, then up there: a 600 px
        // pull.
        float x = layout.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, 10 + 60 * i, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, 610, 0));
        // The spinner's animation runs as frames are drawn and its end calls the refresh listener; the host draws no
        // frames, so they are drawn here, the later ones after the animation's time (its end shows one frame more).
        Canvas screen = new Canvas(Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888));
        layout.draw(screen);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getAnimation() != null) {
                // Setting the start time a minute back makes the next draw see the animation as
                // already over.
                layout.getChildAt(i).getAnimation().setStartTime(-60000);
            }
        }
        layout.draw(screen);
        layout.draw(screen);
    }

    /** Taps the view that opens the date picker, picks the day and taps OK. */
    static void pickDate(Activity activity, View opener, LocalDate day) {
        opener.performClick();
        // The picker is a platform fragment, so pending transactions are run now to make it
        // findable by its tag.
        activity.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // The picker takes a zero-based month while LocalDate's months run 1 to 12, so month 3 is
        // passed as 2.
        picker.onDayOfMonthSelected(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        // Runs whatever transactions the OK tap started before the test goes on.
        activity.getFragmentManager().executePendingTransactions();
    }

    /**
     * Each member as username, password and agent id, the order in which balanceOf and place read
     * them.
     */
    static final String[] AGEN01 = {"agen01", "rahasia1", "AG001"}, DL01 = {"dl01", "rahasia2", "AG002"};

    /** The member's balance, asked of the stub (CheckBalanceTask) as that member signed in; then agen01 is signed in again. */
    long balanceOf(String[] member) {
        PrefsHelper.setLoginUsername(context, member[0]);
        PrefsHelper.setLoginPassword(context, member[1]);
        PrefsHelper.setIdAgen(context, member[2]);
        // Each member gets its own session key built from the username, for example "sk-dl01" for
        // dl01.
        PrefsHelper.setSessionKey(context, "sk-" + member[0]);
        long saldo = balance();
        signIn();
        return saldo;
    }

    /** An order that the member places at the stub meanwhile (on another device): its id. A bill is asked for, then paid. */
    int place(String[] member, String path, String... fields) throws Exception {
        // Map.of gives an immutable map, so it is copied into a HashMap before the extra fields
        // are added.
        Map<String, String> p = new HashMap<>(Map.of("username", member[0], "password", member[1], "idagen", member[2]));
        // fields must come as name, value pairs. For example "idJenisProduk", "3" becomes one
        // entry.
        for (int i = 0; i < fields.length; i += 2) {
            p.put(fields[i], fields[i + 1]);
        }
        JSONObject answer = new JSONObject(new HttpClient().post(PrefsHelper.getVpnUrl(context) + path, p));
        // An inquiry reply is turned into a wallet checkout of its noIdInquery by calling place
        // again. That call takes the checkout path, so the recursion stops after one step and
        // returns the order id.
        return path.endsWith("inquiry.php") ? place(member, "api/ors_checkout.php", "idJenisProduk", "3", "jenisPembayaran", "Wallet",
                "noIdInquery", answer.getString("noIdInquery")) : answer.getInt("idorder");
    }

    /**
     * Taps the page's contact button, checks that it asks for contacts access, grants it, then picks phone-book entry 2
     * (a one-digit number) in the picker that opens: the number field's text.
     */
    static String pickContactAfterGrant(Activity activity, View page, int contactButton, int field) {
        page.findViewById(contactButton).performClick();
        // The last permission request the screen made. Its code is passed back as the system would
        // pass it.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        // Granted on the shadow first, so a later permission check in the screen also sees it as
        // granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Registers the test contacts provider under the real contacts authority, so the screen's
        // query of the picked URI gets an answer.
        Robolectric.buildContentProvider(PurchaseFormJobTest.Contacts.class).create(ContactsContract.AUTHORITY);
        // Delivers the picker's result straight to the activity, as a successful pick would.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/2")));
        return ((TextView) page.findViewById(field)).getText().toString();
    }
}
