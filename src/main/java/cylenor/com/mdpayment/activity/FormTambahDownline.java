/*
 * A downline registration form whose four inputs are sent, along with stored credentials, session
 * key and license key, by RegisterDownlineTask whenever any options-menu item other than home is
 * tapped. A non-cancelable progress dialog is created in onPreExecute and dismissed on every path
 * of onPostExecute. The server's JSON reply is echoed back into the inputs, then either a success
 * message with a system notification or an INFO alert is shown.
 */
package cylenor.com.mdpayment.activity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;

import app.ui.AlertHelper;

import app.network.HttpClient;

import app.util.AppConfig;
import app.util.PrefsHelper;

import cylenor.com.pulsajepara.R;

import java.util.HashMap;

import org.json.JSONObject;

public class FormTambahDownline extends AppCompatActivity {
    /**
     * These are read by the task to build the request and overwritten with the server's echo when
     * it returns.
     */
    private AppCompatEditText nameInput, phoneInput, markupInput, addressInput;
    private Context context;

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.ApkProtector_dup_0x7f090450);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Tambah Downline");
        toolbar.setTitleTextColor(getResources().getColor(R.color.ApkProtector_dup_0x7f060001));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Tapping the notification opens MainInbox with CLEAR_TOP, and FLAG_ONE_SHOT lets the pending
     * intent fire once. Using id 0 means each new notification replaces the last. Priority is set
     * twice; the later MAX value is the one kept.
     */
    private void showRegistrationNotification(String message) {

        Intent intent = new Intent(this, MainInbox.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_IMMUTABLE);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ApkProtector_dup_0x7f080061)
                .setContentTitle("Info Pendaftaran Downline")
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setContentIntent(pIntent)
                .setTicker(message)
                .setSmallIcon(R.drawable.ApkProtector_dup_0x7f080061)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setPriority(NotificationCompat.PRIORITY_MAX);

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(0, notificationBuilder.build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ApkProtector_dup_0x7f0c0021);
        // Only Resources.NotFoundException is caught: it is logged and the activity stays open
        // with whatever was set up.
        try {

            context = this;
            AppConfig.getInstance(this);

            ImageView btnBack = (ImageView) findViewById(R.id.ApkProtector_dup_0x7f090084);

            nameInput = (AppCompatEditText) findViewById(R.id.ApkProtector_dup_0x7f0902f6);
            phoneInput = (AppCompatEditText) findViewById(R.id.ApkProtector_dup_0x7f090340);
            markupInput = (AppCompatEditText) findViewById(R.id.ApkProtector_dup_0x7f090297);
            addressInput = (AppCompatEditText) findViewById(R.id.ApkProtector_dup_0x7f090069);
            setupToolbar();

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ApkProtector_dup_0x7f0d0005, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home finishes the activity, and every other menu item starts a new registration task.
        // The modal progress dialog covers the screen while a request runs.
        if (item.getItemId() == android.R.id.home)
            finish();
        else {
            RegisterDownlineTask task = new RegisterDownlineTask(context, nameInput, phoneInput, markupInput, addressInput);
            task.execute();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public class RegisterDownlineTask extends AsyncTask<Void, Void, String> {
        private String tag = "DataProfile";
        private String response = "";
        private ProgressDialog progressDialog;

        private Context context;
        private AppCompatEditText nameInput, phoneInput, markupInput, addressInput;

        public RegisterDownlineTask(Context context, AppCompatEditText nameInput, AppCompatEditText phoneInput,
                                    AppCompatEditText markupInput, AppCompatEditText addressInput) {
            PrefsHelper.getInstance();
            this.context = context;
            this.nameInput = nameInput;
            this.phoneInput = phoneInput;
            this.markupInput = markupInput;
            this.addressInput = addressInput;
        }

        @Override
        protected String doInBackground(Void... arg0) {

            // The task's context is replaced by the outer activity before the url and prefs are
            // read.
            AppConfig.getInstance(context = FormTambahDownline.this);

            String url = PrefsHelper.getVpnUrl(context) + context.getString(R.string.ApkProtector_dup_0x7f1001bf);

            HashMap<String, String> params = new HashMap<String, String>();

            getIntent().getExtras();

            // The request carries the stored credentials, the four form fields, the session and
            // license keys, and act set to "post".
            params.put("username", PrefsHelper.getLoginUsername(context));
            params.put("idagen", PrefsHelper.getIdAgen(context));
            params.put("password", PrefsHelper.getLoginPassword(context));
            params.put("merchant", PrefsHelper.getMerchant(context));
            params.put("nama", nameInput.getText().toString());
            params.put("phone", phoneInput.getText().toString());
            params.put("markup", markupInput.getText().toString());
            params.put("alamat", addressInput.getText().toString());
            params.put("session_key", PrefsHelper.getSessionKey(context));
            params.put("lisensikey", PrefsHelper.getLisensiKey(context));
            params.put("act", "post");

            // Only the parameter names are logged, not their values.
            Log.d(tag, "" + params.keySet());
            // On any failure response stays "", so the JSON parse in onPostExecute throws: the
            // dialog is dismissed and the network-error toast shown.
            try {
                response = new HttpClient().post(url, params);
                Log.d("response", response);
            } catch (Exception e) {
                e.printStackTrace();
                e.getStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // status and keterangan are read before any input is touched, so a reply missing
                // either leaves the fields intact and goes to the toast.
                JSONObject json = new JSONObject(response);
                String status = json.getString("status");
                String keterangan = json.getString("keterangan");

                // All six keys are required. A missing key skips to the catch's toast, after
                // some fields may already have been overwritten. The inputs are overwritten
                // with the server's echo before the status is checked, on success and failure
                // alike.
                String nama = json.getString("nama");
                String phone = json.getString("phone");
                String markup = json.getString("markup");
                String alamat = json.getString("alamat");
                nameInput.setText(nama);
                phoneInput.setText(phone);
                markupInput.setText(markup);
                addressInput.setText(alamat);

                // Only the exact "sukses" counts as success. Any other status shows keterangan as
                // an INFO alert, and the dialog is dismissed on both branches.
                if (status.equals("sukses")) {
                    progressDialog.dismiss();
                    showRegistrationNotification(keterangan);
                    new AlertHelper(context).showSuccess("Pendaftaran Berhasil", keterangan);

                } else {
                    progressDialog.dismiss();
                    new AlertHelper(context).showAlert("INFO", keterangan);
                }
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(context, "Silahkan coba beberapa saat lagi, pastikan koneksi internet Anda stabil.", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is built on the UI thread before doInBackground, so each dismiss in
            // onPostExecute has a dialog to close.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Mohon menunggu..");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
    }
}
