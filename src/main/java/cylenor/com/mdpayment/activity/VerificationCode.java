/*
 * Lets the user finish a login with a one-time code, either typed and submitted with a button or
 * pushed in by a broadcast while the screen is resumed. The code is sent together with the
 * username and password already stored in PrefsHelper to the login endpoint. A status of 1 copies
 * the account and merchant fields into PrefsHelper, opens MainActivity or SetPinLock depending on
 * the PIN status, and starts a SyncTask. Statuses 2 to 5 show a blocking dialog instead. onCreate
 * must set context and the views before onResume registers the receiver, because the receiver and
 * the network callback both use them.
 */
package cylenor.com.mdpayment.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cylenor.com.pulsajepara.R;

import app.network.AccountInfo;
import app.network.ApiService;
import app.network.LoadingDialog;
import app.network.RetrofitClient;
import app.util.AppConfig;
import app.util.PrefsHelper;

import com.google.android.material.textfield.TextInputEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;

import app.ui.AlertHelper;
import app.network.NetworkChecker;
import connection.NetworkSetup;
import task.SyncTask;

public class VerificationCode extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set to the activity itself in onCreate; the receiver registration, PrefsHelper calls and
     * dialogs all depend on it being set first.
     */
    private Context context;
    private TextInputEditText otpField;
    private ProgressBar progressBar;
    /**
     * Only assigned after a successful login, once the new session values have been written.
     */
    private AppConfig dataManager;
    private NetworkChecker connectionChecker;
    /**
     * Shown for the whole login request; every branch of both callbacks dismisses it so it cannot
     * stay on screen.
     */
    LoadingDialog loadingDialog;

    // Fills the OTP field from the broadcast message (without its first character) and submits it.
    private final BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getExtras().getString("message").charAt(0);
            // The first character of the message is dropped, so a message "A123456" fills
            // "123456", and a one-character message yields an empty string, which only clears the
            // field.
            String str = intent.getExtras().getString("message").substring(1);
            try {
                if (str.isEmpty()) {
                    otpField.setText("");
                } else {
                    otpField.setText(str);
                    // Submits straight away; verifyOtp re-reads the code from otpField, so the
                    // text must be set before this call.
                    verifyOtp();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Calls PrefsHelper.getInstance() at construction, before onCreate runs; the returned value is
     * not kept.
     */
    public VerificationCode() {
        PrefsHelper.getInstance();
    }

    /**
     * Posts the code, credentials, merchant and lisensikey as a form map to the server whose base
     * URL is stored in PrefsHelper. The request is asynchronous, and Retrofit delivers both
     * callbacks on the main thread, so they can update views and start activities directly.
     */
    private void submitLogin(final String username, final String password, final String loginCode) {
        loadingDialog.show();
        final ApiService apiService = RetrofitClient.getRetrofit(PrefsHelper.getVpnUrl(context)).create(ApiService.class);
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("kodeotp_y", loginCode);
        postParams.put("username", username);
        postParams.put("password", password);
        postParams.put("merchant", PrefsHelper.getMerchant(context));
        postParams.put("lisensikey", PrefsHelper.getLisensiKey(context));
        apiService.login(postParams).enqueue(new Callback<AccountInfo>() {
            @Override
            public void onResponse(Call<AccountInfo> call, Response<AccountInfo> response) {
                // A null body makes getStatusLogin throw, which lands in the catch below and shows
                // the network error toast.
                int statusLogin = 0;
                try {
                    statusLogin = response.body().getStatusLogin();
                    // Success path: the session values are written before the next activity
                    // starts, so that screen reads the new login data.
                    if (statusLogin == 1) {
                        loadingDialog.dismiss();
                        PrefsHelper.setSessionLogin(context, "masuk");
                        PrefsHelper.setNamaUser(context, response.body().getName());
                        PrefsHelper.setSaldo(context, response.body().getBalance());
                        PrefsHelper.setEmailUser(context, response.body().getEmail());
                        PrefsHelper.setSessionKey(context, response.body().getSessionKey());
                        PrefsHelper.setNamaMerchant(context, response.body().getMerchantName());
                        PrefsHelper.setAlamatMerchant(context, response.body().getMerchantAddress());
                        PrefsHelper.setPhoneMerchant(context, response.body().getMerchantPhone());
                        PrefsHelper.setEmailMerchant(context, response.body().getMerchantEmail());
                        PrefsHelper.setWebMerchant(context, response.body().getMerchantWeb());
                        PrefsHelper.setLoginUsername(context, response.body().getPhone());
                        PrefsHelper.setIdAgen(context, response.body().getAgentId());
                        PrefsHelper.setLoginPassword(context, response.body().getPassword());
                        dataManager = AppConfig.getInstance(context);
                        // Comparing against the literal first means a null PIN status also goes to
                        // SetPinLock rather than throwing.
                        if ("ok".equals(response.body().getStatusPin())) {
                            startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("loginVerify", true));
                        } else {
                            startActivity(new Intent(context, SetPinLock.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("loginVerify", true));
                        }
                        new AlertHelper(context).show("Login berhasil...");
                        // The sync runs after navigation has been requested, using the session key
                        // just stored.
                        new SyncTask(context).execute();
                    } else if (statusLogin == 2) {
                        loadingDialog.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("Kode OTP salah. Atau sudah kadaluarsa.").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else if (statusLogin == 3) {
                        loadingDialog.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("Status Member NONAKTIF.").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else if (statusLogin == 4) {
                        loadingDialog.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("Status Member GANDA. Silahkan hubungi Administrator Anda.").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else if (statusLogin == 5) {
                        loadingDialog.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("Kode lisensi merchant salah!.").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }

                    // Also covers status 0 or any value above 5, which show no message and only
                    // close the loading dialog.
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingDialog.dismiss();
                    Toast.makeText(context, "Error Jaringan : " + e, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<AccountInfo> call, Throwable t) {
                // Transport failures such as timeouts or no route end here, with the throwable
                // text shown to the user.
                loadingDialog.dismiss();
                Toast.makeText(context, "Error Jaringan : " + t, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Checks connectivity first, then requires a non-empty code; only then are the stored username
     * and password read and the request sent. Only Resources.NotFoundException is caught here.
     */
    protected void verifyOtp() {
        try {
            // The bar stays hidden; progress is shown by loadingDialog inside submitLogin instead.
            progressBar.setVisibility(View.INVISIBLE);
            if (connectionChecker.isConnected()) {
                if (otpField.getText().toString().length() != 0) {
                    String loginCode = otpField.getText().toString();
                    String name = PrefsHelper.getLoginUsername(context);
                    String password = PrefsHelper.getLoginPassword(context);
                    submitLogin(name, password, loginCode);
                } else {
                    Toast.makeText(getApplicationContext(), "Lengkapi kode OTP APP!", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Cek koneksi internet Anda", Toast.LENGTH_SHORT).show();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // One view submits the code, the other closes the screen; the position of default among
        // the cases does not change which case matches.
        switch (v.getId()) {
            case R.id.ApkProtector_dup_0x7f090276:
                verifyOtp();
                break;
            default:
                break;
            case R.id.ApkProtector_dup_0x7f090085:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ApkProtector_dup_0x7f0c0030);
        // Must be assigned before the dialog and NetworkSetup use it, and before onResume
        // registers the receiver.
        context = this;
        AppConfig.getInstance(this);
        loadingDialog = new LoadingDialog(context);
        try {
            NetworkSetup.setup(context);
            connectionChecker = new NetworkChecker(getApplicationContext());
            otpField = findViewById(R.id.ApkProtector_dup_0x7f090239);
            progressBar = findViewById(R.id.ApkProtector_dup_0x7f090277);
            progressBar.setVisibility(View.INVISIBLE);
            findViewById(R.id.ApkProtector_dup_0x7f090276).setOnClickListener(this);
            findViewById(R.id.ApkProtector_dup_0x7f090085).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // so the call is wrapped and any failure ignored.
            context.unregisterReceiver(otpReceiver);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {

            // Registered on each resume; broadcasts with this action carry the code in their
            // "message" extra, which otpReceiver consumes.
            context.registerReceiver(otpReceiver, new IntentFilter("cylenor.com.hebatpay.DISPLAY_MESSAGE"));

        } catch (Exception e) {
            e.printStackTrace();
            e.getStackTrace();
        }
    }

}
