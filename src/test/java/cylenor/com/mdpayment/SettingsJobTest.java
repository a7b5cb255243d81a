/*
 * Drives the SettingSectioned screen. The password change dialog is filled and submitted through
 * change, and the test checks the replies for right, wrong, mismatched and empty input. The
 * auto-lock and inbox switches must save "on" or "off" through PrefsHelper, and the inbox switch
 * must also start or stop Services. A failing server must close the loading dialog and show the
 * network message.
 */
package cylenor.com.mdpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.PrefsHelper;
import cylenor.com.mdpayment.activity.SettingSectioned;
import cylenor.com.mdpayment.utils.Services;
import cylenor.com.pulsajepara.R;

public class SettingsJobTest extends AuthJobBase {

    /**
     * Signing in before the build gives the screen a member to act for.
     */
    private Activity open() {
        signIn();
        return Robolectric.buildActivity(SettingSectioned.class).setup().get();
    }

    private static void change(Activity settings, String pin, String baru, String ulang) {
        // Opens the password dialog, fills pin, baru and ulang into its three fields in that
        // order, and submits.
        settings.findViewById(R.id.ApkProtector_dup_0x7f090198).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ApkProtector_dup_0x7f09034d)).setText(pin);
        ((EditText) dialog.findViewById(R.id.ApkProtector_dup_0x7f090338)).setText(baru);
        ((EditText) dialog.findViewById(R.id.ApkProtector_dup_0x7f090487)).setText(ulang);
        dialog.findViewById(R.id.ApkProtector_dup_0x7f0900c0).performClick();
    }

    @Test
    public void rightPinPassesTheStubChecksUpToTheLicence() {
        change(open(), "123456", "654321", "654321");
        // A correct old pin and a matching repeat pass the stub's checks, and the change then
        // stops at the inactive-licence reply.
        waitUntil(() -> dialogTexts().contains("Status lisensi Nonaktif!"));
    }

    @Test
    public void wrongOldPasswordMismatchAndEmptyFormAreRefused() {
        Activity settings = open();
        change(settings, "000000", "654321", "654321");
        // The wrong old pin is refused by the reply, which arrives asynchronously.
        waitUntil(() -> dialogTexts().contains("Password lama salah."));
        change(settings, "123456", "654321", "111111");
        // The mismatched repeat also comes back as a dialog, so it too is awaited.
        waitUntil(() -> dialogTexts().contains("Ulang password baru salah!"));
        change(settings, "", "654321", "654321");
        // An empty field is refused with a toast before the wait, so this is checked straight
        // away.
        assertEquals("Mohon lengkapi form.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchesSaveTheirStateAndStartOrStopTheInboxService() {
        Activity settings = open();
        Application app = settings.getApplication();
        CompoundButton lock = settings.findViewById(R.id.ApkProtector_dup_0x7f090343);
        CompoundButton inbox = settings.findViewById(R.id.ApkProtector_dup_0x7f09031d);
        // Auto-lock starts switched on for a freshly signed-in member.
        assertTrue(lock.isChecked());
        lock.performClick();
        assertEquals("off", PrefsHelper.getSetingAutoLock(context));
        lock.performClick();
        assertEquals("on", PrefsHelper.getSetingAutoLock(context));

        // Nothing is started before the inbox switch is touched, so the service checked below must
        // come from the click.
        assertNull(shadowOf(app).getNextStartedService());
        inbox.performClick();
        assertEquals("on", PrefsHelper.getSetingNotifikasi(context));
        assertEquals(Services.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        inbox.performClick();
        assertEquals("off", PrefsHelper.getSetingNotifikasi(context));
        assertEquals(Services.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // With "on" saved, a newly built screen must show the switch checked and start Services by
        // itself.
        PrefsHelper.setSetingNotifikasi(context, "on");
        settings = Robolectric.buildActivity(SettingSectioned.class).setup().get();
        assertTrue(((CompoundButton) settings.findViewById(R.id.ApkProtector_dup_0x7f09031d)).isChecked());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Services.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void anHttpErrorClosesTheLoadingAndSaysSo() throws Exception {
        Activity settings = open();
        // The server fails only after the screen is open, so only the change request meets the
        // error.
        failingServer();
        change(settings, "123456", "654321", "654321");
        // Both must hold together: the network toast is shown and the loading dialog is no longer
        // showing.
        waitUntil(() -> NETWORK.equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
    }
}
