/*
 * Checks the home screen of MainActivity against the backend. It covers the balance, points, info
 * text, news and promo lists it loads, and a balance refresh after a sale made directly through
 * ask. It also covers a news tap that opens WebNews, logout when the session key is unknown or the
 * member is inactive, and every menu button of the home and Lainnya screens. The logout tests
 * write other credentials into PrefsHelper after signIn, so that startMain opens with them. The
 * menu tests walk flat tables of id, class and category through assertOpens.
 */
package cylenor.com.mdpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.util.AppConfig;
import app.util.PrefsHelper;
import cylenor.com.mdpayment.activity.*;
import cylenor.com.mdpayment.utils.PembukaAwal;
import cylenor.com.pulsajepara.R;

public class HomeJobTest extends MemberJobBase {

    /**
     * Sends a down and an up at one point and one time. The list then resolves the child under
     * those coordinates itself, instead of the test picking a view to click.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void homeShowsBalancePointsInfoNewsAndPromosFromTheStub() {
        MainActivity main = main();
        View home = main.findViewById(R.id.ApkProtector_dup_0x7f0903f4);
        RecyclerView news = home.findViewById(R.id.ApkProtector_dup_0x7f090371);
        // The balance and both news rows are awaited together, since each comes from a reply.
        waitUntil(() -> texts(home).contains("500.000") && news.getChildCount() == 2);
        String shown = texts(home);
        assertTrue(shown, shown.contains("Saldo (Rp)\n500.000\nPoin\n120\n"));
        assertTrue(shown, shown.contains("Promo pulsa murah setiap hari!"));
        assertTrue(shown, shown.contains("Promo Pulsa\nHarga pulsa turun minggu ini.\nJadwal Gangguan\nPemeliharaan sistem PLN."));
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.ApkProtector_dup_0x7f090370)).getAdapter().getItemCount());

        // a sale made elsewhere: a tap on the balance card asks the stub again
        ask("api/ors_checkout.php", "session_key", "sk-agen01", "idJenisProduk", "1", "idPricePulsa", "101",
                "nomorTujuan", "081211112222", "jenisPembayaran", "Wallet");
        // The sale made through ask takes 5800 off 500000 on the server only. Clicking this card
        // must fetch the new 494.200.
        home.findViewById(R.id.ApkProtector_dup_0x7f090374).performClick();
        waitUntil(() -> texts(home).contains("Saldo (Rp)\n494.200\n"));

        View first = news.getChildAt(0);
        // Two pixels inside the first child's top-left corner, so the touch falls on that row.
        tap(news, first.getLeft() + 2, first.getTop() + 2);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebNews.class.getName(), page.getComponent().getClassName());
        assertEquals("1", page.getStringExtra("id"));
        assertEquals("Promo Pulsa", page.getStringExtra("title"));
        // The toast shows the page link built from PrefsHelper.getVpnUrl and the news id 1.
        assertEquals("Link:" + PrefsHelper.getVpnUrl(context) + "news-cms/single.php?id=1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSessionKeyTheStubDoesNotKnowLogsTheMemberOut() {
        signIn();
        // Replacing the key after signIn means MainActivity starts with a key the backend rejects.
        PrefsHelper.setSessionKey(context, "sk-lama");
        MainActivity main = startMain().get();
        waitUntil(() -> allDialogTexts().contains("Session expired, aplikasi Anda di gunakan oleh perangkat yang berbeda."));
        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals(PembukaAwal.class.getName(), splash.getComponent().getClassName());
        // The splash starts with FLAG_ACTIVITY_CLEAR_TASK, and the stored login mark is no longer
        // "masuk".
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNotEquals("masuk", PrefsHelper.getSessionLogin(context));
    }

    @Test
    public void anInactiveMemberIsLoggedOutTheSameWay() {
        signIn();
        // Switches to the credentials of AG004, whom the backend reports as inactive.
        PrefsHelper.setLoginUsername(context, "lama01");
        PrefsHelper.setLoginPassword(context, "rahasia4");
        PrefsHelper.setIdAgen(context, "AG004");
        PrefsHelper.setSessionKey(context, "sk-lama01");
        MainActivity main = startMain().get();
        waitUntil(() -> allDialogTexts().contains("Status member Anda NONAKTIF!."));
        assertEquals(PembukaAwal.class.getName(), next(main));
        assertNotEquals("masuk", PrefsHelper.getSessionLogin(context));
    }

    private void assertOpens(Activity host, int button, Class<?> form, String type) {
        // Resetting the category to "-" first means a button that sets none leaves "-". A value
        // left by the previous button cannot pass for it.
        AppConfig.getInstance(context).setProductCategory("-");
        host.findViewById(button).performClick();
        assertEquals(form.getName(), next(host));
        // The form's simple name is the assertion message, so a failure names the button's form.
        assertEquals(form.getSimpleName(), type, AppConfig.getInstance(context).getProductCategory());
    }

    @Test
    public void eachHomeMenuButtonOpensItsFormWithItsProductType() {
        MainActivity main = main();
        Object[] menu = {
                R.id.ApkProtector_dup_0x7f0901e2, MainHistory.class, "-", R.id.ApkProtector_dup_0x7f090189, ListDownline.class, "-",
                R.id.ApkProtector_dup_0x7f09023e, DataLaporan.class, "-", R.id.ApkProtector_dup_0x7f0902fe, NomorFavorit.class, "-",
                R.id.ApkProtector_dup_0x7f090458, FormTransferDeposit.class, "-", R.id.ApkProtector_dup_0x7f0900d3, TopupDeposit.class, "-",
                R.id.ApkProtector_dup_0x7f0901d1, FormBeliSaldoGrab.class, "grab", R.id.ApkProtector_dup_0x7f0901d0, FormBeliSaldoGoPay.class, "gopay",
                R.id.ApkProtector_dup_0x7f09032a, FormBeliOvo.class, "ovo", R.id.ApkProtector_dup_0x7f0904ad, FormBeliVoucher.class, "voucher",
                R.id.ApkProtector_dup_0x7f0901a2, FormBeliSaldoEtoll.class, "etoll", R.id.ApkProtector_dup_0x7f090461, FormTransferAntarBank.class, "trfbank",
                R.id.ApkProtector_dup_0x7f090366, FormBeliPulsa.class, "pulsa", R.id.ApkProtector_dup_0x7f09032d, FormBeliPaketData.class, "paket_data",
                R.id.ApkProtector_dup_0x7f0904ae, FormBeliVoucherGame.class, "voucher_game", R.id.ApkProtector_dup_0x7f09044f, FormBeliTokenPln.class, "token_pln",
                R.id.ApkProtector_dup_0x7f09031f, FormBeliPaketDataOmni.class, "paket_data",
                R.id.ApkProtector_dup_0x7f09010f, FormBeliPulsaInternational.class, "china", R.id.ApkProtector_dup_0x7f090295, FormBeliPulsaInternational.class, "malaysia",
                R.id.ApkProtector_dup_0x7f09033f, FormBeliPulsaInternational.class, "philippines", R.id.ApkProtector_dup_0x7f0903c4, FormBeliPulsaInternational.class, "singapore",
                R.id.ApkProtector_dup_0x7f090447, FormBeliPulsaInternational.class, "thailand",
                R.id.ApkProtector_dup_0x7f09040b, FormTagihanPln.class, "telepon", R.id.ApkProtector_dup_0x7f090111, FormTagihanPln.class, "finance",
                R.id.ApkProtector_dup_0x7f0900b6, FormTagihanPln.class, "bpjs", R.id.ApkProtector_dup_0x7f090464, FormTagihanPln.class, "tv",
                R.id.ApkProtector_dup_0x7f09033a, FormTagihanPln.class, "pdam", R.id.ApkProtector_dup_0x7f09023d, Lainnya.class, "-"};
        // Each entry is an id, an activity class and the expected category; the step of 3 depends
        // on that layout.
        for (int i = 0; i < menu.length; i += 3) {
            assertOpens(main, (Integer) menu[i], (Class<?>) menu[i + 1], (String) menu[i + 2]);
        }
        // After the loop the bill title belongs to the last bill button clicked, the pdam one.
        assertEquals("Bayar PDAM", AppConfig.getInstance(context).getBillTitle());
    }

    @Test
    public void eachButtonOfTheOtherMenuOpensItsFormWithItsProductType() {
        MainActivity main = main();
        // This home button opens Lainnya, and the captured intent is used to build that screen.
        main.findViewById(R.id.ApkProtector_dup_0x7f09023d).performClick();
        Activity more = Robolectric.buildActivity(Lainnya.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Ids are looked up in the Lainnya layout, so one id can lead to a different form than on
        // home. The id that opened Lainnya opens FormTransferAntarBank here.
        Object[] menu = {
                R.id.ApkProtector_dup_0x7f0901d1, FormBeliSaldoGrab.class, "grab", R.id.ApkProtector_dup_0x7f09032a, FormBeliOvo.class, "ovo",
                R.id.ApkProtector_dup_0x7f0901d0, FormBeliSaldoGoPay.class, "gopay", R.id.ApkProtector_dup_0x7f0904ad, FormBeliVoucher.class, "voucher",
                R.id.ApkProtector_dup_0x7f0901a2, FormBeliSaldoEtoll.class, "etoll", R.id.ApkProtector_dup_0x7f09017d, FormDigiposOutlet.class, "digipos",
                R.id.ApkProtector_dup_0x7f09023d, FormTransferAntarBank.class, "trfbank", R.id.ApkProtector_dup_0x7f0901bd, FormBeliPaketData.class, "flash_sale",
                R.id.ApkProtector_dup_0x7f090366, FormBeliPulsa.class, "pulsa", R.id.ApkProtector_dup_0x7f09032d, FormBeliPaketData.class, "paket_data",
                R.id.ApkProtector_dup_0x7f0904ae, FormBeliVoucherGame.class, "voucher_game", R.id.ApkProtector_dup_0x7f09044f, FormBeliTokenPln.class, "token_pln",
                R.id.ApkProtector_dup_0x7f090407, FormTagihanPln.class, "pln", R.id.ApkProtector_dup_0x7f09040b, FormTagihanPln.class, "telepon",
                R.id.ApkProtector_dup_0x7f090111, FormTagihanPln.class, "finance", R.id.ApkProtector_dup_0x7f0900b6, FormTagihanPln.class, "bpjs",
                R.id.ApkProtector_dup_0x7f090464, FormTagihanPln.class, "tv", R.id.ApkProtector_dup_0x7f09033a, FormTagihanPln.class, "pdam",
                R.id.ApkProtector_dup_0x7f090339, FormTagihanPln.class, "pbb", R.id.ApkProtector_dup_0x7f09007b, FormTagihanPln.class, "asuransi",
                R.id.ApkProtector_dup_0x7f09033e, FormTagihanPln.class, "pgn",
                R.id.ApkProtector_dup_0x7f09010f, FormBeliPulsaInternational.class, "china", R.id.ApkProtector_dup_0x7f090295, FormBeliPulsaInternational.class, "malaysia",
                R.id.ApkProtector_dup_0x7f09033f, FormBeliPulsaInternational.class, "philippines", R.id.ApkProtector_dup_0x7f0903c4, FormBeliPulsaInternational.class, "singapore",
                R.id.ApkProtector_dup_0x7f090447, FormBeliPulsaInternational.class, "thailand", R.id.ApkProtector_dup_0x7f090498, FormBeliPulsaInternational.class, "aktivasi",
                R.id.ApkProtector_dup_0x7f09049d, FormBeliPulsaInternational.class, "vgame", R.id.ApkProtector_dup_0x7f09049e, FormBeliPulsaInternational.class, "vhiburan",
                R.id.ApkProtector_dup_0x7f0904af, FormBeliPulsaInternational.class, "vtv", R.id.ApkProtector_dup_0x7f090499, FormBeliPulsaInternational.class, "vbelanja"};
        for (int i = 0; i < menu.length; i += 3) {
            assertOpens(more, (Integer) menu[i], (Class<?>) menu[i + 1], (String) menu[i + 2]);
        }
        // The pgn button is the last bill button in this table, so its title is the one that
        // remains.
        assertEquals("Bayar PGN", AppConfig.getInstance(context).getBillTitle());
    }
}
