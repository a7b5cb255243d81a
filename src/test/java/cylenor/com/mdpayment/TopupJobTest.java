/*
 * Drives a deposit top-up from TopupDeposit into Detail and then Pembayaran, and checks the
 * refused cases: no bank chosen, an amount under the minimum, a bank that is offline, and no
 * connection. sendDeposit is static so other tests can reuse it. The happy path follows each
 * started intent and waits on the text each screen shows.
 */
package cylenor.com.mdpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cylenor.com.mdpayment.activity.Detail;
import cylenor.com.mdpayment.activity.Pembayaran;
import cylenor.com.mdpayment.activity.TopupDeposit;
import cylenor.com.pulsajepara.R;

/** Top-up deposit: TopupDeposit's amount and bank make a deposit order (TopupTask) that Detail and Pembayaran show. */
public class TopupJobTest extends OrderJobBase {

    /** TopupDeposit with the bank (a radio id, 0 for none) and amount chosen, sent with the toolbar's "Kirim". */
    static Activity sendDeposit(int bank, String amount) {
        // The amount must be typed before the toolbar action is clicked. The short idle between
        // them lets pending work on the screen run first.
        Activity topup = Robolectric.buildActivity(TopupDeposit.class).setup().get();
        // A bank of 0 clicks no radio, so the deposit is sent with no bank chosen.
        if (bank != 0) {
            topup.findViewById(bank).performClick();
        }
        ((EditText) topup.findViewById(R.id.amountField)).setText(amount);
        idleFor(100);
        shadowOf(topup).clickMenuItem(R.id.action_done);
        return topup;
    }

    @Test
    public void depositOrderOpensInDetailAndPembayaran() {
        signIn();
        // The intent that TopupDeposit starts after a successful send is replayed to build Detail.
        Activity detail = Robolectric.buildActivity(Detail.class, nextStarted(sendDeposit(R.id.bca, "100000"))).setup().get();
        waitUntil(() -> texts(detail).contains("Deposit Saldo"));

        // The pay action on Detail must start Pembayaran, which shows the order once it has
        // loaded.
        shadowOf(detail).clickMenuItem(R.id.action_pay);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(Pembayaran.class.getName(), next.getComponent().getClassName());
        Activity pay = Robolectric.buildActivity(Pembayaran.class, next).setup().get();
        waitUntil(() -> texts(pay).contains("Pending"));
        // The stub's first new order is 1003; its unique code 100 + 1003 % 900 is added to the amount.
        String shown = texts(pay);
        // As a worked figure, 1003 % 900 = 103 and 100 + 103 = 203, so the transfer total is
        // 100000 + 203 = Rp 100,203.
        assertTrue(shown, shown.contains("No. Order\n1003\n") && shown.contains("Nomor rekening\n1234567890\n")
                && shown.contains("PT Pulsa Jepara\nTotal transfer\nRp 100,203\n"));
    }

    @Test
    public void depositsTheStubRefuses() {
        signIn();
        balance();
        // The minimum is stated on the screen itself before any deposit is tried.
        assertTrue(texts(Robolectric.buildActivity(TopupDeposit.class).setup().get()).contains("Minimal deposit Rp 10.000\n"));
        Activity wallet = sendDeposit(0, "100000");
        // With no bank, a toast asks for one.
        waitUntil(() -> "Deposit di bayar dengan transfer, silakan pilih bank.".equals(ShadowToast.getTextOfLatestToast()));

        Activity small = sendDeposit(R.id.bca, "5000");
        // 5000 is under the 10,000 minimum.
        waitUntil(() -> "Minimal deposit Rp 10.000.".equals(ShadowToast.getTextOfLatestToast()));

        Activity offline = sendDeposit(R.id.bri, "50000");
        // The whole dialog text is compared, with title, message and button each followed by a
        // newline.
        waitUntil(() -> dialogTexts().equals("WARNING!\nPembayaran melalui Bank BRI sedang offline, silakan pilih metode lain.\nOK\n"));
        // None of the three refused deposits opened another screen.
        for (Activity topup : new Activity[] {wallet, small, offline}) {
            assertNull(shadowOf(topup).getNextStartedActivity());
        }
    }

    /** With the server out of reach the wait closes and the network message shows. */
    @Test
    public void depositWithoutConnectionSaysSo() {
        signIn();
        // The backend is stopped only after signIn, so the sign-in still succeeds and only the
        // deposit request fails.
        backend.stop();
        Activity topup = sendDeposit(R.id.bca, "100000");
        waitUntil(() -> NETWORK.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(noProgressShowing());
        assertNull(shadowOf(topup).getNextStartedActivity());
    }
}
