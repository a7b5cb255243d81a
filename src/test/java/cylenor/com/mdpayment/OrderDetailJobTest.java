/*
 * Tests the order detail screen: a paid token order and its receipt, cancelling a pending deposit,
 * the refusals for an order already cancelled or unknown, a lost connection, and going back.
 * Orders are picked through the AppConfig from cfg and the session activity pref before Detail is
 * built. pendingDeposit leaves the cancel confirmation open and yes answers it, so the cancel
 * tests call them in that order.
 */
package cylenor.com.mdpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.AppConfig;
import app.util.PrefsHelper;
import cylenor.com.mdpayment.activity.Detail;
import cylenor.com.mdpayment.activity.FormBeliTokenPln;
import cylenor.com.pulsajepara.R;

public class OrderDetailJobTest extends PurchaseJobBase {

    /** A token bought from balance: its detail shows the status, the token and the print button; the receipt is kept for printing. */
    @Test
    public void detailShowsStatusTokenAndReceipt() {
        signIn();
        Activity detail = pay(checkout(FormBeliTokenPln.class, "token_pln", "532100000001", "Rp 20.500"));
        // The order id is read after payment so the receipt's opening lines can be matched to it.
        int id = cfg().getOrderId();
        String shown = texts(detail);
        assertTrue(shown, shown.contains("Completed") && shown.contains("TOKEN PLN 20.000") && shown.contains("Rp 20.500"));
        // (?s) lets the dot cross line breaks, so five dash-joined groups of four digits are found
        // anywhere in the screen's text.
        assertTrue(shown, shown.matches("(?s).*\\d{4}-\\d{4}-\\d{4}-\\d{4}-\\d{4}.*"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fab).getVisibility());
        assertTrue(cfg().getReceiptText(), cfg().getReceiptText().startsWith("STRUK PEMBELIAN\nNo Order : " + id));
        assertTrue(cfg().getReceiptText().contains("Status   : Completed"));
    }

    /** The seeded deposit order 1002 as the deposit list opens it (pending, paid by bank). */
    Activity pendingDeposit() {
        signIn();
        AppConfig cfg = cfg();
        // "DataTransaksi" marks the order as opened from the transaction list.
        PrefsHelper.setSessionActivity(context, "DataTransaksi");
        cfg.setOrderId(1002);
        cfg.setPaymentMethod("Bank BCA");
        cfg.setProductTypeId("4");
        cfg.setOrderStatus("Pending");
        Activity detail = detail(new Intent(context, Detail.class).putExtra("checkout", true));
        assertTrue(texts(detail).contains("Pending"));
        // Cancel is offered for a pending order; the click opens the confirmation, and the method
        // returns with it still showing.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.CancelBtn).getVisibility());
        detail.findViewById(R.id.CancelBtn).performClick();
        assertTrue(dialogTexts().contains("Anda yakin akan membatalkan transaksi ini?"));
        return detail;
    }

    /**
     * Answers YA on the latest dialog, so it must be called after the dialog it is meant for.
     */
    static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void cancelChangesStatus() {
        Activity detail = pendingDeposit();
        yes();
        // The status turns Cancelled, then the screen starts Detail again with "detailTransaksi"
        // true, and that screen shows the cancellation note.
        waitUntil(() -> ((TextView) detail.findViewById(R.id.status)).getText().toString().equals("Cancelled"));
        Intent reopened = nextStarted(detail);
        assertTrue(reopened.getBooleanExtra("detailTransaksi", false));
        Activity again = detail(reopened);
        waitUntil(() -> texts(again).contains("Transaksi di batalkan."));
    }

    /** An order no longer pending at the stub (cancelled from another device) can't be cancelled. */
    @Test
    public void cancelOfOrderNoLongerPendingIsRefused() {
        pendingDeposit();
        // The order is cancelled at the server before YA is pressed, so the app's request finds it
        // Cancelled and the refusal names that status.
        ask("batal_transaksi.php", "idOrder", "1002");
        yes();
        waitUntil(() -> dialogTexts().contains("Order 1002 dengan status Cancelled tidak dapat di batalkan."));
    }

    @Test
    public void unknownOrderIsNotFound() {
        signIn();
        // Id 4242 is not among the seeded orders, so the load ends in the not-found toast.
        cfg().setOrderId(4242);
        cfg().setPaymentMethod("Wallet");
        cfg().setProductTypeId("1");
        Robolectric.buildActivity(Detail.class).setup();
        waitUntil(() -> "Data order dengan id 4242 tidak di temukan.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** With the server out of reach the cancel and the detail's load each close their wait and show the network message. */
    @Test
    public void detailWithoutConnectionSaysSo() {
        Activity detail = pendingDeposit();
        backend.stop();
        // The toast count is taken first, so a network toast shown earlier can't satisfy the wait.
        int toasts = ShadowToast.shownToastCount();
        yes();
        waitUntil(() -> ShadowToast.shownToastCount() > toasts && NETWORK.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(noProgressShowing());
        // With no answer the status stays Pending.
        assertEquals("Pending", ((TextView) detail.findViewById(R.id.status)).getText().toString());

        Robolectric.buildActivity(Detail.class).setup();
        // The second Detail's own load fails too, taking the count past toasts + 1.
        waitUntil(() -> ShadowToast.shownToastCount() > toasts + 1 && NETWORK.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(noProgressShowing());
    }

    @Test
    public void backReturnsToTheListThatOpenedTheOrder() {
        signIn();
        cfg().setOrderId(1002);
        cfg().setPaymentMethod("Bank BCA");
        cfg().setProductTypeId("4");
        cfg().setOrderStatus("Pending");
        // the marker that the order list leaves, as the prefs file gives it back: a string of its own
        PrefsHelper.setSessionActivity(context, new StringBuilder("Data").append("Transaksi").toString());
        Activity detail = detail(new Intent(context, Detail.class));
        // Back finishes the screen without starting anything and clears the marker to "".
        detail.onBackPressed();
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertTrue(detail.isFinishing());
        assertEquals("", PrefsHelper.getSessionActivity(context));
    }
}
