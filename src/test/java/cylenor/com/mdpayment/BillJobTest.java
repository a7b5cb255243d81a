/*
 * Robolectric tests of bill and token purchases against the stub backend. The first test fills the
 * bill form's customer number through inquire and checks the shown bill, the copied text, the
 * hand-over to Checkout and the balance after payment. It then checks the paid warning on a second
 * lookup. Other tests cover an empty or unknown number, the name check in a token checkout, and a
 * server that cannot be reached.
 */
package cylenor.com.mdpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cylenor.com.mdpayment.activity.Checkout;
import cylenor.com.mdpayment.activity.Detail;
import cylenor.com.mdpayment.activity.FormBeliTokenPln;
import cylenor.com.mdpayment.activity.FormTagihanPln;
import cylenor.com.mdpayment.activity.Lainnya;
import cylenor.com.pulsajepara.R;

/** Bills: FormTagihanPln's inquiry (InquiryTask) shows the bill and name, Checkout pays it. */
public class BillJobTest extends OrderJobBase {

    /** Types the customer number, lets its watcher settle, taps "Cek Tagihan" and waits for the answer. */
    static void inquire(Activity form, String customer) {
        ((EditText) form.findViewById(R.id.ApkProtector_dup_0x7f090475)).setText(customer);
        // Waits a second so the field's watcher has settled before the lookup button is tapped.
        idleFor(1000);
        form.findViewById(R.id.ApkProtector_dup_0x7f0900c8).performClick();
        // The lookup counts as finished once this view turns GONE, whether the answer was a bill,
        // a warning or a failure.
        waitUntil(() -> form.findViewById(R.id.ApkProtector_dup_0x7f090251).getVisibility() == View.GONE);
    }

    @Test
    public void billIsLookedUpShownAndPaidThroughCheckout() {
        FormTagihanPln form = openPlnBill();
        // texts(form) is passed as the message, so a failure shows the whole screen text.
        assertTrue(texts(form), texts(form).contains("Bayar Tagihan Listrik\n") && texts(form).contains("PLN PASCABAYAR\n"));
        // no bill to pay before a lookup
        assertEquals(View.GONE, form.findViewById(R.id.ApkProtector_dup_0x7f090247).getVisibility());

        // The stub knows this number as a customer with an unpaid bill of Rp 125.000 plus Rp 2.500
        // admin.
        inquire(form, "532100000001");
        assertEquals(View.VISIBLE, form.findViewById(R.id.ApkProtector_dup_0x7f090247).getVisibility());
        assertTrue(texts(form), texts(form).contains("ID Pelanggan : 532100000001\nNama : Ahmad Fauzi\nTagihan : Rp 125.000\n"
                + "Admin : Rp 2.500\nTotal : Rp 127.500"));
        // The toast plus a clipboard ending in the total show that the whole bill text was copied.
        form.findViewById(R.id.ApkProtector_dup_0x7f09014c).performClick();
        assertEquals("Data berhasil di copy.", ShadowToast.getTextOfLatestToast());
        assertTrue(((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText()
                .toString().endsWith("Total : Rp 127.500"));

        form.findViewById(R.id.ApkProtector_dup_0x7f0900c5).performClick();
        // Checkout is built from the intent the form started, so it gets exactly the extras the
        // form passed.
        Activity checkout = Robolectric.buildActivity(Checkout.class, shadowOf(form).getNextStartedActivity()).setup().get();
        assertTrue(texts(checkout), texts(checkout).contains("Rp 127.500") && texts(checkout).contains("Ahmad Fauzi"));
        checkout.findViewById(R.id.btn_pay).performClick();
        assertEquals(Detail.class.getName(), nextStarted(checkout).getComponent().getClassName());
        // The admin fee is charged too: 500000 - (125000 + 2500) = 372500.
        assertEquals(500000 - 127500, balance());

        // The same number looked up after payment gives the paid warning, and the bill view is
        // hidden again.
        inquire(form, "532100000001");
        assertEquals("WARNING!\nTagihan 532100000001 sudah lunas.\nOK\n", dialogTexts());
        assertEquals(View.GONE, form.findViewById(R.id.ApkProtector_dup_0x7f090247).getVisibility());
    }

    @Test
    public void emptyOrUnknownNumberShowsNoBill() {
        FormTagihanPln form = openPlnBill();
        // With no number entered, the lookup only shows a toast.
        form.findViewById(R.id.ApkProtector_dup_0x7f0900c8).performClick();
        assertEquals("Isi ID atau nomor Rekening", ShadowToast.getTextOfLatestToast());

        // The stub knows no customer with this number.
        inquire(form, "999999");
        assertEquals("WARNING!\nID pelanggan tidak di temukan.\nOK\n", dialogTexts());
        assertEquals(View.GONE, form.findViewById(R.id.ApkProtector_dup_0x7f090258).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.ApkProtector_dup_0x7f090247).getVisibility());
    }

    /** Checkout of a PLN token (type 2) checks the customer's name (CustomerNameCheckTask) and shows it with the number. */
    @Test
    public void tokenCustomerNameIsCheckedInCheckout() {
        signIn();
        Activity menu = Robolectric.buildActivity(Lainnya.class).setup().get();
        menu.findViewById(R.id.ApkProtector_dup_0x7f09044f).performClick();
        Intent form = shadowOf(menu).getNextStartedActivity();
        Activity checkout = PurchaseJobBase.checkout(Robolectric.buildActivity(FormBeliTokenPln.class, form).setup().get(), "532100000001", "Rp 20.500");
        // The name check's toast shows the name in capitals, while the description field shows it
        // as the stub stores it.
        waitUntil(() -> "AHMAD FAUZI".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Ahmad Fauzi", ((TextView) checkout.findViewById(R.id.tv_description)).getText().toString());
        assertEquals("532100000001", ((TextView) checkout.findViewById(R.id.tv_merchant)).getText().toString());

        // The same form intent is reused for a second form with a number the stub does not know.
        checkout = PurchaseJobBase.checkout(Robolectric.buildActivity(FormBeliTokenPln.class, form).setup().get(), "999999", "Rp 20.500");
        waitUntil(() -> "Nama pelanggan tidak di temukan!!".equals(ShadowToast.getTextOfLatestToast()));
        // When no name is found, the number is still shown.
        assertEquals("999999", ((TextView) checkout.findViewById(R.id.tv_merchant)).getText().toString());
    }

    /** With the server out of reach the lookup stops its progress and shows the network message. */
    @Test
    public void lookupWithoutConnectionSaysSo() {
        FormTagihanPln form = openPlnBill();
        // With the stub stopped, every request fails to connect.
        backend.stop();
        inquire(form, "532100000001");
        assertEquals(NETWORK, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, form.findViewById(R.id.ApkProtector_dup_0x7f090247).getVisibility());
    }
}
