/*
 * Shows a registration form whose phone field is prefilled from the AppConfig session, and starts
 * a RegisterTask on each register tap. The task reads the four fields, adds the stored merchant
 * id, the license key and a fixed action value, and posts them to a sign-up URL built from the
 * stored VPN base URL. The JSON reply decides what follows. Status "sukses" opens
 * showSuccessDialog, whose OK button goes to SignIn. Any other status shows the server's message
 * in an alert, and a reply that cannot be parsed shows a connection toast. The sign-in link goes
 * straight to SignIn.
 */
package cylenor.com.mdpayment.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import app.network.HttpClient;
import app.ui.AlertHelper;
import app.util.AppConfig;
import app.util.PrefsHelper;
import app.util.UiUtils;

import cylenor.com.pulsajepara.R;

import customfonts.MyEditText;
import customfonts.MyTextView;

import java.util.HashMap;

import org.json.JSONObject;

public class SignUp extends AppCompatActivity implements View.OnClickListener{
    private MyEditText addressField;
    private MyEditText referralField;
    /**
     * Set to this activity in onCreate and handed to RegisterTask and showSuccessDialog, so it is
     * null until onCreate has run.
     */
    private Context context;
    private ImageView logoView;
    private MyEditText phoneField;
    private MyEditText nameField;
    private AppConfig session;
    private MyTextView registerButton;
    private MyTextView signInLink;

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        // All view lookups and listener setup share one try, so an exception at any step is
        // printed and every later step is skipped.
        try {
            context = this;
            session = AppConfig.getInstance(this);
            registerButton = (MyTextView) findViewById(R.id.register);
            logoView = (ImageView) findViewById(R.id.logoView);
            phoneField = (MyEditText) findViewById(R.id.phoneNumber);
            // The phone number comes from a value kept in the shared AppConfig session, so it is
            // filled before the user types anything.
            phoneField.setText(session.getSignUpPhone());
            nameField = (MyEditText) findViewById(R.id.fullName);
            addressField = (MyEditText) findViewById(R.id.address);
            referralField = (MyEditText) findViewById(R.id.referralCode);
            signInLink = (MyTextView) findViewById(R.id.signInLink);
            signInLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SignUp.this, SignIn.class);
                    startActivity(intent);
                }
            });

            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap builds a new task because an AsyncTask instance can be executed
                    // only once. The task's non-cancelable progress dialog then covers the form
                    // until the reply is handled.
                    new RegisterTask(context, nameField, phoneField, addressField, referralField)
                            .execute();
                }
            });

            // load logo
            if (!PrefsHelper.getLogoMerchant(context).isEmpty())
                UiUtils.loadUrl(context, logoView, PrefsHelper.getLogoMerchant(context));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one registration request. onPreExecute shows a blocking progress dialog on the UI
     * thread, doInBackground builds the form and posts it, and onPostExecute parses the reply and
     * dismisses the dialog on every path. As an inner class it can call SignUp's getIntent and
     * showSuccessDialog directly.
     */
    public class RegisterTask extends AsyncTask<Void, Void, String> {
        private String logTag = "DaftarLangsung";
        private ProgressDialog progressDialog;
        private Context context;
        private EditText nameField, phoneField, addressField, referralField;
        /**
         * Holds the raw reply and stays the empty string if the post throws. onPostExecute parses
         * this field; its argument carries the same value because doInBackground returns it.
         */
        private String response = "";

        public RegisterTask(Context context, EditText nameField, EditText phoneField, EditText addressField, EditText referralField) {
            PrefsHelper.getInstance();

            this.context = context;
            this.nameField = nameField;
            this.phoneField = phoneField;
            this.addressField = addressField;
            this.referralField = referralField;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Proses pendaftaran mohon menunggu..");
            // The user cannot dismiss the dialog, so it stays up until one of the branches in
            // onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @SuppressLint("WrongThread")
        @Override
        protected String doInBackground(Void... voids) {
            // Replaces the context passed to the constructor with the outer activity, so the URL
            // and prefs lookups below always use SignUp itself.
            context = SignUp.this;
            AppConfig.getInstance(context);

            // The endpoint is the stored VPN base URL with the sign-up path string resource
            // appended directly, so any separator must already be part of one of the two parts.
            String url = PrefsHelper.getVpnUrl(context)+ context.getString(R.string.signup);

            HashMap<String, String> params = new HashMap<>();

            getIntent().getExtras();

            // Field text is copied as typed. An empty field is sent as an empty string, and it is
            // the server's reply that reports a rejected form.
            params.put("nama", nameField.getText().toString());
            params.put("phone", phoneField.getText().toString());
            params.put("alamat", addressField.getText().toString());
            params.put("referral_code", referralField.getText().toString());
            params.put("act", "daftar");
            params.put("merchant", PrefsHelper.getMerchant(context));
            params.put("lisensikey",PrefsHelper.getLisensiKey(context));
            // the license key is kept out of the log
            HashMap<String, String> loggedParams = new HashMap<>(params);
            // Only the copy loses the license key, so the request map sent below still includes
            // it.
            loggedParams.remove("lisensikey");
            Log.d(logTag, "" + loggedParams);
            try {
                HttpClient client = new HttpClient();
                // If the post throws, the exception is printed and response keeps its empty
                // initial value. Parsing an empty string then fails in onPostExecute, which leads
                // to the connection toast.
                response = client.post(url, params);
                Log.d("response", response);
            } catch (Exception e) {
                e.printStackTrace();
                e.getStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // The reply must be a JSON object with string fields status and keterangan. If
                // either field is missing, getString throws and control jumps to the toast branch.
                JSONObject objResponse = new JSONObject(response);
                String status = objResponse.getString("status");
                String message = objResponse.getString("keterangan");
                // Only the exact, case-sensitive value "sukses" counts as success. Every other
                // status shows the server's keterangan text in an INFO alert.
                if (status.equals("sukses")) {
                    progressDialog.dismiss();
                    showSuccessDialog("Pendaftaran Anda Berhasil", message);
                } else {
                    progressDialog.dismiss();
                    AlertHelper alertHelper = new AlertHelper(context);
                    alertHelper.show("INFO", message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The dialog is dismissed here as well, so a malformed reply still frees the form.
                progressDialog.dismiss();
                Toast.makeText(context, "Silahkan coba beberapa saat lagi, pastikan koneksi internet Anda stabil.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds a title-less popup from the info_popup layout, fills its title and text, and makes OK
     * close the popup and open SignIn. The window size is copied from the dialog's current
     * attributes and changed to wrap content. It is applied only after show(), so the popup is
     * already on screen when the size is set.
     */
    public void showSuccessDialog(String title, String message) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.info_popup);
        // Cancelable, so pressing back closes the popup without moving on to SignIn.
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        lp.copyFrom(dialog.getWindow().getAttributes());

        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        TextView textTitle = (TextView) dialog.findViewById(R.id.title);
        TextView text = (TextView) dialog.findViewById(R.id.text);
        AppCompatButton ok = (AppCompatButton) dialog.findViewById(R.id.dialogButtonOK);
        textTitle.setText(title);
        text.setText(message);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(SignUp.this, SignIn.class);
                startActivity(intent);
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }
}
