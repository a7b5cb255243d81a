/*
 * Reuses the pin-lock layout with the fingerprint and reset-password views hidden, and collects a
 * 6-digit PIN twice through PinLockView callbacks. The first entry is held in firstPin. A matching
 * second entry goes to savePin, while a different one clears firstPin and starts over. savePin
 * sends the change through Retrofit's editPassword. Only on status 1 does it write the PIN and its
 * status to PrefsHelper and then replace this screen with MainActivity.
 */
package cylenor.com.mdpayment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;

import java.util.HashMap;

import app.network.ApiService;
import app.network.LoadingDialog;
import app.network.PinResponse;
import app.network.RetrofitClient;
import app.ui.AlertHelper;
import app.util.PrefsHelper;
import cylenor.com.pulsajepara.R;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lets the member choose the PIN (the app password) that PinLock later checks: typed twice, sent to the
 * server, then stored with the PIN status "ok" before MainActivity opens.
 */
public class SetPinLock extends AppCompatActivity {
    private Context context;
    private TextView promptText;
    private LoadingDialog loadingDialog;
    /**
     * Null while the screen waits for the first entry; once set, the next completed entry is the
     * confirmation.
     */
    private String firstPin;

    private final PinLockListener pinListener = new PinLockListener() {
        @Override
        public void onComplete(String pin) {
            if (firstPin == null) {
                firstPin = pin;
                promptText.setText("Ulangi PIN Anda");
            } else if (firstPin.equals(pin)) {
                savePin(pin);
            } else {
                firstPin = null;
                promptText.setText("Buat PIN baru (6 angka)");
                Toast.makeText(context, "PIN tidak sama, ulangi.", Toast.LENGTH_SHORT).show();
            }
        }

        // Nothing happens on clearing or on each digit; only a full 6-digit entry matters.
        @Override
        public void onEmpty() {
        }

        @Override
        public void onPinChange(int length, String intermediatePin) {
        }
    };

    private void savePin(final String pin) {
        // Shown before the call and dismissed in both callbacks, so it never stays up.
        loadingDialog.show();
        ApiService services = RetrofitClient.getRetrofit(PrefsHelper.getVpnUrl(context)).create(ApiService.class);
        HashMap<String, String> post = new HashMap<>();
        post.put("act", "edit");
        post.put("pin", "");
        post.put("username", PrefsHelper.getLoginUsername(context));
        post.put("idagen", PrefsHelper.getIdAgen(context));
        post.put("password", PrefsHelper.getLoginPassword(context));
        // The new PIN is sent as both the new password and its repetition; username, idagen, the
        // login password and lisensikey are read from PrefsHelper.
        post.put("passwordbaru", pin);
        post.put("ulangpasswordbaru", pin);
        post.put("lisensikey", PrefsHelper.getLisensiKey(context));
        services.editPassword(post).enqueue(new Callback<PinResponse>() {
            @Override
            public void onResponse(Call<PinResponse> call, Response<PinResponse> response) {
                loadingDialog.dismiss();
                // Like any status other than 1, a missing body fails the save; Retrofit gives a
                // null body for an HTTP error status.
                if (response.body() != null && response.body().getStatus() == 1) {
                    // The PIN is stored only after the server accepted it, so a failure leaves the
                    // stored PIN and status untouched.
                    PrefsHelper.setPin(context, pin);
                    PrefsHelper.setStatusPin(context, "ok");
                    // CLEAR_TOP together with finish() leaves no PIN setup screen to go back to.
                    startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                } else {
                    // Back to the first step: both entries have to be typed again.
                    firstPin = null;
                    promptText.setText("Buat PIN baru (6 angka)");
                    new AlertHelper(context).showMessage("PIN gagal disimpan.");
                }
            }

            @Override
            public void onFailure(Call<PinResponse> call, Throwable t) {
                // firstPin is kept on a network failure, so the prompt stays on the repeat step
                // and the next matching entry sends the request again.
                loadingDialog.dismiss();
                Toast.makeText(context, "Silahkan coba beberapa saat lagi, pastikan koneksi internet Anda stabil.", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        loadingDialog = new LoadingDialog(context);
        setContentView(R.layout.activity_pin_lock);
        findViewById(R.id.layout_fingerprint).setVisibility(View.GONE);
        findViewById(R.id.tv_reset_password).setVisibility(View.GONE);
        promptText = findViewById(R.id.tv_name);
        promptText.setText("Buat PIN baru (6 angka)");
        PinLockView pinLockView = findViewById(R.id.pin_lock_view);
        pinLockView.attachIndicatorDots((IndicatorDots) findViewById(R.id.indicator_dots));
        pinLockView.setPinLockListener(pinListener);
        // onComplete fires once 6 digits have been entered.
        pinLockView.setPinLength(6);
    }
}
