/*
 * Drives the sign-in screens end to end in Robolectric against the test backend: username and
 * password, a result handed back from AccountKitActivity, the OTP screen filled by hand or by
 * broadcast, the forgot-password web page, and HTTP failure. Each test builds a fresh activity,
 * types into its fields and clicks. Because answers arrive asynchronously, it then waits on dialog
 * or toast text. Finally it checks that no next activity was started and what PrefsHelper holds.
 * Right credentials for agen01 end at the refused-licence dialog rather than a signed-in session,
 * so that message marks every accepted path.
 */
package cylenor.com.mdpayment;

import org.robolectric.shadows.ShadowDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.accountkit.ui.AccountKitActivity;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.util.PrefsHelper;
import cylenor.com.mdpayment.activity.ForgotPasswordActivity;
import cylenor.com.mdpayment.activity.SignIn;
import cylenor.com.mdpayment.activity.VerificationCode;
import cylenor.com.pulsajepara.R;

public class SignInJobTest extends AuthJobBase {
    /**
     * The dialog text that ends every accepted login here. It is package-visible so SignUpJobTest
     * can assert that a newly registered member reaches the same end point.
     */
    static final String LICENCE = "Status lisensi Nonaktif! Coba buka aplikasi kembali dari Awal.";

    /**
     * The SignIn built most recently by login or accountKit. Each call replaces it, and the
     * assertions on started activities read from it.
     */
    private Activity signIn;

    /**
     * Runs before every test, so every activity built afterwards finds SEND_SMS already granted.
     */
    @Before
    public void grantSms() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.SEND_SMS");
    }

    /**
     * Builds and resumes a new SignIn, types the username into its first field and the password
     * into the second, and clicks the submit button. Empty strings are typed as given, so the
     * screen's own empty-field checks can be reached.
     */
    private void login(String username, String password) {
        signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        ((EditText) signIn.findViewById(R.id.ApkProtector_dup_0x7f090495)).setText(username);
        ((EditText) signIn.findViewById(R.id.ApkProtector_dup_0x7f090334)).setText(password);
        signIn.findViewById(R.id.ApkProtector_dup_0x7f090276).performClick();
    }

    @Test
    public void rightCredentialsReachTheRefusedLicence() {
        login("agen01", "rahasia1");
        // The licence refusal arrives after the network answer, so the dialog text is polled
        // rather than read straight after the click.
        waitUntil(() -> dialogTexts().contains(LICENCE));
        assertNull(shadowOf(signIn).getNextStartedActivity());
        // After the refusal the stored username is "0" and the session value is not "masuk".
        // Nothing of the accepted login is kept, and no screen was opened.
        assertEquals("0", PrefsHelper.getLoginUsername(context));
        assertTrue(!PrefsHelper.getSessionLogin(context).equals("masuk"));
    }

    @Test
    public void wrongCredentialsAreRefused() {
        login("agen01", "salah");
        // A wrong password gets its own message, distinct from LICENCE, and also leaves SignIn
        // where it is.
        waitUntil(() -> dialogTexts().contains("Cek username dan password Anda."));
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAreCaught() {
        // An empty username is caught locally with a toast before anything else. The next call
        // then builds a new SignIn with an empty password, which gets its own toast.
        login("", "rahasia1");
        assertEquals("Username tidak boleh kosong", ShadowToast.getTextOfLatestToast());
        login("agen01", "");
        assertEquals("Please Enter password", ShadowToast.getTextOfLatestToast());
        // No dialog text at all shows that neither empty-field case reached the backend's answer
        // dialogs.
        assertEquals("", dialogTexts());
    }

    /** Signs in through the Account Kit stand-in: clicks the entry on SignIn, types into its form, hands the result back. */
    private void accountKit(boolean email, String typed) {
        // A new SignIn per call lets one test run the phone and email paths in turn, each with its
        // own started-for-result intent.
        signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        if (email) {
            signIn.findViewById(R.id.ApkProtector_dup_0x7f090274).performClick();
        } else {
            // The phone entry is found by its visible label rather than by an id.
            clickText(signIn.getWindow().getDecorView(), "Masuk dengan Nomor HP");
        }
        // SignIn must have started AccountKitActivity for a result. That intent is used both to
        // build the kit activity and as the request that receiveResult matches the answer to.
        ShadowActivity.IntentForResult asked = shadowOf(signIn).getNextStartedActivityForResult();
        assertEquals(AccountKitActivity.class.getName(), asked.intent.getComponent().getClassName());
        Activity kit = Robolectric.buildActivity(AccountKitActivity.class, asked.intent).setup().get();
        // With typed null nothing is entered and "Lanjut" is never clicked, so the kit finishes
        // without a completed login. SignIn then shows the "Batal Login." toast checked in
        // accountKitUnknownOrCancelled.
        if (typed != null) {
            EditText input = find(kit.getWindow().getDecorView(), EditText.class);
            input.setText(typed);
            clickText(kit.getWindow().getDecorView(), "Lanjut");
        }
        // The kit is finished, and its recorded result code and result intent are delivered to
        // SignIn together with the original request intent.
        kit.finish();
        shadowOf(signIn).receiveResult(asked.intent, shadowOf(kit).getResultCode(), shadowOf(kit).getResultIntent());
    }

    @Test
    public void accountKitPhoneAndEmailRunOnToTheLicenceCheck() {
        // A phone number and an email address both run on to the same licence refusal, and after
        // both the session value is still not "masuk".
        accountKit(false, "+6281234567890");
        waitUntil(() -> dialogTexts().contains(LICENCE));
        accountKit(true, "siti@pulsajepara.test");
        waitUntil(() -> dialogTexts().contains(LICENCE));
        assertTrue(!PrefsHelper.getSessionLogin(context).equals("masuk"));
    }

    @Test
    public void accountKitUnknownOrCancelled() {
        // An address the backend does not know gets the same message as a wrong password.
        accountKit(true, "orang@lain.test");
        waitUntil(() -> dialogTexts().contains("Cek username dan password Anda."));
        accountKit(false, null);
        assertEquals("Batal Login.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otpCodeGoesToLoginAndMeetsTheLicence() {
        // The credentials are stored before VerificationCode is built. The next test changes only
        // the password to "salah" and gets the OTP refusal instead of the licence message.
        PrefsHelper.setLoginUsername(context, "agen01");
        PrefsHelper.setLoginPassword(context, "rahasia1");
        Activity otp = Robolectric.buildActivity(VerificationCode.class).setup().get();
        // Clicking with the code field empty gives a toast only. The code is then typed and the
        // same button is clicked again.
        otp.findViewById(R.id.ApkProtector_dup_0x7f090276).performClick();
        assertEquals("Lengkapi kode OTP APP!", ShadowToast.getTextOfLatestToast());
        ((EditText) otp.findViewById(R.id.ApkProtector_dup_0x7f090239)).setText("123456");
        otp.findViewById(R.id.ApkProtector_dup_0x7f090276).performClick();
        // A six-digit code ends at the merchant-licence message, which differs from LICENCE, and
        // VerificationCode starts no next screen.
        waitUntil(() -> dialogTexts().contains("Kode lisensi merchant salah!."));
        assertNull(shadowOf(otp).getNextStartedActivity());
    }

    @Test
    public void otpFromTheMessageBroadcastIsFilledInAndSent() {
        PrefsHelper.setLoginUsername(context, "agen01");
        PrefsHelper.setLoginPassword(context, "salah");
        Activity otp = Robolectric.buildActivity(VerificationCode.class).setup().get();
        // The broadcast carries "#654321". The screen puts only the digits after '#' into the code
        // field and submits without any click.
        otp.sendBroadcast(new Intent("cylenor.com.hebatpay.DISPLAY_MESSAGE").putExtra("message", "#654321"));
        // With the stored password "salah" the automatic submission is refused as a wrong or
        // expired OTP.
        waitUntil(() -> dialogTexts().contains("Kode OTP salah. Atau sudah kadaluarsa."));
        assertEquals("654321", ((EditText) otp.findViewById(R.id.ApkProtector_dup_0x7f090239)).getText().toString());
    }

    @Test
    public void forgotPasswordPageComesFromTheStubAndLeadsBackToSignIn() throws Exception {
        signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        // The lupa_password view must start ForgotPasswordActivity. Its intent is replayed to
        // build that activity.
        signIn.findViewById(R.id.lupa_password).performClick();
        Intent opened = shadowOf(signIn).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), opened.getComponent().getClassName());
        Activity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, opened).setup().get();
        WebView web = forgot.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // The WebView loads a fixed page on localhost port 18080.
        assertEquals("http://localhost:18080/demo/web/lupa_password.php", url);
        // The page is fetched directly over HTTP to check that the backend serves it and that its
        // script calls the bridge method invoked below.
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("Lupa Password") && page.contains("android.clickOnAndroidLogin()"));
        }
        // The object registered as the "android" JavaScript interface is called by reflection, as
        // the page's script would call it. setAccessible lets the call through even when the
        // bridge class is not public.
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        Method click = bridge.getClass().getMethod("clickOnAndroidLogin");
        click.setAccessible(true);
        click.invoke(bridge);
        waitUntil(() -> true);
        // The bridge call must lead ForgotPasswordActivity back to SignIn.
        assertEquals(SignIn.class.getName(), shadowOf(forgot).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anHttpErrorClosesTheProgressAndSaysSo() throws Exception {
        // Both requests below meet failing HTTP. Each must close its progress dialog and show a
        // toast: SignIn shows NETWORK, while VerificationCode shows a message starting with "Error
        // Jaringan".
        failingServer();
        login("agen01", "rahasia1");
        waitUntil(() -> NETWORK.equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());

        Activity otp = Robolectric.buildActivity(VerificationCode.class).setup().get();
        ((EditText) otp.findViewById(R.id.ApkProtector_dup_0x7f090239)).setText("123456");
        otp.findViewById(R.id.ApkProtector_dup_0x7f090276).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Error Jaringan") && !ShadowDialog.getLatestDialog().isShowing());
    }
}
