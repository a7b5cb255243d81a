/*
 * Tests the main screen: its four tabs and the double back press to leave, the upgrade prompt
 * driven by the server's version, the menu entries with the unread badge, and the chat badge fed
 * by a notification from the com.whatsapp package. Contacts is a content provider registered under
 * the contacts authority that answers one row only when READ_CONTACTS is granted. The two chat
 * tests differ only in whether the screen was started through startMain, which grants it. Prefs
 * filled from the server's answers (link, nowacs, chat count) are waited on before the UI is
 * checked.
 */
package cylenor.com.mdpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Process;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.transaction.HomeFragment;
import app.transaction.TicketDepositFragment;
import app.transaction.TransactionCheckFragment;
import app.transaction.TransactionFragment;
import app.util.PrefsHelper;
import cylenor.com.mdpayment.activity.MainActivity;
import cylenor.com.mdpayment.activity.MainInbox;
import cylenor.com.mdpayment.activity.SettingSectioned;
import cylenor.com.mdpayment.fcm.NotificationService;
import cylenor.com.pulsajepara.R;

public class MainScreenJobTest extends MemberJobBase {

    @Test
    public void tabsShowTheirFragments() {
        MainActivity main = main();
        TabLayout tabs = main.findViewById(R.id.tabs);
        ViewPager pager = main.findViewById(R.id.viewpager);
        String[] titles = {"Home", "Deposit", "Pulsa", "PPOB"};
        Class<?>[] screens = {HomeFragment.class, TicketDepositFragment.class, TransactionCheckFragment.class, TransactionFragment.class};
        assertEquals(4, tabs.getTabCount());
        // The tabs are walked from last to first so the loop ends on Home, which the back-press
        // check below needs.
        for (int i = 3; i >= 0; i--) {
            tabs.getTabAt(i).select();
            waitUntil(() -> true);
            // getItem at the current position must be the very fragment that is attached, resumed
            // and inside the pager.
            Fragment shown = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
            assertEquals(titles[i], tabs.getTabAt(i).getText());
            assertEquals(i, pager.getCurrentItem());
            assertTrue(screens[i].isInstance(shown) && shown.isResumed() && shown.getView().getParent() == pager);
        }
        // back on the home screen: the first press warns, the second goes to the launcher
        View home = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        // Sent to the home fragment's view: the first press only toasts and starts nothing, the
        // second starts the launcher's home intent.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("Klik sekali lagi untuk keluar.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void upgradeDialogOnlyWhenTheStubHasANewerVersion() {
        MainActivity main = main();
        // The link pref ending in web/kontak.php shows the server's answer has arrived, so the
        // missing upgrade dialog is checked after that answer, not before it.
        waitUntil(() -> PrefsHelper.getLink(context).endsWith("web/kontak.php"));
        assertEquals("6281200000000", PrefsHelper.getNowacs(context));
        assertFalse(dialogTexts(), dialogTexts().contains("INFO UPGRADE"));

        // Version code 0 is below the server's version 1, so a second main screen must offer the
        // upgrade.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 0;
        main = main();
        waitUntil(() -> dialogTexts().contains("INFO UPGRADE"));
        assertTrue(dialogTexts().contains("Versi 1 dari aplikasi Pulsa Jepara sudah tersedia."));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> true);
        Intent update = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals(PrefsHelper.getVpnUrl(context) + "web/aboutus.php", update.getDataString());
    }

    @Test
    public void menuOpensInboxSettingsAndWhatsAppAndShowsTheUnreadCount() {
        signIn();
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        // Both prefs are filled from the server after the start; the badge can show only once the
        // count is stored.
        waitUntil(() -> "1".equals(PrefsHelper.getCountChat(context)) && !PrefsHelper.getNowacs(context).isEmpty());
        // Pausing and resuming runs the screen's resume again after the count has arrived, and the
        // badge then reads "1".
        controller.pause().resume();
        waitUntil(() -> true);
        TextView badge = main.findViewById(R.id.hotlist_hot_notifcount_inbox);
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        main.findViewById(R.id.ac_inbox).performClick();
        // next consumes the started intent, so each menu entry is checked against its own intent.
        assertEquals(MainInbox.class.getName(), next(main));
        shadowOf(main).clickMenuItem(R.id.menu_inbox);
        assertEquals(MainInbox.class.getName(), next(main));
        shadowOf(main).clickMenuItem(R.id.menu_setting);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingSectioned.class.getName(), settings.getComponent().getClassName());
        SettingSectioned opened = Robolectric.buildActivity(SettingSectioned.class, settings).setup().get();
        // The up button finishes the settings screen.
        shadowOf(opened).clickMenuItem(android.R.id.home);
        assertTrue(opened.isFinishing());
        shadowOf(main).clickMenuItem(R.id.menu_pesan_wa);
        Intent wa = shadowOf(main).getNextStartedActivity();
        assertEquals("com.whatsapp", wa.getPackage());
        // The chat id is the nowacs number with "@s.whatsapp.net" appended.
        assertEquals("6281200000000@s.whatsapp.net", wa.getStringExtra("jid"));
    }

    /** The phone book, holding the CS number under the name its WhatsApp chat shows. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The grant is checked on every call, so the same provider refuses a screen started
            // without it, as the last test needs.
            if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("Permission Denial: reading contacts requires READ_CONTACTS");
            }
            // The cursor takes the caller's column list, and MatrixCursor rejects a row whose
            // length differs from the column count, so a query must ask for exactly two columns:
            // name, then number.
            MatrixCursor c = new MatrixCursor(columns);
            // The number's digits, without the plus and separators, are those of the nowacs value
            // "6281200000000".
            c.addRow(new Object[] {"CS Pulsa Jepara", "+62 812-0000-0000"});
            return c;
        }

        /**
         * Only query is used; the other operations return empty values and change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aWhatsAppMessageFromTheCsShowsOnTheChatBadge() {
        // Registering under ContactsContract.AUTHORITY makes the app's contact lookups reach
        // Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainActivity main = main();
        waitUntil(() -> !PrefsHelper.getNowacs(context).isEmpty());
        // The title equals the contact's name, so the sender can be matched to the stored CS
        // number.
        Notification chat = new Notification.Builder(context, "chat").setContentTitle("CS Pulsa Jepara").setContentText("Halo").build();
        // The notification is handed to the listener service directly, as if posted by
        // com.whatsapp under id 7.
        Robolectric.buildService(NotificationService.class).create().get().onNotificationPosted(new StatusBarNotification(
                "com.whatsapp", "com.whatsapp", 7, null, 0, 0, chat, Process.myUserHandle(), null, 0));
        waitUntil(() -> "1".equals(((TextView) main.findViewById(R.id.hotlist_hot_notifcount)).getText().toString()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.hotlist_hot_notifcount).getVisibility());
    }

    @Test
    public void aWhatsAppMessageWithoutContactsAccessLeavesTheBadge() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        signIn();
        // Built directly rather than through startMain, so READ_CONTACTS is never granted and
        // Contacts throws on the lookup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("issplash", true)).setup().get();
        waitUntil(() -> !PrefsHelper.getNowacs(context).isEmpty());
        Notification chat = new Notification.Builder(context, "chat").setContentTitle("CS Pulsa Jepara").setContentText("Halo").build();
        Robolectric.buildService(NotificationService.class).create().get().onNotificationPosted(new StatusBarNotification(
                "com.whatsapp", "com.whatsapp", 7, null, 0, 0, chat, Process.myUserHandle(), null, 0));
        waitUntil(() -> true);
        // The badge must not read "1"; the looper pass above has already let the posted message be
        // handled.
        assertFalse("1".equals(((TextView) main.findViewById(R.id.hotlist_hot_notifcount)).getText().toString()));
    }
}
