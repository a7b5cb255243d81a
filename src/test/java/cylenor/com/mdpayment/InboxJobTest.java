/*
 * Drives the inbox, the history, the polling service and the twelve-hour alarm end to end against
 * the Backend started by the base class, with agen01 signed in. The list helpers share the list
 * field: open sets it from the screen it builds, and delete and the tests read it afterwards, so
 * open must run first. Server state is checked through ask, which posts to the same paths the app
 * uses. Each assertion can so compare what the screen shows with what the server now holds.
 */
package cylenor.com.mdpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import app.util.PrefsHelper;
import cylenor.com.mdpayment.activity.MainActivity;
import cylenor.com.mdpayment.activity.MainHistory;
import cylenor.com.mdpayment.activity.MainInbox;
import cylenor.com.mdpayment.utils.Services;
import cylenor.com.pulsajepara.R;

public class InboxJobTest extends MemberJobBase {

    /**
     * The recycler of the screen last built by open; it stays null until open has run.
     */
    private RecyclerView list;

    /**
     * Signs in before building, so the screen's first load is made with a session. It then waits
     * until the adapter is set and exactly rows children are laid out, so a screen with more or
     * fewer rows fails after waitUntil's 15 seconds rather than passing.
     */
    private Activity open(Class<? extends Activity> screen, int rows) {
        signIn();
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        list = activity.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == rows);
        return activity;
    }

    /** Long-presses a row, clicks the action-mode button and answers YA to the confirmation. */
    private void delete(Activity screen, int row, int action, String question) {
        // The long press starts the action mode, whose buttons sit in the window's decor view
        // rather than in the list, which is why clickAction searches from there.
        list.getChildAt(row).performLongClick();
        assertTrue(clickAction(screen.getWindow().getDecorView(), action));
        // The dialog texts are also the failure message, so a wrong confirmation shows what was
        // asked instead.
        assertTrue(dialogTexts(), dialogTexts().contains(question));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One pass of the main looper runs the click's work before the callers wait on its result.
        waitUntil(() -> true);
    }

    @Test
    public void inboxListsOpensAndMarksReadAndDeletesTheSelectedMessage() {
        Activity inbox = open(MainInbox.class, 2);
        // Rows come newest first: Promo, then Selamat datang.
        assertEquals("Promo\nDiskon pulsa Telkomsel hari ini.\n2024-05-02 09:00:00\n"
                + "Selamat datang\nTerima kasih telah bergabung.\n2024-05-01 08:00:00\n", texts(list));
        // The server counts one unread message before anything is opened; clicking the row shows
        // it in a dialog and the count drops to 0, so opening a message is what marks it read.
        assertTrue(ask("api/saldo.php", "session_key", "sk-agen01").contains("\"countMessage\":\"1\""));
        list.getChildAt(0).performClick();
        assertEquals("Promo\n2024-05-02 09:00:00\nDiskon pulsa Telkomsel hari ini.\n", dialogTexts());
        waitUntil(() -> ask("api/saldo.php", "session_key", "sk-agen01").contains("\"countMessage\":\"0\""));

        // Row 1 is the older message, so after the delete the server keeps only Promo and the
        // adapter holds one item.
        delete(inbox, 1, R.id.action_remove, "Anda yakin akan menghapus data inbox yang di pilih?");
        waitUntil(() -> !ask("inbox.php").contains("Selamat datang"));
        assertTrue(ask("inbox.php").contains("Promo"));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "w600dp")  // wide enough that the action mode shows "Hapus semua" outside the overflow
    public void historyListsOpensAndDeletesAllEntries() {
        // A wallet checkout first adds a completed order, so the history holds that new entry plus
        // the seeded transaction: the two rows open waits for.
        ask("api/ors_checkout.php", "session_key", "sk-agen01", "idJenisProduk", "1", "idPricePulsa", "102",
                "nomorTujuan", "081211113333", "jenisPembayaran", "Wallet");
        Activity history = open(MainHistory.class, 2);
        // The new order is listed before the seeded transaction, which the endsWith check pins to
        // the last row.
        assertTrue(texts(list), texts(list).contains("Transaksi Completed\nTELKOMSEL 10.000 ke 081211113333 Completed"));
        assertTrue(texts(list), texts(list).endsWith("Transaksi\nPulsa 5.000 ke 081211112222 sukses.\n2024-05-03 10:00:00\n"));
        list.getChildAt(1).performClick();
        assertEquals("Transaksi\n2024-05-03 10:00:00\nPulsa 5.000 ke 081211112222 sukses.\n", dialogTexts());
        // Dismissed so that the latest dialog is the delete confirmation when delete answers it.
        ShadowDialog.getLatestDialog().dismiss();

        // action2 deletes every entry: the server's history becomes an empty JSON array while the
        // inbox keeps its messages.
        delete(history, 1, R.id.action2, "Anda yakin akan menghapus semua data inbox?");
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("[]", ask("history.php"));
        assertTrue(ask("inbox.php").contains("Selamat datang"));
    }

    @Test
    public void thePollingServiceNotifiesANewMessage() {
        signIn();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // startCommand with flags 0 and start id 1 runs the service as a started service, which
        // begins its polling.
        ServiceController<Services> service = Robolectric.buildService(Services.class).create().startCommand(0, 1);
        try {
            waitUntil(() -> shadowOf(manager).size() > 0);
        } finally {
            // Destroyed in finally so the polling stops even when the wait times out.
            service.destroy();
        }
        // The message notification is posted under id 2; its tap intent opens MainInbox, and the
        // unread count is stored as "1".
        Notification n = shadowOf(manager).getNotification(2);
        assertEquals("Promo", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Diskon pulsa Telkomsel hari ini.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainInbox.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("1", PrefsHelper.getCountChat(context));
    }

    @Test
    public void theTwelveHourAlarmPostsTheScheduledNotificationThatOpensTheApp() throws Exception {
        main();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The difference divided by 60000 is in minutes: an alarm set 720 minutes ahead and read
        // 500 ms later gives 719 after integer division, so the check accepts 719 or 720.
        long hours = (alarm.getTriggerAtMs() - System.currentTimeMillis()) / 60000;
        assertTrue("" + hours, hours > 12 * 60 - 2 && hours <= 12 * 60);
        // The alarm's intent is limited to the app's own package.
        assertEquals(context.getPackageName(), shadowOf(alarm.operation).getSavedIntent().getPackage());

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(manager).size());
        // Sending the alarm's PendingIntent runs what the alarm would run; exactly one
        // notification follows, posted under id 0.
        alarm.operation.send();
        waitUntil(() -> shadowOf(manager).size() == 1);
        Notification n = shadowOf(manager).getNotification(0);
        assertEquals("Salam Mitra Setia", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Terimakasih sudah menggunakan layanan kami..", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The last of the saved intents is the one that ends up in front; MainActivity opened with
        // it must not finish at once.
        Intent[] tap = shadowOf(n.contentIntent).getSavedIntents();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap[tap.length - 1]).setup().get();
        assertFalse(opened.isFinishing());
    }
}
