/*
 * Tests the PIN screens against the backend stub. PinLock checks a typed PIN and offers a password
 * reset; SetPinLock asks for a new PIN twice and then sends it. pinLock signs in, opens PinLock
 * and types the given PIN. setPin clears the stored PIN and its status so that SetPinLock starts
 * at its first prompt. Each case is answered with a dialog or toast, and where the server refuses,
 * no next activity may be started.
 */
package cylenor.com.mdpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.PrefsHelper;
import cylenor.com.mdpayment.activity.PinLock;
import cylenor.com.mdpayment.activity.SetPinLock;
import cylenor.com.pulsajepara.R;

public class PinJobTest extends AuthJobBase {

    private Activity pinLock(String pin) {
        signIn();
        Activity activity = Robolectric.buildActivity(PinLock.class).setup().get();
        // pinLock("") is used where a test only needs PinLock open, for the reset link or a PIN
        // typed later.
        typePin(activity.findViewById(R.id.pin_lock_view), pin);
        return activity;
    }

    @Test
    public void memberPinReachesTheRefusedLicence() {
        Activity activity = pinLock("123456");
        // The PIN passes, but the stub reports the licence as inactive, so nothing is started.
        waitUntil(() -> dialogTexts().contains("Status lisensi Nonaktif!"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wrongPinIsRefused() {
        Activity activity = pinLock("654321");
        waitUntil(() -> dialogTexts().contains("Password aplikasi Anda salah."));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void resetAsksFirstThenTheStubAnswers() {
        Activity activity = pinLock("");
        activity.findViewById(R.id.tv_reset_password).performClick();
        assertTrue(dialogTexts().contains("Anda yakin ingin melakukan reset password app?"));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // For the signed-in agent, the stub answers the reset with the inactive licence.
        waitUntil(() -> dialogTexts().contains("Status lisensi Nonaktif!"));

        // AG999 is an agent id the stub does not know, so the same reset now gets the
        // member-not-found answer.
        PrefsHelper.setIdAgen(context, "AG999");
        activity.findViewById(R.id.tv_reset_password).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> dialogTexts().contains("Data member tidak di temukan."));
    }

    private Activity setPin(String first, String second) {
        signIn();
        // Both prefs are cleared so that SetPinLock begins by asking for a new PIN.
        PrefsHelper.setStatusPin(context, "");
        PrefsHelper.setPin(context, "");
        Activity activity = Robolectric.buildActivity(SetPinLock.class).setup().get();
        typePin(activity.findViewById(R.id.pin_lock_view), first);
        assertTrue(texts(activity).contains("Ulangi PIN Anda"));
        typePin(activity.findViewById(R.id.pin_lock_view), second);
        return activity;
    }

    @Test
    public void newPinIsSentAndRefused() {
        Activity activity = setPin("654321", "654321");
        // The stub refuses to save, so the screen returns to its first prompt and both prefs stay
        // empty.
        waitUntil(() -> "PIN gagal disimpan.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(texts(activity).contains("Buat PIN baru (6 angka)"));
        assertEquals("", PrefsHelper.getPin(context));
        assertEquals("", PrefsHelper.getStatusPin(context));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void differentRepeatStartsOver() {
        Activity activity = setPin("654321", "111111");
        // The mismatch is caught on the device, so the toast is already there with no wait.
        assertEquals("PIN tidak sama, ulangi.", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(activity).contains("Buat PIN baru (6 angka)"));
    }

    @Test
    public void anHttpErrorClosesTheLoadingAndSaysSo() throws Exception {
        Activity activity = pinLock("");
        // From here the stub answers with an HTTP error, and each request must hide its loading
        // dialog and show the network message.
        failingServer();
        typePin(activity.findViewById(R.id.pin_lock_view), "123456");
        waitUntil(() -> NETWORK.equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());

        // The toast count is taken first so that the reset's network toast is a new one, not the
        // PIN's.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.tv_reset_password).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() > toasts && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(NETWORK, ShadowToast.getTextOfLatestToast());
    }
}
