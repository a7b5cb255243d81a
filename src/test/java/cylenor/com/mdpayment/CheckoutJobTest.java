/*
 * Drives the checkout screens end to end against the backend. Each test signs in, opens a purchase
 * form through checkout and taps pay. It then checks the detail screen, the dialogs, any started
 * activity and the balance. The expected balances assume the member starts at 500000 and that each
 * order takes exactly the price shown: 5.800 for the pulsa item and 35.000 for the omni package.
 */
package cylenor.com.mdpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cylenor.com.mdpayment.activity.FormBeliPaketDataOmni;
import cylenor.com.mdpayment.activity.FormBeliPulsa;
import cylenor.com.mdpayment.activity.NomorFavorit;
import cylenor.com.pulsajepara.R;

public class CheckoutJobTest extends PurchaseJobBase {

    /**
     * Opens the pulsa form for one fixed number at the shown price Rp 5.800. The repeat-order test
     * relies on this giving the identical order both times.
     */
    Activity pulsaCheckout() {
        return checkout(FormBeliPulsa.class, "pulsa", "081234567890", "Rp 5.800");
    }

    @Test
    public void payFromBalancePlacesOrderAndOpensDetail() {
        signIn();
        Activity detail = pay(pulsaCheckout());
        String shown = texts(detail);
        // The whole screen text is the assertion message, so a failure shows what the detail
        // displayed.
        assertTrue(shown, shown.contains("TELKOMSEL 5.000") && shown.contains("Completed") && shown.contains("081234567890"));
        // 500000 - 5800 = 494200: the price shown at checkout is exactly what leaves the balance.
        assertEquals(500000 - 5800, balance());
    }

    /** Omni packages (type 212) are ordered through CheckoutAltTask. */
    @Test
    public void omniPaysThroughAltCheckout() {
        signIn();
        Activity detail = pay(checkout(FormBeliPaketDataOmni.class, "paket_data_omni", "081234567890", "Rp 35.000"));
        assertTrue(texts(detail).contains("OMNI TELKOMSEL Omni-5GB"));
        assertEquals(500000 - 35000, balance());
    }

    /** Not enough balance, and a bank that is offline: a warning, no order. */
    @Test
    public void refusedPaymentWarns() {
        // The member signed in here holds 1000, the balance that both the warning text and the
        // last assertion expect.
        signInPoor();
        Activity checkout = checkout(FormBeliPulsa.class, "pulsa", "081234567890", "Rp 5.900");
        checkout.findViewById(R.id.btn_pay).performClick();
        waitUntil(() -> dialogTexts().contains("Saldo Anda tidak mencukupi. Saldo Rp 1.000, harga Rp 5.900."));
        assertTrue(dialogTexts().contains("WARNING!"));
        // Dismissed so that the offline message that follows becomes the latest dialog.
        ShadowDialog.getLatestDialog().dismiss();
        checkout.findViewById(R.id.rb_bank_bri).performClick();
        checkout.findViewById(R.id.btn_pay).performClick();
        waitUntil(() -> dialogTexts().contains("Pembayaran melalui Bank BRI sedang offline"));
        // Neither refusal starts an activity, and the balance stays at its starting 1000.
        assertNull(shadowOf(checkout).getNextStartedActivity());
        assertEquals(1000, balance());
    }

    /** The same order again on the same day asks first; OK places it again. */
    @Test
    public void repeatedOrderAsksForConfirmation() {
        signIn();
        // The first order goes through normally, so the identical second one on the same day meets
        // the confirmation.
        pay(pulsaCheckout());
        Activity again = pulsaCheckout();
        again.findViewById(R.id.btn_pay).performClick();
        waitUntil(() -> dialogTexts().contains("sudah pernah terjadi hari ini"));
        assertTrue(dialogTexts().contains("Konfirmasi Transaksi?"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button has just placed the duplicate order; the detail of the screen it
        // started is checked here.
        detail(nextStarted(again));
        // Two orders of 5800 each: 500000 - 11600 = 488400.
        assertEquals(500000 - 2 * 5800, balance());
    }

    @Test
    public void savesNumberAsFavourite() {
        signIn();
        Activity checkout = pulsaCheckout();
        checkout.findViewById(R.id.switch_custom_amount).performClick();
        ((EditText) checkout.findViewById(R.id.input_custom_amount)).setText("Adik");
        // Idling 1300 ms runs the looper past the typed name before paying, so the name goes with
        // the order and later shows in the favourites.
        idleFor(1300);
        pay(checkout);
        Activity favourites = Robolectric.buildActivity(NomorFavorit.class).setup().get();
        // The favourites list fills after a server reply, so the name is awaited before the number
        // is checked.
        waitUntil(() -> texts(favourites).contains("Adik"));
        assertTrue(texts(favourites).contains("081234567890"));
    }

    /** With the server out of reach the wait closes and the network message shows; no order is opened. */
    @Test
    public void payWithoutConnectionSaysSo() {
        signIn();
        Activity checkout = pulsaCheckout();
        // Stopping the backend only after the form is open means that only the pay request fails.
        backend.stop();
        checkout.findViewById(R.id.btn_pay).performClick();
        waitUntil(() -> NETWORK.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // The wait opened for the request must be closed again once the failure is reported.
        assertTrue(noProgressShowing());
        assertNull(shadowOf(checkout).getNextStartedActivity());
    }
}
