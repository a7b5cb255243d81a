/*
 * Moves balance from the signed-in agen01 to another member through FormTransferDeposit's "Kirim"
 * page, and reads the result on its "History" page. Each test opens the form with a known balance
 * of 500000. It then types into the fields, taps "Kirim", and waits for a dialog, a toast or a
 * view state. Checks follow on the balances of both sides, the notification, the date-range
 * filter, Up navigation, network failure and the contacts picker.
 */
package cylenor.com.mdpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import app.transaction.TransferFragment;
import app.transaction.TransferHistoryFragment;
import cylenor.com.mdpayment.activity.FormTransferDeposit;
import cylenor.com.pulsajepara.R;

/** Transfer of balance: FormTransferDeposit's "Kirim" page (TransferFragment) and its "History" page. */
public class TransferJobTest extends BalanceJobBase {

    /** FormTransferDeposit as the home menu opens it, for a signed-in agen01 whose balance the home screen has loaded. */
    private ActivityController<FormTransferDeposit> open() {
        // The 500000 starting balance is asserted, so the sums in the tests below have a known
        // base.
        signIn();
        assertEquals(500000, balance());
        return Robolectric.buildActivity(FormTransferDeposit.class).setup();
    }

    /** Types the number (its name is looked up after a pause) and the amount, and taps "Kirim". */
    static void send(View kirim, String number, String amount) {
        ((TextView) kirim.findViewById(R.id.et_phone_number)).setText(number);
        // The pause comes between the number and the amount, so the name lookup that the number
        // starts has run before Kirim is tapped. kirimRightAfterTyping... covers tapping without
        // it.
        idleFor(1100);
        ((TextView) kirim.findViewById(R.id.et_amount)).setText(amount);
        kirim.findViewById(R.id.button_confirm_transfer).performClick();
    }

    @Test
    public void transferMovesBalanceToAnotherMember() {
        ActivityController<FormTransferDeposit> form = open();
        View kirim = page(form.get(), TransferFragment.class);
        // The page shows the balance grouped with dots, for example 500.000.
        assertEquals("500.000", ((TextView) kirim.findViewById(R.id.moneyTextViewssssseee2)).getText().toString());
        // The QR image loads later, so the test waits for its drawable before sending.
        waitUntil(() -> ((ImageView) kirim.findViewById(R.id.img_qr)).getDrawable() != null);
        send(kirim, "081298765432", "25000");
        // The balance card becomes visible and shows the recipient's name in place of a balance
        // value.
        waitUntil(() -> kirim.findViewById(R.id.card_balance).getVisibility() == View.VISIBLE);
        assertEquals("Siti Aminah", ((TextView) kirim.findViewById(R.id.tx_balance_value)).getText().toString());
        // The amount field is reformatted with comma grouping (25000 becomes 25,000), while the
        // dialog uses dots.
        assertEquals("25,000", ((TextView) kirim.findViewById(R.id.et_amount)).getText().toString());
        waitUntil(() -> dialogTexts().startsWith("Transfer Berhasil\n"));
        // 500000 - 25000 = 475000, the remaining balance the dialog reports.
        assertTrue(dialogTexts().contains("Transfer saldo Rp 25.000 ke Siti Aminah berhasil. Sisa saldo Rp 475.000."));

        // The screen is rebuilt with the new balance; a notification tells of the transfer.
        View again = page(form.get(), TransferFragment.class);
        // The page view is looked up again because the old one was replaced when the screen
        // rebuilt.
        assertEquals("475.000", ((TextView) again.findViewById(R.id.moneyTextViewssssseee2)).getText().toString());
        // The transfer notification is the first one posted, at index 0.
        Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Info Transfer Saldo", shadowOf(n).getContentTitle().toString());
        assertEquals(475000, balance());
        // DL01 held 50000 before and receives the 25000 sent.
        assertEquals(50000 + 25000, balanceOf(DL01));
    }

    @Test
    public void emptyFieldsAndUnknownNumberAreRefused() {
        View kirim = page(open().get(), TransferFragment.class);
        // With both fields empty, the number is checked first.
        kirim.findViewById(R.id.button_confirm_transfer).performClick();
        assertEquals("Isi nomor tujuan transfer.", ShadowToast.getTextOfLatestToast());
        // Once a number is given, an empty amount is the next thing refused.
        send(kirim, "081298765432", "");
        assertEquals("Tentukan jumlah transfer.", ShadowToast.getTextOfLatestToast());

        // An unregistered number reaches the backend and is refused with an INFO dialog. The
        // balance card stays hidden and the balance is unchanged.
        send(kirim, "089900001111", "10000");
        waitUntil(() -> dialogTexts().startsWith("INFO\n"));
        assertTrue(dialogTexts().contains("Nomor tujuan 089900001111 tidak terdaftar."));
        assertEquals(View.GONE, kirim.findViewById(R.id.card_balance).getVisibility());
        assertEquals(500000, balance());
    }

    @Test
    public void historyListsTransfersWithinTheDateRange() {
        ActivityController<FormTransferDeposit> form = open();
        send(page(form.get(), TransferFragment.class), "081298765432", "25000");
        waitUntil(() -> dialogTexts().startsWith("Transfer Berhasil\n"));

        ((TabLayout) form.get().findViewById(R.id.ApkProtector_dup_0x7f0903f9)).getTabAt(2).select();
        waitUntil(() -> true);
        View history = page(form.get(), TransferHistoryFragment.class);
        RecyclerView list = history.findViewById(R.id.ApkProtector_dup_0x7f090268);
        // The list must hold exactly the one transfer just made before its texts are read.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 1);
        assertTrue(texts(list).contains("Transfer Saldo ke Siti Aminah\n"));
        assertTrue(texts(list).contains("Rp 25.000\n"));

        // Putting yesterday in the first date field still lists today's transfer (1 row). Putting
        // it in the second field then leaves none (0 rows), so the first field bounds the start of
        // the range and the second its end.
        LocalDate yesterday = LocalDate.now().minusDays(1);
        assertEquals(1, rows(list, () -> pickDate(form.get(), history.findViewById(R.id.ApkProtector_dup_0x7f090248), yesterday)));
        assertEquals(0, rows(list, () -> pickDate(form.get(), history.findViewById(R.id.ApkProtector_dup_0x7f090249), yesterday)));
    }

    /** Up from the transfer screen, opened without a return target, leads to the downline list. */
    @Test
    public void upNavigationOpensTheDownlineList() {
        ActivityController<FormTransferDeposit> form = open();
        // Up returns true and starts ListDownline, because the form was opened without a return
        // target.
        assertTrue(form.get().onSupportNavigateUp());
        assertEquals(cylenor.com.mdpayment.activity.ListDownline.class.getName(),
                shadowOf(form.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void kirimRightAfterTypingSendsTheNumberShownAndAFailedPostSaysSo() {
        ActivityController<FormTransferDeposit> form = open();
        View kirim = page(form.get(), TransferFragment.class);
        ((TextView) kirim.findViewById(R.id.et_phone_number)).setText("081298765432");
        ((TextView) kirim.findViewById(R.id.et_amount)).setText("25000");
        kirim.findViewById(R.id.button_confirm_transfer).performClick();
        waitUntil(() -> dialogTexts().startsWith("Transfer Berhasil\n"));
        assertEquals(475000, balance());

        // With the backend stopped, a second transfer of 1000 from the rebuilt page must fail with
        // the network toast.
        backend.stop();
        View again = page(form.get(), TransferFragment.class);
        ((TextView) again.findViewById(R.id.et_amount)).setText("1000");
        again.findViewById(R.id.button_confirm_transfer).performClick();
        waitUntil(() -> NETWORK.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void contactsButtonOpensThePickerOnceAccessIsGranted() {
        ActivityController<FormTransferDeposit> form = open();
        View kirim = page(form.get(), TransferFragment.class);
        // imageView8 is clicked first; pickContactAfterGrant then drives btnContact through the
        // permission grant and returns what lands in the number field.
        kirim.findViewById(R.id.imageView8).performClick();
        // a contact whose number has a single digit is taken as it is
        assertEquals("1", pickContactAfterGrant(form.get(), kirim, R.id.btnContact, R.id.et_phone_number));
    }
}
