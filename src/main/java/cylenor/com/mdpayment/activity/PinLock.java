/*
 * Gates entry to the app behind a six-digit PIN or a biometric prompt, then asks the server to
 * check that PIN together with the agent id, password and license key from PrefsHelper before
 * opening MainActivity. Both unlock routes end in verifyPin: the PIN pad calls it with the typed
 * digits, and a successful biometric prompt calls it with the PIN already stored in preferences.
 * Biometrics need an AndroidKeyStore AES key whose alias is the stored PIN; createKey makes it,
 * getSecretKey reads it back, and a cipher from createCipher is set up with it and passed to the
 * prompt. The same server endpoint also handles a password-reset request. Every network call shows
 * the loading dialog first and hides it on all response paths.
 */
package cylenor.com.mdpayment.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import cylenor.com.pulsajepara.R;

import app.network.PinResponse;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockView;

import customfonts.MyTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.network.ApiService;
import app.network.LoadingDialog;
import app.network.RetrofitClient;
import app.util.AppConfig;
import app.util.PrefsHelper;
import app.util.UiUtils;

import app.ui.AlertHelper;

import com.andrognito.pinlockview.PinLockListener;

import java.security.KeyStore;
import java.util.HashMap;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Handles clicks for the fingerprint icon, the fingerprint-setup icon and the reset-password text;
 * onCreate registers this as the listener for all three.
 */
public class PinLock extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate, before any other field is built; dialogs, toasts and every
     * PrefsHelper lookup use it.
     */
    private Context context;
    /**
     * Assigned only after a successful PIN check; nothing else in this class reads it.
     */
    private AppConfig appSession;
    private PinLockView pinLockView;
    private IndicatorDots indicatorDots;
    private MyTextView resetPasswordText;
    private ImageView fingerprintIcon;
    private ImageView profileImage;
    private TextView userNameText;
    private LinearLayout fingerprintLayout;
    private Executor executor;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;
    private ImageView fingerprintSetupIcon;
    /**
     * Created in onCreate and shared by both network calls, so it must exist before the first PIN
     * entry or reset request.
     */
    LoadingDialog loadingDialog;

    /**
     * Attached to the PIN pad in onCreate. Only onComplete does real work; the other two callbacks
     * just log.
     */
    private PinLockListener pinListener = new PinLockListener() {
        @Override
        public void onComplete(String pin) {
            Log.d("PinLockView", "Password complete");
            // Because onCreate sets the pin length to 6, this runs once six digits have been
            // typed; the whole string is sent to the server as the pin.
            try {
                verifyPin(pin);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onEmpty() {
            Log.d("PinLockView", "Password empty");
        }

        @Override
        public void onPinChange(int length, String intermediatePin) {
            Log.d("PinLockView", "Password changed, new length " + length);
        }
    };

    /**
     * Makes an AES key in AndroidKeyStore from the given spec; any failure is printed and ignored,
     * so a missing key shows up later as a null from getSecretKey.
     */
    private void createKey(KeyGenParameterSpec keyGenParameterSpec) {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                    "AndroidKeyStore");
            // Both callers already check for API 24 or higher before calling this, so this API 23
            // check always passes when it is reached.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                keyGenerator.init(keyGenParameterSpec);
            }
            keyGenerator.generateKey();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns an AES/CBC/PKCS7 cipher that matches the block mode and padding in the key spec, or
     * null if the provider cannot supply one.
     */
    private Cipher createCipher() {
        try {
            return Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the key back by the same alias used to create it, the stored PIN as a string; it
     * returns null if that alias has no key or the keystore cannot be opened.
     */
    private SecretKey getSecretKey() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // An AndroidKeyStore must be loaded, here with no parameters, before any entry can be
            // read from it.
            keyStore.load(null);
            // Joining with an empty string turns the PIN into a String, so a null PIN gives the
            // alias "null".
            return (SecretKey)keyStore.getKey(""+ PrefsHelper.getPin(context), null);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the PIN check and reacts on the main thread. Validation 1 stores the returned API key
     * and opens MainActivity; 2, 3 and 5 each show a blocking dialog with their own message; any
     * other value just hides the loading dialog.
     */
    private void verifyPin(String pin) {
        loadingDialog.showLoading();
        // A client is built for each request from the base URL currently saved in preferences, so
        // a changed base URL takes effect on the next attempt.
        ApiService services = RetrofitClient.getClient(PrefsHelper.getBaseUrl(context)).create(ApiService.class);
        // Form fields for the server; "act" picks the action, here the PIN check, and the last
        // three fields come from the logged-in agent's saved credentials.
        HashMap<String, String> post = new HashMap<>();
        post.put("act", "gopin");
        post.put("pin", pin);
        post.put("idagen", PrefsHelper.getAgentId(context));
        post.put("password", PrefsHelper.getPassword(context));
        post.put("lisensikey", PrefsHelper.getLicenseKey(context));
        Call<PinResponse> call = services.sendRequest(post);
        call.enqueue(new Callback<PinResponse>() {
            @Override
            public void onResponse(Call<PinResponse> call, Response<PinResponse> response) {
                try {
                    // A response without a parsable body gives null here, so the next line throws
                    // and the catch shows the retry toast.
                    PinResponse pinResponse = response.body();
                    int validation = pinResponse.getValidation();
                    String api_key = pinResponse.getApiKey();
                    if (validation == 1) {
                        appSession = AppConfig.getInstance(context);
                        PrefsHelper.setApiKey(context, api_key);
                        // CLEAR_TOP removes activities above an existing MainActivity in the
                        // stack, and the "startActivity" extra tells MainActivity it was opened
                        // from this lock screen.
                        Intent intent = new Intent(context, MainActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .putExtra("startActivity", true);
                        // This activity is not finished, so it stays below MainActivity in the
                        // back stack unless CLEAR_TOP removes it.
                        startActivity(intent);
                    } else if (validation == 2) {
                        loadingDialog.hideLoading();
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder.setMessage("Password aplikasi Anda salah.")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } else if (validation == 3) {
                        loadingDialog.hideLoading();
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder.setMessage("Status Member NONAKTIF.")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }else if (validation == 5) {
                        loadingDialog.hideLoading();
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder.setMessage("Status lisensi Nonaktif!")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                    // Runs on every path through the try, including success and unmatched codes,
                    // so the spinner never stays up; for codes 2, 3 and 5 it is hidden a second
                    // time.
                    loadingDialog.hideLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingDialog.hideLoading();
                    Toast.makeText(context, "Silahkan coba beberapa saat lagi, pastikan koneksi internet Anda stabil.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<PinResponse> call, Throwable t) {
                loadingDialog.hideLoading();
                Toast.makeText(context, "Silahkan coba beberapa saat lagi, pastikan koneksi internet Anda stabil.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Asks the user to confirm before anything is sent; only the Ya button goes on to
     * requestPasswordReset, and Tidak just closes the dialog.
     */
    public void showResetPasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Anda yakin ingin melakukan reset password app? Jika ya maka system akan mengirim password app baru ke nomor handphone yang sudah terdaftar di system kami.")
                .setCancelable(false)
                .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            requestPasswordReset();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sends a reset request to the same endpoint as verifyPin. On validation 1 the server's
     * success message is shown through AlertHelper; 2, 3 and 5 get dialogs as in verifyPin;
     * nothing moves to another screen.
     */
    private void requestPasswordReset() {
        loadingDialog.showLoading();
        ApiService services = RetrofitClient.getClient(PrefsHelper.getBaseUrl(context)).create(ApiService.class);
        HashMap<String, String> post = new HashMap<>();
        post.put("act", "resset");
        // This action does not use a PIN, but the field is still sent, filled with "-".
        post.put("pin", "-");
        // Unlike the PIN check, this request also includes the saved username.
        post.put("username", PrefsHelper.getUsername(context));
        post.put("idagen", PrefsHelper.getAgentId(context));
        post.put("password", PrefsHelper.getPassword(context));
        post.put("lisensikey", PrefsHelper.getLicenseKey(context));
        Call<PinResponse> call = services.sendRequest(post);
        call.enqueue(new Callback<PinResponse>() {
            @Override
            public void onResponse(Call<PinResponse> call, Response<PinResponse> response) {
                try {
                    PinResponse pinResponse = response.body();
                    int validation = pinResponse.getValidation();
                    // Success shows a message only; the loading dialog is hidden by the shared
                    // call after the branch chain.
                    if (validation == 1) {
                        AlertHelper alertHelper = new AlertHelper(context);
                        alertHelper.showMessage("Password APP Baru berhasil di kirim.");
                    } else if (validation == 2) {
                        loadingDialog.hideLoading();
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder.setMessage("Data member tidak di temukan.")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } else if (validation == 3) {
                        loadingDialog.hideLoading();
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder.setMessage("Status Member NONAKTIF.")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }else if (validation == 5) {
                        loadingDialog.hideLoading();
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder.setMessage("Status lisensi Nonaktif!")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                    loadingDialog.hideLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Same handling as in verifyPin: any failure to read the body is shown as the
                    // generic retry toast.
                    loadingDialog.hideLoading();
                    Toast.makeText(context, "Silahkan coba beberapa saat lagi, pastikan koneksi internet Anda stabil.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<PinResponse> call, Throwable t) {
                loadingDialog.hideLoading();
                Toast.makeText(context, "Silahkan coba beberapa saat lagi, pastikan koneksi internet Anda stabil.", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Shown only after the prompt reports that no biometrics are enrolled; it opens the system
        // enrollment screen, and onResume resets the icons when the user returns.
        if (id == R.id.img_fingerprint_setup) {
            startActivity(new Intent(Settings.ACTION_FINGERPRINT_ENROLL));
        } else if (id == R.id.img_fingerprint) {
            try{
                // The key is only made on API 24 and above, because
                // setInvalidatedByBiometricEnrollment needs that level; on older devices no key is
                // made here, so no prompt can open.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        // The key requires user authentication, so the cipher can only be used
                        // after a successful prompt, and it stops working once new biometrics are
                        // enrolled. Making it again here gives a new key for the current PIN
                        // alias.
                        createKey(new KeyGenParameterSpec.Builder(""+PrefsHelper.getPin(context), KeyProperties.PURPOSE_ENCRYPT |
                                KeyProperties.PURPOSE_DECRYPT)
                                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                                .setUserAuthenticationRequired(true)
                                .setInvalidatedByBiometricEnrollment(true)
                                .build());
                    }
                }

                Cipher cipher = createCipher();
                // If getSecretKey returned null, or createCipher did, this throws; the catch below
                // swallows it and no prompt is shown.
                cipher.init(Cipher.ENCRYPT_MODE, getSecretKey());
                // With no stored PIN, a successful prompt would have nothing to send to verifyPin,
                // so the prompt is skipped.
                if(!PrefsHelper.getPin(context).isEmpty()){
                    biometricPrompt.authenticate(promptInfo, new BiometricPrompt.CryptoObject(cipher));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        } else if (id == R.id.tv_reset_password){
            showResetPasswordDialog();
        }
    }

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        AppConfig.getInstance(this);
        loadingDialog = new LoadingDialog(context);
        // Window features have to be requested before setContentView, so this must stay ahead of
        // the layout inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pin_lock);

        profileImage = findViewById(R.id.img_profile);
        userNameText = findViewById(R.id.tv_name);
        userNameText.setText(PrefsHelper.getName(context));

        UiUtils.loadImage(context, profileImage, PrefsHelper.getBaseUrl(context)+"img_profile/"+ PrefsHelper.getAgentId(context) +"_"+context.getString(R.string.app_id)+".jpg");

        pinLockView = (PinLockView) findViewById(R.id.pin_lock_view);
        indicatorDots = (IndicatorDots) findViewById(R.id.indicator_dots);
        pinLockView.attachIndicatorDots(indicatorDots);
        pinLockView.setPinLockListener(pinListener);
        // Sets when onComplete fires: after the sixth digit, not on a button press.
        pinLockView.setPinLength(6);
        pinLockView.setTextColor(ContextCompat.getColor(this, R.color.pin_text_color));
        indicatorDots.setIndicatorType(0);

        resetPasswordText = findViewById(R.id.tv_reset_password);
        resetPasswordText.setOnClickListener(this);

        // Fingerprint
        fingerprintIcon = findViewById(R.id.img_fingerprint);
        fingerprintIcon.setOnClickListener(this);
        fingerprintSetupIcon = findViewById(R.id.img_fingerprint_setup);
        fingerprintSetupIcon.setOnClickListener(this);
        fingerprintLayout = (LinearLayout)findViewById(R.id.layout_fingerprint);

        executor = ContextCompat.getMainExecutor(this);
        // The prompt is tied to this activity, and its callbacks run on the main executor, so they
        // can touch views and start activities directly.
        biometricPrompt = new BiometricPrompt(PinLock.this,
                executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode,
                                              @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Only this error changes the UI: the fingerprint icon is swapped for the setup
                // icon. Other errors, including the user pressing the negative button, are
                // ignored, leaving the PIN pad as the way in.
                if (errorCode == BiometricPrompt.ERROR_NO_BIOMETRICS){
                    fingerprintSetupIcon.setVisibility(View.VISIBLE);
                    fingerprintIcon.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(),
                            "Seting Fingerprint Anda", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onAuthenticationSucceeded(
                    @NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                try{
                    // Biometric success unlocks nothing locally; it sends the stored PIN through
                    // the same server check as a typed PIN, so a wrong stored PIN still ends in
                    // the wrong-password dialog.
                    verifyPin(PrefsHelper.getPin(context));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                Toast.makeText(getApplicationContext(), "Authentication failed",
                        Toast.LENGTH_SHORT).show();
            }
        });

        // The negative button text is required for a biometric-only prompt; confirmation is turned
        // off, so passive biometrics unlock without a further tap.
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("MD Payment")
                .setSubtitle("Masuk menggunakan fingerprint")
                .setNegativeButtonText("LEWATI")
                .setConfirmationRequired(false)
                .build();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the icon swap that onAuthenticationError makes, so coming back from enrollment
        // settings shows the fingerprint icon again.
        fingerprintSetupIcon.setVisibility(View.GONE);
        fingerprintIcon.setVisibility(View.VISIBLE);
        BiometricManager biometricManager = BiometricManager.from(this);
        // Checks for strong biometrics or a device credential. Only the four results below are
        // handled; any other status leaves the screen with the PIN pad and the visible fingerprint
        // icon.
        switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG
                | BiometricManager.Authenticators.DEVICE_CREDENTIAL)) {
            // When authentication is possible, the prompt opens on its own every time the activity
            // resumes, using the same key-and-cipher steps as tapping the fingerprint icon.
            case BiometricManager.BIOMETRIC_SUCCESS:
                    try{
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                createKey(new KeyGenParameterSpec.Builder(""+PrefsHelper.getPin(context), KeyProperties.PURPOSE_ENCRYPT |
                                        KeyProperties.PURPOSE_DECRYPT)
                                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                                        .setUserAuthenticationRequired(true)
                                        .setInvalidatedByBiometricEnrollment(true)
                                        .build());
                            }
                        }

                        Cipher cipher = createCipher();
                        cipher.init(Cipher.ENCRYPT_MODE, getSecretKey());
                        // This stops the automatic prompt when no PIN has been saved yet.
                        if(!PrefsHelper.getPin(context).isEmpty()){
                            biometricPrompt.authenticate(promptInfo, new BiometricPrompt.CryptoObject(cipher));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                break;
            // Without biometric hardware, or while it is unavailable, the whole fingerprint area
            // is hidden, so only the PIN pad remains.
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                fingerprintLayout.setVisibility(View.GONE);
                Toast.makeText(context, "Tidak ada fitur biometrik yang tersedia di perangkat ini.", Toast.LENGTH_LONG).show();
                Log.e("MY_APP_TAG", "No fingerprint features available on this device.");
                break;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                fingerprintLayout.setVisibility(View.GONE);
                Toast.makeText(context, "Fitur fingerprint saat ini tidak tersedia.", Toast.LENGTH_LONG).show();
                Log.e("MY_APP_TAG", "Biometric features are currently unavailable.");
                break;
            // The icons are left as they are here; the setup icon appears only after a prompt
            // fails with ERROR_NO_BIOMETRICS.
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                Toast.makeText(context, "Seting fingerprint.", Toast.LENGTH_LONG).show();
                break;
        }
    }
}
