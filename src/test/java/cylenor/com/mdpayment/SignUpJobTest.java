/*
 * Registers a new member through the sign-up link on SignIn and checks three outcomes. On success,
 * the username and password shown in the dialog are parsed, the member is returned to SignIn, and
 * that login reaches the licence message. A phone number already on record is refused with an INFO
 * dialog. With the backend stopped, the progress dialog closes and the network toast shows.
 */
package cylenor.com.mdpayment;

import org.robolectric.shadows.ShadowToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cylenor.com.mdpayment.activity.SignIn;
import cylenor.com.mdpayment.activity.SignUp;
import cylenor.com.pulsajepara.R;

public class SignUpJobTest extends AuthJobBase {

    /**
     * Opens SignUp by replaying the intent that SignIn's sign-up view starts, fills name, phone, a
     * fixed address and referral code agen01, and clicks register. The SignUp is returned so the
     * caller can read what it starts next.
     */
    private Activity signUp(String name, String phone) {
        Activity signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        signIn.findViewById(R.id.ApkProtector_dup_0x7f09015e).performClick();
        Intent next = shadowOf(signIn).getNextStartedActivity();
        assertEquals(SignUp.class.getName(), next.getComponent().getClassName());
        Activity signUp = Robolectric.buildActivity(SignUp.class, next).setup().get();
        ((EditText) signUp.findViewById(R.id.fullName)).setText(name);
        ((EditText) signUp.findViewById(R.id.phoneNumber)).setText(phone);
        ((EditText) signUp.findViewById(R.id.address)).setText("Jepara");
        ((EditText) signUp.findViewById(R.id.referralCode)).setText("agen01");
        signUp.findViewById(R.id.register).performClick();
        return signUp;
    }

    @Test
    public void newMemberIsAddedAndCanSignInUpToTheLicence() {
        Activity signUp = signUp("Rina Wati", "089912345678");
        waitUntil(() -> dialogTexts().contains("Pendaftaran Anda Berhasil"));
        // The success dialog states the new login as two digit runs: group 1 is the username,
        // group 2 the password. The username equals the phone number typed, for example
        // 089912345678.
        Matcher m = Pattern.compile("Username: (\\d+), password: (\\d+)").matcher(dialogTexts());
        assertTrue(dialogTexts(), m.find());
        assertEquals("089912345678", m.group(1));
        // Tapping OK on the success dialog must return the member to SignIn.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        assertEquals(SignIn.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());

        // A fresh SignIn receives the parsed login, which proves the new member exists on the
        // backend.
        Activity signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        ((EditText) signIn.findViewById(R.id.ApkProtector_dup_0x7f090495)).setText(m.group(1));
        ((EditText) signIn.findViewById(R.id.ApkProtector_dup_0x7f090334)).setText(m.group(2));
        signIn.findViewById(R.id.ApkProtector_dup_0x7f090276).performClick();
        waitUntil(() -> dialogTexts().contains(SignInJobTest.LICENCE));
    }

    @Test
    public void takenPhoneNumberIsRefused() {
        // 081234567890 is a number the backend already holds, so registration is refused with that
        // number in the message.
        signUp("Budi Lagi", "081234567890");
        waitUntil(() -> dialogTexts().contains("Nomor HP 081234567890 sudah terdaftar."));
        assertTrue(dialogTexts().contains("INFO"));
    }

    @Test
    public void aFailedRequestClosesTheProgressAndSaysSo() {
        // The backend is stopped before the register request, so the request fails.
        backend.stop();
        signUp("Rina Wati", "089912345678");
        waitUntil(() -> NETWORK.equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
    }
}
