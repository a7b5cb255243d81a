/*
 * Checks where the splash activity PembukaAwal sends the user, by reading the first intent it
 * starts and that intent's boolean extra. With no one signed in it opens StepperWizardLight and
 * finishes. Offline, it shows a warning dialog and stays. For a signed-in member it picks PinLock,
 * MainActivity or SetPinLock from the stored auto-lock setting and PIN status.
 */
package cylenor.com.mdpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.util.PrefsHelper;
import cylenor.com.mdpayment.activity.MainActivity;
import cylenor.com.mdpayment.activity.PinLock;
import cylenor.com.mdpayment.activity.SetPinLock;
import cylenor.com.mdpayment.stepper.StepperWizardLight;
import cylenor.com.mdpayment.utils.PembukaAwal;

public class SplashJobTest extends AuthJobBase {

    /**
     * Builds a new splash on each call, so preference changes made between calls are read afresh,
     * and returns the first activity it started.
     */
    private Intent next() {
        Activity splash = Robolectric.buildActivity(PembukaAwal.class).setup().get();
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void notSignedInOpensOnboardingAndShowsVersion() {
        Activity splash = Robolectric.buildActivity(PembukaAwal.class).setup().get();
        // The footer text of name and version must be visible on the splash itself before it moves
        // on.
        assertTrue(texts(splash), texts(splash).contains("Powered By Pulsa Jepara\nVersi 1.0"));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StepperWizardLight.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("issplash", false));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineShowsWarningAndStays() {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        // A null active network is how the device is made to appear offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity splash = Robolectric.buildActivity(PembukaAwal.class).setup().get();
        assertTrue(dialogTexts(), dialogTexts().contains("Periksa koneksi jaringan internet Anda"));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(!splash.isFinishing());
    }

    @Test
    public void signedInGoesByPinStatusAndAutoLock() {
        // Signed in with auto-lock on, the splash goes to PinLock with the "pinlock" extra.
        signIn();
        PrefsHelper.setSetingAutoLock(context, "on");
        Intent next = next();
        assertEquals(PinLock.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("pinlock", false));

        // With auto-lock off, the same signed-in state goes straight to MainActivity.
        PrefsHelper.setSetingAutoLock(context, "off");
        next = next();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("issplash", false));

        // An empty PIN status wins even with auto-lock off: SetPinLock is chosen so a PIN can be
        // set first.
        PrefsHelper.setStatusPin(context, "");
        next = next();
        assertEquals(SetPinLock.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("setpinlock", false));
    }
}
