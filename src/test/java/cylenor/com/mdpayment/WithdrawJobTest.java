package cylenor.com.mdpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.transaction.WithdrawFragment;
import cylenor.com.mdpayment.activity.DataDownline;
import cylenor.com.mdpayment.activity.FormTransferDeposit;
import cylenor.com.pulsajepara.R;

/** Withdraw: FormTransferDeposit's "Tarik" page (WithdrawFragment) takes balance back from a downline. */
public class WithdrawJobTest extends BalanceJobBase {

    private ActivityController<FormTransferDeposit> form;

    /** The "Tarik" tab of FormTransferDeposit for a signed-in agen01 whose balance the home screen has loaded. */
    private View tarik() {
        signIn();
        assertEquals(500000, balance());
        form = Robolectric.buildActivity(FormTransferDeposit.class).setup();
        ((TabLayout) form.get().findViewById(R.id.ApkProtector_dup_0x7f0903f9)).getTabAt(1).select();
        return page(form.get(), WithdrawFragment.class);
    }

    /** Types the amount and the reason (kept after a pause) and taps the submit button. */
    private static void submit(View tarik, String amount, String reason) {
        ((TextView) tarik.findViewById(R.id.form_saldo)).setText(amount);
        ((TextView) tarik.findViewById(R.id.keterangan)).setText(reason);
        idleFor(1100);
        tarik.findViewById(R.id.tombol_submit).performClick();
    }

    @Test
    public void withdrawFromADownlinePickedInDataDownline() {
        View tarik = tarik();
        tarik.findViewById(R.id.eximg001).performClick();
        tarik.findViewById(R.id.datadownline).performClick();
        Intent pick = shadowOf(form.get()).getNextStartedActivity();
        assertEquals(DataDownline.class.getName(), pick.getComponent().getClassName());

        // DataDownline lists agen01's downlines; a tap hands back the number and category.
        Activity data = Robolectric.buildActivity(DataDownline.class, pick).setup().get();
        RecyclerView rows = data.findViewById(R.id.grid_layout);
        waitUntil(() -> rows.getChildCount() == 2);
        assertTrue(texts(rows).contains("081298765432\nSaldo Rp 50.000\n"));
        rows.getChildAt(0).performClick();
        assertTrue(data.isFinishing());
        assertEquals(99, shadowOf(data).getResultCode());
        Intent picked = shadowOf(data).getResultIntent();
        assertEquals("081298765432", picked.getStringExtra("NOMOR"));
        assertEquals("downline", picked.getStringExtra("KATEGORI"));
        shadowOf(form.get()).receiveResult(pick, 99, picked);

        assertEquals("081298765432", ((TextView) tarik.findViewById(R.id.input_phone)).getText().toString());
        idleFor(1100);
        waitUntil(() -> "Siti Aminah".equals(((TextView) tarik.findViewById(R.id.saldo)).getText().toString()));
        submit(tarik, "20000", "Salah kirim");
        waitUntil(() -> dialogTexts().startsWith("Tarik Saldo Berhasil\n"));
        assertTrue(dialogTexts().contains("Tarik saldo Rp 20.000 dari Siti Aminah berhasil. Saldo Anda Rp 520.000."));
        assertEquals("520.000", ((TextView) page(form.get(), WithdrawFragment.class).findViewById(R.id.saldoResult)).getText().toString());
        assertEquals(520000, balance());
        assertEquals(50000 - 20000, balanceOf(DL01));
    }

    @Test
    public void fieldChecksAndRefusals() {
        View tarik = tarik();
        submit(tarik, "", "");
        assertEquals("Isi nomor tujuan tarik saldo.", ShadowToast.getTextOfLatestToast());
        ((TextView) tarik.findViewById(R.id.input_phone)).setText("085712345678");
        submit(tarik, "", "");
        assertEquals("Tentukan jumlah tarik saldo.", ShadowToast.getTextOfLatestToast());
        submit(tarik, "5000", "");
        assertEquals("Tambahkan alasan tarik saldo.", ShadowToast.getTextOfLatestToast());

        // The stub refuses more than the downline has, and a number that is no downline of agen01.
        submit(tarik, "5000", "Koreksi");
        waitUntil(() -> dialogTexts().startsWith("INFO\n"));
        assertTrue(dialogTexts().contains("Saldo downline tidak mencukupi. Saldo Rp 1.000."));
        ((TextView) tarik.findViewById(R.id.input_phone)).setText("087700001111");
        submit(tarik, "5000", "Koreksi");
        waitUntil(() -> dialogTexts().contains("Nomor 087700001111 bukan downline Anda."));
        assertEquals(500000, balance());
    }

    @Test
    public void contactsButtonOpensThePickerOnceAccessIsGranted() {
        View tarik = tarik();
        tarik.findViewById(R.id.eximg001).performClick();
        // a contact whose number has a single digit is taken as it is
        assertEquals("1", pickContactAfterGrant(form.get(), tarik, R.id.buttonKontak, R.id.input_phone));
    }

    @Test
    public void submitRightAfterTypingSendsTheFieldsShownAndAFailedPostSaysSo() {
        View tarik = tarik();
        ((TextView) tarik.findViewById(R.id.input_phone)).setText("081298765432");
        ((TextView) tarik.findViewById(R.id.form_saldo)).setText("20000");
        ((TextView) tarik.findViewById(R.id.keterangan)).setText("Salah kirim");
        tarik.findViewById(R.id.tombol_submit).performClick();
        waitUntil(() -> dialogTexts().startsWith("Tarik Saldo Berhasil\n"));
        assertTrue(dialogTexts().contains("Tarik saldo Rp 20.000 dari Siti Aminah berhasil."));

        backend.stop();
        View again = page(form.get(), WithdrawFragment.class);
        ((TextView) again.findViewById(R.id.form_saldo)).setText("1000");
        again.findViewById(R.id.tombol_submit).performClick();
        waitUntil(() -> NETWORK.equals(ShadowToast.getTextOfLatestToast()));
    }
}
