/*
 * Tests the bank-transfer screen Pembayaran against the backend stub. openPayment places a BCA
 * deposit through TopupDeposit. loadPayment builds a fresh Pembayaran for whatever order AppConfig
 * currently holds and waits for its status. confirm taps the button and accepts the dialog. The
 * tests cover a confirmed transfer crediting the balance, the copy buttons and countdown, an
 * expired order refused by the server, a stopped backend, and edits to the minutes field that
 * replace or end the countdown.
 */
package cylenor.com.mdpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.AppConfig;
import cylenor.com.mdpayment.activity.Detail;
import cylenor.com.mdpayment.activity.Pembayaran;
import cylenor.com.pulsajepara.R;

/** Bank payment: Pembayaran shows the transfer instructions of an order (PaymentStatusTask); "Saya Sudah Transfer" confirms it. */
public class PaymentJobTest extends OrderJobBase {

    /** Pembayaran of a BCA deposit of 100.000 placed through TopupDeposit, loaded. */
    private Activity openPayment() {
        signIn();
        // sendDeposit places the BCA deposit of 100000 and leaves its order in AppConfig;
        // nextStarted takes off the activity it started, and Pembayaran is then built directly.
        nextStarted(TopupJobTest.sendDeposit(R.id.bca, "100000"));
        return loadPayment();
    }

    private static Activity loadPayment() {
        Activity pay = Robolectric.buildActivity(Pembayaran.class).setup().get();
        // The page counts as loaded once tv_status holds any text; every later read of the page
        // waits on this.
        waitUntil(() -> ((TextView) pay.findViewById(R.id.tv_status)).length() > 0);
        return pay;
    }

    /** Taps "Saya Sudah Transfer" and "YA" in the dialog that asks. */
    private static void confirm(Activity pay) {
        pay.findViewById(R.id.payment_button).performClick();
        // The latest dialog is the one the button just opened; BUTTON_POSITIVE is its "YA".
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogTexts().startsWith("Anda yakin sudah melakukan transfer?\n"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private String clip() {
        // The copy buttons put their value into the first item of the primary clip.
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void confirmedTransferCreditsTheDeposit() {
        Activity pay = openPayment();
        // The QR image loads on its own, so the test waits for its drawable before confirming.
        waitUntil(() -> ((ImageView) pay.findViewById(R.id.qr_image)).getDrawable() != null);
        confirm(pay);
        assertEquals(Detail.class.getName(), nextStarted(pay).getComponent().getClassName());
        // The starting balance of 500000 plus the confirmed 100000 gives 600000.
        assertEquals(500000 + 100000, balance());

        // A second Pembayaran for the same order reads the new state: it shows Confirmed, hides
        // the button and shows the confirmed message.
        Activity again = loadPayment();
        assertEquals("Confirmed", ((TextView) again.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.payment_button).getVisibility());
        assertTrue(texts(again).contains("Transfer Anda sudah di konfirmasi."));
    }

    @Test
    public void copyButtonsAndCountdown() {
        Activity pay = openPayment();
        pay.findViewById(R.id.copy_account).performClick();
        assertEquals("1234567890", clip());
        assertEquals("1234567890", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.copy_total).performClick();
        // The total copied is the order's total from the stub, 203 above the 100000 deposited, and
        // the toast shows it as "Rp 100,203".
        assertEquals("100203", clip());
        assertEquals("Rp 100,203", ShadowToast.getTextOfLatestToast());

        // The minutes left at the stub (about 3 hours) count down once they have settled in their field.
        long minutes = Long.parseLong(((EditText) pay.findViewById(R.id.et_expire)).getText().toString());
        // Three hours is 180 minutes; allowing down to 171 covers the time between placing the
        // order and reading the field.
        assertTrue(minutes > 170 && minutes <= 180);
        idleFor(3000);
        String[] hms = ((TextView) pay.findViewById(R.id.tvtimer)).getText().toString().split(":");
        // "h:m:s" is turned into seconds, e.g. "2:59:57" gives 2*3600 + 59*60 + 57 = 10797; after
        // 3 seconds idle the result must lie in [minutes*60 - 3, minutes*60).
        long left = Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
        assertTrue(left < minutes * 60 && left >= minutes * 60 - 3);

        ((EditText) pay.findViewById(R.id.et_expire)).setText("1");
        idleFor(62000);
        assertEquals("Waktu transfer sudah habis.", ShadowToast.getTextOfLatestToast());
        assertEquals(Detail.class.getName(), nextStarted(pay).getComponent().getClassName());
    }

    @Test
    public void expiredOrderIsNotConfirmed() {
        signIn();
        // The seeded pending deposit 1002, whose deadline has passed, as the deposit list opens it.
        AppConfig.getInstance(context).setOrderId(1002);
        AppConfig.getInstance(context).setPaymentMethod("Bank BCA");
        Activity pay = loadPayment();
        // The page shows the deadline from the server even though it has passed.
        assertTrue(texts(pay).contains("2024-05-04 15:00:00"));
        confirm(pay);
        // The server refuses the confirmation with the order id and deadline in its message; the
        // trailing "OK" is the dialog's button.
        waitUntil(() -> dialogTexts().equals("Batas waktu transfer order 1002 sudah habis (2024-05-04 15:00:00).\nOK\n"));
        // The balance stays at 500000, so nothing was credited.
        assertEquals(500000, balance());
    }

    /** With the server out of reach the confirmation and the page's load each close their wait and show the network message. */
    @Test
    public void paymentWithoutConnectionSaysSo() {
        Activity pay = openPayment();
        // The backend stops only after the page has loaded, so only the confirmation fails; toasts
        // is counted first so that the wait needs a new toast.
        backend.stop();
        int toasts = ShadowToast.shownToastCount();
        confirm(pay);
        waitUntil(() -> ShadowToast.shownToastCount() > toasts && NETWORK.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(noProgressShowing());

        // A new Pembayaran built while the backend is still down fails its load too, which makes
        // at least the second new toast.
        Robolectric.buildActivity(Pembayaran.class).setup();
        waitUntil(() -> ShadowToast.shownToastCount() > toasts + 1 && NETWORK.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(noProgressShowing());
    }

    @Test
    public void editedMinutesReplaceTheCountdownAndLeavingStopsIt() {
        signIn();
        nextStarted(TopupJobTest.sendDeposit(R.id.bca, "100000"));
        // The controller is kept so the activity can be paused, stopped and destroyed later.
        ActivityController<Pembayaran> controller = Robolectric.buildActivity(Pembayaran.class).setup();
        Pembayaran pay = controller.get();
        waitUntil(() -> ((TextView) pay.findViewById(R.id.tv_status)).length() > 0);
        EditText minutes = pay.findViewById(R.id.et_expire);
        // a cleared field keeps the countdown; 2 minutes typed after 1 replace its countdown, which ends once
        minutes.setText("");
        // Timeline: 1 is typed at 2 s and 2 at 4 s. At 74 s the 1-minute countdown would already
        // have ended at 62 s, so no activity shows it was replaced. At 134 s the 2-minute
        // countdown has ended at 124 s and opened Detail, and only once.
        idleFor(2000);
        minutes.setText("1");
        idleFor(2000);
        minutes.setText("2");
        idleFor(70000);
        assertNull(shadowOf(pay).getNextStartedActivity());
        idleFor(60000);
        assertEquals(Detail.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(pay).getNextStartedActivity());

        // leaving the screen stops its countdown
        minutes.setText("1");
        idleFor(2000);
        // The 1-minute countdown would end 60 s after it was typed; 72 s after typing, nothing has
        // started once the activity has been destroyed.
        controller.pause().stop().destroy();
        idleFor(70000);
        assertNull(shadowOf(pay).getNextStartedActivity());
    }
}
