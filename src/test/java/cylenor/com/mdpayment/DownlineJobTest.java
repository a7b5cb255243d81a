/*
 * Exercises the downline screens against the backend. It covers the list and its search, and a
 * row's bottom sheet with its detail, markup edit and transfer buttons. It also covers the add
 * form, the DataDownline screen, and what happens when the server is stopped or failing. Most
 * tests enter through downlines(), which signs in, keeps the ListDownline controller in screen and
 * waits for rows. sheet() then taps a row and one button of its sheet. Replies come back
 * asynchronously, so every check waits with waitUntil or idleFor instead of asserting straight
 * after a click.
 */
package cylenor.com.mdpayment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import android.view.MotionEvent;
import android.os.SystemClock;
import org.robolectric.shadows.ShadowToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.transaction.TransferFragment;
import cylenor.com.mdpayment.activity.DataDownline;
import cylenor.com.mdpayment.activity.FormTambahDownline;
import cylenor.com.mdpayment.activity.FormTransferDeposit;
import cylenor.com.mdpayment.activity.ListDownline;
import cylenor.com.pulsajepara.R;

/** Downline: ListDownline lists and searches agen01's downlines; a row's sheet opens its detail, its markup and a transfer. */
public class DownlineJobTest extends BalanceJobBase {

    /**
     * Set by downlines(). Later steps use it to reach the list again, read the intents it started,
     * and pause and resume it to force a reload.
     */
    private ActivityController<ListDownline> screen;

    /** ListDownline as the home menu opens it, with its downlines loaded. */
    private RecyclerView downlines() {
        signIn();
        screen = Robolectric.buildActivity(ListDownline.class).setup();
        RecyclerView rows = screen.get().findViewById(R.id.recyclerView2);
        // Waits for both the adapter and at least one laid-out row, because the list is filled
        // only after the server answers.
        waitUntil(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        return rows;
    }

    /** Taps a row and then the button of the sheet that it opens; returns the dialog that the button opens. */
    private static Dialog sheet(RecyclerView rows, int position, int button) {
        tap(rows, position);
        // At this point the latest dialog is the sheet opened by the tap. The button then opens
        // its own dialog, which becomes the latest one and is returned.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void listSearchAndDetail() {
        RecyclerView rows = downlines();
        assertEquals(2, rows.getAdapter().getItemCount());
        assertTrue(texts(rows), texts(rows).startsWith("Siti Aminah (Rp 50.000)\n081298765432\nJoko Susilo (Rp 1.000)\n"));
        // rows runs the action and its result is compared with the row count expected afterwards.
        // Typing "Joko" and idling 1200 ms leaves one of the two downlines.
        assertEquals(1, rows(rows, () -> {
            ((TextView) screen.get().findViewById(R.id.cari)).setText("Joko");
            idleFor(1200);
        }));
        // After the search, position 0 is the one remaining downline, whose id is dl02.
        Dialog detail = sheet(rows, 0, R.id.btn_detail2);
        assertEquals("dl02", text(detail, R.id.nomorhptujuan));
        // The date arrives with a later reply, so it is awaited before the other fields are read
        // together.
        waitUntil(() -> text(detail, R.id.saldomember).equals("2024-02-01"));
        assertEquals("Joko Susilo|Pati|Rp 1.000|Rp 100", String.join("|", text(detail, R.id.title),
                text(detail, R.id.etproviderdownline), text(detail, R.id.namabankmember), text(detail, R.id.namamember)));
    }

    @Test
    public void markupChangeIsRefused() {
        Dialog edit = sheet(downlines(), 0, R.id.btn_editmarkup);
        assertEquals("Edit Markup (AG002)", text(edit, R.id.ketmarkup));
        ((TextView) edit.findViewById(R.id.namamember)).setText("dua ratus");
        // Text that is not a number is refused with an error dialog before anything else is
        // checked.
        edit.findViewById(R.id.btnsimpan).performClick();
        waitUntil(() -> dialogTexts().equals("Jumlah markup salah.\nOk\n"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A right amount passes the stub's other checks and meets the licence, which nothing passes.
        ((TextView) edit.findViewById(R.id.namamember)).setText("300");
        edit.findViewById(R.id.btnsimpan).performClick();
        waitUntil(() -> dialogTexts().equals("Status lisensi Nonaktif!\nOk\n"));
        // After the licence refusal the edit dialog stays open. The detail reopened below shows
        // that the markup is still Rp 200.
        assertTrue(edit.isShowing());
        Dialog detail = sheet((RecyclerView) screen.get().findViewById(R.id.recyclerView2), 0, R.id.btn_detail2);
        waitUntil(() -> text(detail, R.id.namamember).equals("Rp 200"));
    }

    @Test
    public void addDownline() {
        downlines();
        // The add menu item only starts FormTambahDownline, so the test builds that activity
        // itself from the captured intent.
        shadowOf(screen.get()).clickMenuItem(R.id.action_add);
        Intent add = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(FormTambahDownline.class.getName(), add.getComponent().getClassName());
        Activity form = Robolectric.buildActivity(FormTambahDownline.class, add).setup().get();
        // Saving with every field empty is answered with an info dialog and registers nothing.
        shadowOf(form).clickMenuItem(R.id.action_save);
        waitUntil(() -> dialogTexts().startsWith("INFO\nNama dan nomor HP wajib diisi dengan benar."));

        // Values and view ids are paired by index, so the two arrays must keep the same length and
        // order.
        String[] fields = {"Rina Putri", "089611112222", "150", "Jepara"};
        int[] ids = {R.id.ApkProtector_dup_0x7f0902f6, R.id.ApkProtector_dup_0x7f090340, R.id.ApkProtector_dup_0x7f090297,
                R.id.ApkProtector_dup_0x7f090069};
        for (int i = 0; i < ids.length; i++) {
            ((TextView) form.findViewById(ids[i])).setText(fields[i]);
        }
        shadowOf(form).clickMenuItem(R.id.action_save);
        waitUntil(() -> dialogTexts().startsWith("Pendaftaran Berhasil\nDownline berhasil di tambahkan. Username: 089611112222,"));
        // A successful registration also posts a notification; the one with id 0 must carry this
        // title.
        assertEquals("Info Pendaftaran Downline", shadowOf(shadowOf((NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE)).getNotification(0)).getContentTitle().toString());

        // Back on the list, which reloads when it shows again.
        RecyclerView rows = screen.get().findViewById(R.id.recyclerView2);
        // Pausing and resuming the list makes it reload. Three rows means the new downline joined
        // the two existing ones, with a balance of Rp 0.
        assertEquals(3, rows(rows, () -> screen.pause().resume()));
        assertTrue(texts(rows).contains("Rina Putri (Rp 0)\n089611112222\n"));
    }

    @Test
    public void transferToTheDownlineFromItsSheet() {
        RecyclerView rows = downlines();
        tap(rows, 0);
        // The sheet's transfer button starts FormTransferDeposit with this downline's id already
        // filled in.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_keluar2).performClick();
        Intent next = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(FormTransferDeposit.class.getName(), next.getComponent().getClassName());
        ActivityController<FormTransferDeposit> form = Robolectric.buildActivity(FormTransferDeposit.class, next).setup();
        View kirim = page(form.get(), TransferFragment.class);
        assertEquals("dl01", ((TextView) kirim.findViewById(R.id.et_phone_number)).getText().toString());
        // The name for the prefilled id arrives asynchronously in tx_balance_value, so it is
        // awaited after idling.
        idleFor(1100);
        waitUntil(() -> "Siti Aminah".equals(((TextView) kirim.findViewById(R.id.tx_balance_value)).getText().toString()));
        ((TextView) kirim.findViewById(R.id.et_amount)).setText("10000");
        kirim.findViewById(R.id.button_confirm_transfer).performClick();
        waitUntil(() -> dialogTexts().startsWith("Transfer Berhasil\n"));
        // The downline held 50000, so a transfer of 10000 leaves it with 60000.
        assertEquals(50000 + 10000, balanceOf(DL01));

        // Back from the transfer leads to the downline list.
        page(form.get(), TransferFragment.class).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back from the transfer form starts ListDownline, rather than only finishing the form.
        assertEquals(ListDownline.class.getName(), shadowOf(form.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dataDownlineSearch() {
        signIn();
        Activity data = Robolectric.buildActivity(DataDownline.class).setup().get();
        RecyclerView rows = data.findViewById(R.id.grid_layout);
        // DataDownline lists the same two downlines; the search below narrows them to one.
        waitUntil(() -> rows.getChildCount() == 2);
        assertEquals(1, rows(rows, () -> {
            ((TextView) data.findViewById(R.id.searchInput)).setText("Joko");
            idleFor(1200);
        }));
        assertTrue(texts(rows).startsWith("085712345678\nSaldo Rp 1.000\n"));
    }

    /** With the server out of reach a downline's detail closes its wait and shows the network message. */
    @Test
    public void detailWithoutConnectionSaysSo() {
        RecyclerView rows = downlines();
        // The backend stops after the list is loaded, so only the detail request fails.
        backend.stop();
        sheet(rows, 0, R.id.btn_detail2);
        waitUntil(() -> NETWORK.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertTrue(noProgressShowing());
    }

    @Test
    public void markupHttpErrorClosesTheLoadingAndSaysSo() throws Exception {
        Dialog edit = sheet(downlines(), 0, R.id.btn_editmarkup);
        // The failing server is switched on after the edit dialog is open, so only the save meets
        // the error.
        failingServer();
        ((TextView) edit.findViewById(R.id.namamember)).setText("300");
        edit.findViewById(R.id.btnsimpan).performClick();
        // The toast and a hidden latest dialog are awaited together, which shows that the loading
        // wait was closed.
        waitUntil(() -> NETWORK.equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());

        // The toast count taken now separates the next request's toast from the one already shown.
        int toasts = ShadowToast.shownToastCount();
        Activity form = Robolectric.buildActivity(FormTambahDownline.class).setup().get();
        // The empty save that drew an info dialog in addDownline now meets the failing server. It
        // too must close its wait and show the network message.
        shadowOf(form).clickMenuItem(R.id.action_save);
        waitUntil(() -> ShadowToast.shownToastCount() > toasts && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(NETWORK, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTapDuringAReloadFindsNoStaleRow() {
        RecyclerView rows = downlines();
        RecyclerView.Adapter<?> before = rows.getAdapter();
        idleFor(500);
        View row = rows.getLayoutManager().findViewByPosition(0);
        // The centre of row 0 is taken before the reload, so the later touch lands where that row
        // was.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        // the stub answers one request at a time: holding it keeps the reload waiting for its answer
        synchronized (backend) {
            // R.id.cek starts the reload. While the backend is held, its answer cannot arrive
            // inside this block.
            screen.get().findViewById(R.id.cek).performClick();
            long t = SystemClock.uptimeMillis();
            // A raw down/up pair goes through the RecyclerView's own touch handling, the way a
            // user's tap would, while the rows are being replaced.
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
            // No sheet opens for a row under reload. After idling, the list shows no rows while
            // the answer is pending.
            assertEquals(null, ShadowDialog.getLatestDialog());
            idleFor(500);
            assertEquals(0, rows.getChildCount());
        }
        // Once the lock is released the reload finishes with a new adapter, and a tap opens the
        // sheet again.
        waitUntil(() -> rows.getAdapter() != before && rows.getChildCount() == 2);
        tap(rows, 1);
        assertEquals(BottomSheetDialog.class, ShadowDialog.getLatestDialog().getClass());
    }
}
