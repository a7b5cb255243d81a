/*
 * Checks DataLaporan's report against orders placed straight on the stub, then narrows the date
 * range with the date pickers and waits for each recomputed report. It also walks the bonus
 * exchange dialog three times (refuse, exchange, exchange with nothing left) and the offline case.
 * report joins the ten figures in FIELDS order with "|", so one string comparison checks all of
 * them.
 */
package cylenor.com.mdpayment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import cylenor.com.mdpayment.activity.DataLaporan;
import cylenor.com.pulsajepara.R;

/** Report: DataLaporan (TransactionReportTask) between two dates, and its bonus exchange. */
public class ReportJobTest extends BalanceJobBase {

    /**
     * The order must match the one documented on report, since the expected strings depend on it.
     */
    private static final int[] FIELDS = {R.id.tv_report_amount, R.id.tv_report_tarik_tunai, R.id.tv_report_transfer,
            R.id.tv_report_beli_bonus, R.id.tv_report_komisi, R.id.tv_report_trx_count, R.id.tv_report_laba_kotor,
            R.id.tv_report_saldo_nik, R.id.tv_report_saldo_bunga, R.id.tv_report_total};

    /** Pending | failed | all | successful | pulsa sales | debt | points | bonus earned in the range | bonus | balance. */
    private static String report(Activity screen) {
        StringBuilder s = new StringBuilder();
        for (int id : FIELDS) {
            // A separator goes before every value but the first, so ten figures give nine bars.
            s.append(s.length() == 0 ? "" : "|").append(((TextView) screen.findViewById(id)).getText());
        }
        return s.toString();
    }

    /** DataLaporan as the home menu opens it, for a signed-in agen01, once its first report has come. */
    private ActivityController<DataLaporan> open() {
        signIn();
        ActivityController<DataLaporan> screen = Robolectric.buildActivity(DataLaporan.class).setup();
        // A trailing "-" is the last figure before any report has arrived, so the screen is
        // returned only after the first answer.
        waitUntil(() -> !report(screen.get()).endsWith("|-"));
        return screen;
    }

    @Test
    public void countsAndSumsTheOrdersBetweenTheDates() throws Exception {
        // Three orders go to the stub before the screen opens: two by AGEN01 (a pulsa purchase and
        // a deposit) and one pulsa purchase by DL01.
        place(AGEN01, "api/ors_checkout.php", "idJenisProduk", "1", "nomorTujuan", "081211113333", "idPricePulsa", "102",
                "jenisPembayaran", "Wallet");
        place(AGEN01, "api/topup.php", "jumlahDeposit", "50000", "jenisPembayaran", "Bank BNI");
        place(DL01, "api/ors_checkout.php", "idJenisProduk", "1", "nomorTujuan", "081211114444", "idPricePulsa", "101",
                "jenisPembayaran", "Wallet");
        Activity screen = open().get();
        // The sales figure "Rp 10.700" is the price of price id 102, the same price the pulsa form
        // test taps.
        assertEquals("1|0|2|1|Rp 10.700|Rp 0|120|Rp 200|Rp 15.200|Rp 489.300", report(screen));

        // Moving the start date earlier brings in one more successful sale: counts go from 1 to 2,
        // and sales from 10.700 to 16.500, which is 10.700 plus the stub's 5.800 price.
        pickDate(screen, screen.findViewById(R.id.layout_start_date), LocalDate.of(2024, 5, 1));
        // The report reloads asynchronously, so the test waits on the counts before comparing the
        // whole row.
        waitUntil(() -> report(screen).startsWith("2|0|4|2|"));
        assertEquals("2|0|4|2|Rp 16.500|Rp 0|120|Rp 200|Rp 15.200|Rp 489.300", report(screen));
        // Moving the end date back leaves one sale of 5.800, with nothing pending and no bonus
        // earned in the range.
        pickDate(screen, screen.findViewById(R.id.layout_end_date), LocalDate.of(2024, 5, 3));
        waitUntil(() -> report(screen).startsWith("0|0|1|1|"));
        assertEquals("0|0|1|1|Rp 5.800|Rp 0|120|Rp 0|Rp 15.200|Rp 489.300", report(screen));
    }

    @Test
    public void bonusExchange() {
        ActivityController<DataLaporan> screen = open();
        screen.get().findViewById(R.id.tv_label_jumlah_saldo_bunga).performClick();
        // The dialog's title, amount and both options, each followed by a newline.
        assertEquals("Tukar Bonus\nRp 15.000\nYa, tukar bonus\nTidak\n", dialogTexts());
        // This option only toasts; the later balance of 515.000 shows nothing was exchanged here.
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutDeleteAccount).performClick();
        assertEquals("Coming Soon...", ShadowToast.getTextOfLatestToast());

        screen.get().findViewById(R.id.tv_label_jumlah_saldo_bunga).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutUnlockProtected).performClick();
        assertEquals("Proses tukar bonus", ShadowToast.getTextOfLatestToast());
        // The screen is rebuilt (its report loads again) under the alert.
        waitUntil(() -> allDialogTexts().contains(
                "Tukar Bonus Berhasil\nBonus Rp 15.000 berhasil di tukar menjadi saldo. Saldo Anda Rp 515.000.\nOK\n"));
        // The exchange also posts a notification, with id 0, carrying this title.
        assertEquals("Info Tukar Bonus", shadowOf(shadowOf((NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE)).getNotification(0)).getContentTitle().toString());
        // The rebuilt screen reports the bonus moved into the balance.
        waitUntil(() -> report(screen.get()).endsWith("|Rp 0|Rp 0|Rp 515.000"));
        // The stub's own balance must agree with the screen: the 15.000 bonus has been added.
        assertEquals(515000, balance());

        screen.get().findViewById(R.id.tv_label_jumlah_saldo_bunga).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutUnlockProtected).performClick();
        // With the bonus now at zero, a third attempt only gets an info dialog.
        waitUntil(() -> dialogTexts().equals("INFO\nBonus Anda masih kosong.\nOK\n"));
    }

    /** With the server out of reach the wait closes and the network message shows. */
    @Test
    public void reportWithoutConnectionSaysSo() {
        signIn();
        // The backend is stopped before the screen is built, so its very first report load fails.
        backend.stop();
        Robolectric.buildActivity(DataLaporan.class).setup();
        waitUntil(() -> NETWORK.equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog must not be left open after the failure.
        org.junit.Assert.assertTrue(noProgressShowing());
    }
}
