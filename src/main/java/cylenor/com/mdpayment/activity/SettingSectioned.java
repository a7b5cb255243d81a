/*
 * Account settings screen: a dialog sends a password change request to the server, and two
 * switches store "on"/"off" flags through PrefsHelper. onCreate wires the views and reads the
 * stored flags to set each switch, starting or stopping Services to match the notification flag.
 * Only after that does it attach listeners that write the flags back, so restoring the state does
 * not rewrite the preferences. The change-password row opens showChangePasswordDialog; its update
 * button checks the three fields and calls changePassword, which acts on a numeric status in the
 * reply. The shared progressDialog is shown before the request and dismissed on every outcome.
 */
package cylenor.com.mdpayment.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.ui.AlertHelper;
import app.network.ApiService;
import app.network.LoadingDialog;
import app.network.PinResponse;
import app.network.RetrofitClient;
import app.util.AppConfig;
import app.util.PrefsHelper;

import cylenor.com.mdpayment.utils.Services;
import cylenor.com.pulsajepara.R;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

import java.util.HashMap;

public class SettingSectioned extends AppCompatActivity implements View.OnClickListener
{

    /**
     * Set to this activity in onCreate and used by the callbacks for dialogs, toasts and
     * preference access; it is null until onCreate has run.
     */
    private Context context;
    /**
     * Created in onCreate; changePassword shows it, and every response path, including exceptions
     * and network failure, dismisses it.
     */
    LoadingDialog progressDialog;
    private LinearLayout changePasswordLayout;
    private SwitchCompat autoLockSwitch;
    private TextView notificationAccessText;
    private SwitchCompat serviceSwitch;
    
    /**
     * Must run after setContentView, because the toolbar is looked up in the inflated layout;
     * enabling home-as-up makes the back arrow reach onSupportNavigateUp and the android.R.id.home
     * case in onOptionsItemSelected.
     */
    private void setupToolbar() {
        setSupportActionBar((Toolbar)this.findViewById(R.id.ApkProtector_dup_0x7f090450));
        this.getSupportActionBar().setTitle("Seting Akun");
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Sends eight form fields: the stored username, agent id, current app password and licence key
     * come from PrefsHelper, while only the PIN and the two new-password values come from the
     * dialog. Requires onCreate to have set context and progressDialog first.
     */
    private void changePassword(String edt_pin, String edt_newpass, String edt_renewpass,Dialog dialog) {
        this.progressDialog.show();
        // The base URL is the one stored under getVpnUrl, so the request goes to whatever server
        // was last saved there.
        ApiService apiInterface = RetrofitClient.getRetrofit(PrefsHelper.getVpnUrl(this.context)).create(ApiService.class);
        HashMap<String, String> map = new HashMap<String, String>();
        
        map.put("act", "edit");
        map.put("pin", edt_pin);
        map.put("username", PrefsHelper.getLoginUsername(this.context));
        map.put("idagen", PrefsHelper.getIdAgen(this.context));
        map.put("password", PrefsHelper.getLoginPassword(this.context));
        map.put("passwordbaru", edt_newpass);
        map.put("ulangpasswordbaru", edt_renewpass);
        map.put("lisensikey", PrefsHelper.getLisensiKey(this.context));
        
        // enqueue returns at once; the reply arrives later in onResponse or onFailure, which
        // Retrofit on Android delivers on the main thread, so the UI calls below are allowed
        // there.
        apiInterface.editPassword(map).enqueue(new Callback<PinResponse>(){

            @Override
            public void onResponse(Call<PinResponse> call, Response<PinResponse> response) {
                try {
                    // If the HTTP status is not successful, Retrofit leaves body() null, getStatus
                    // then throws NullPointerException, and the catch below turns that into the
                    // generic retry toast.
                    int respon_ = response.body().getStatus();
                    // Status 1 is the success path: a message is shown, recreate rebuilds this
                    // activity so the views reload from preferences, and the dialog passed in is
                    // closed; the loading dialog is cleared by the call after the chain.
                    if (respon_== 1) {
                        new AlertHelper(context).showMessage("Password APP Baru berhasil di edit.");
                        recreate();
                        dialog.dismiss();
                    }
                    else if (respon_== 2) {
                        progressDialog.dismiss();
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder
                                .setMessage("Data member tidak di temukan.")
                                .setCancelable(false)
                                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                    else if (respon_== 3) {
                        progressDialog.dismiss();
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder
                                .setMessage("Status Member NONAKTIF.")
                                .setCancelable(false)
                                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                    else if (respon_== 4) {
                        progressDialog.dismiss();
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder
                                .setMessage("Password lama salah.")
                                .setCancelable(false)
                                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                    else if (respon_== 5) {
                        progressDialog.dismiss();
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder
                                .setMessage("Status lisensi Nonaktif!")
                                .setCancelable(false)
                                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();

                    }
                    else if (respon_== 6) {
                        progressDialog.dismiss();
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder
                                .setMessage("Ulang password baru salah!")
                                .setCancelable(false)
                                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();

                    }
                    // Reached for every status that did not throw, so status 1 and unknown
                    // statuses also clear the loading indicator here.
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(context, "Silahkan coba beberapa saat lagi, pastikan koneksi internet Anda stabil.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<PinResponse> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(context,    "Silahkan coba beberapa saat lagi, pastikan koneksi internet Anda stabil.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds a new title-less dialog on every call; the exit and update listeners capture it, so
     * exit can close it and changePassword can close it after a successful update.
     */
    private void showChangePasswordDialog() {

        Dialog changePasswordDialog = new Dialog(this);
        changePasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        changePasswordDialog.setContentView(R.layout.ApkProtector_dup_0x7f0c0072);
        changePasswordDialog.setCancelable(true);

        // Starts from the window's current attributes and changes only the size to wrap content;
        // the result is applied to the window after show() at the end of this method.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(changePasswordDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        final EditText pinEdittext = (EditText) changePasswordDialog.findViewById(R.id.ApkProtector_dup_0x7f09034d);
        final EditText newPasswordEdittext = (EditText) changePasswordDialog.findViewById(R.id.ApkProtector_dup_0x7f090338);
        final EditText repeatPasswordEdittext = (EditText) changePasswordDialog.findViewById(R.id.ApkProtector_dup_0x7f090487);
        
        AppCompatButton exitButton = (AppCompatButton) changePasswordDialog.findViewById(R.id.ApkProtector_dup_0x7f0900ba);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	changePasswordDialog.dismiss();
            }
        });

        AppCompatButton updateButton = (AppCompatButton) changePasswordDialog.findViewById(R.id.ApkProtector_dup_0x7f0900c0);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Trimming makes whitespace-only input count as empty, and it drops leading and
            	// trailing spaces from the passwords before they are sent.
            	String edt_pin = pinEdittext.getText().toString().trim();
                String edt_newpass = newPasswordEdittext.getText().toString().trim();
                String edt_renewpass = repeatPasswordEdittext.getText().toString().trim();
                // Only emptiness is checked here; a mismatch between the two new passwords is
                // reported by the server as status 6.
                if (!edt_pin.isEmpty() && !edt_newpass.isEmpty() && !edt_renewpass.isEmpty()) {
                	changePassword(edt_pin, edt_newpass, edt_renewpass, changePasswordDialog);
                } else {
                	Toast.makeText(getApplicationContext(), "Mohon lengkapi form.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        changePasswordDialog.show();
        changePasswordDialog.getWindow().setAttributes(layoutParams);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onClick(View view) {
        // Only the change-password row is registered with this listener in onCreate; any other id
        // falls through without action.
        switch (view.getId()) {
            case R.id.ApkProtector_dup_0x7f090198: {
                showChangePasswordDialog();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ApkProtector_dup_0x7f0c002b);
        this.context = SettingSectioned.this;
        // The AppConfig instance returned here is not kept by this activity.
        AppConfig.getInstance(SettingSectioned.this);
        this.setupToolbar();
        this.changePasswordLayout = (LinearLayout)this.findViewById(R.id.ApkProtector_dup_0x7f090198);
        this.changePasswordLayout.setOnClickListener(this);
        this.progressDialog = new LoadingDialog(context);
        
        this.autoLockSwitch = (SwitchCompat)this.findViewById(R.id.ApkProtector_dup_0x7f090343);
        this.notificationAccessText = (TextView)this.findViewById(R.id.ApkProtector_dup_0x7f090376);

        // Opens the system notification-listener settings page so that the user can grant
        // notification access.
        this.notificationAccessText.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                Intent i = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                startActivity(i);
            }
        });
        // Only an exact "on" or "off" changes the switch; any other stored value leaves it in its
        // layout default.
        if (PrefsHelper.getSetingAutoLock(context).equals("on")) {
        	autoLockSwitch.setChecked(true);           
    	}else if (PrefsHelper.getSetingAutoLock(context).equals("off")) {
    		autoLockSwitch.setChecked(false);
		}

        // Attached after the initial setChecked, so restoring the saved state does not write it
        // back; from here on, every toggle stores "on" or "off".
        this.autoLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton compoundButton, boolean status) {
            	PrefsHelper.setSetingAutoLock(context, (status)?"on":"off");
            }
        });
        serviceSwitch = (SwitchCompat)this.findViewById(R.id.ApkProtector_dup_0x7f09031d);
        // Besides setting the switch, this starts or stops Services every time the screen is
        // created, which keeps the running service in line with the stored flag.
        if (PrefsHelper.getSetingNotifikasi(context).equals("on")) {
        	serviceSwitch.setChecked(true);
			startService(new Intent(context,Services.class));
    	}else if (PrefsHelper.getSetingNotifikasi(context).equals("off")) {
    		serviceSwitch.setChecked(false);
			stopService(new Intent(SettingSectioned.this.getApplication(),Services.class));
		}
        // Each toggle starts or stops the service immediately and then stores the new flag, so the
        // next onCreate restores the same state.
        this.serviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton compoundButton, boolean status) {
                if(status == true) {
                    startService(new Intent(context,Services.class));
                    PrefsHelper.setSetingNotifikasi(context, "on");
                } else {
                    stopService(new Intent(SettingSectioned.this,Services.class));
                    PrefsHelper.setSetingNotifikasi(context, "off");
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            default: {
                Toast.makeText(this.getApplicationContext(), menuItem.getTitle(), Toast.LENGTH_SHORT).show();
                break;
            }
            case android.R.id.home: {
                this.finish();
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }
    
}
