/*
 * Looks up the customer name for the destination number stored in AppConfig, showing a progress
 * dialog during the request. Every parsed reply first shows a toast with either nama_az or a
 * not-found message. When status is "1", the HTML-formatted name is rendered into the name view.
 * In every parsed case, the id view shows the destination number. Failures dismiss the dialog and
 * show a retry toast.
 */
package app.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONObject;

import app.util.AppConfig;
import app.util.PrefsHelper;
import app.network.HttpClient;

public class CustomerNameCheckTask extends AsyncTask<String, String, String> {
    private String tag = "Logintask", response = "";
    private ProgressDialog progressDialog;
    private AppConfig order;
    private Context context;
    private TextView nameTextView, idTextView;

    public CustomerNameCheckTask(Context context, TextView nameTextView, TextView idTextView) {
        PrefsHelper.getInstance();
        this.context = context;
        this.nameTextView = nameTextView;
        this.idTextView = idTextView;
    }

    @Override
    protected String doInBackground(String... params) {
        order = AppConfig.getInstance(context);
        // This endpoint path differs from the ppob lookup used by CustomerNameLookupTask.
        String url_location = PrefsHelper.getVpnUrl(context)+"tiger_modul/cek_nama_pelanggan.php";
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("username", PrefsHelper.getLoginUsername(context));
        p.put("idagen", PrefsHelper.getIdAgen(context));
        p.put("password", PrefsHelper.getLoginPassword(context));
        p.put("merchant", PrefsHelper.getMerchant(context));
        // The customer number comes from the shared AppConfig, so it must be set before execute().
        p.put("nomorIdPelanggan", order.getDestinationNumber());

        Log.d(tag, "" + p.keySet());
        try {
            response = new HttpClient().request(url_location, p);
            Log.d("response", response);
        } catch (Exception e) {
            e.printStackTrace();
            e.getStackTrace();
        }
        return response;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Cek nama pelanggan..");
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            // All four keys are read with getString, so a missing key throws even though
            // keterangan is not used afterwards.
            JSONObject jo = new JSONObject(result);
            String nama = jo.getString("nama");
            String nama_az = jo.getString("nama_az");
            String status = jo.getString("status");
            String keterangan = jo.getString("keterangan");

            // The toast runs before the status check, so it appears for every parsed reply. An
            // empty nama shows the not-found text; otherwise nama_az is shown, not nama.
            Toast.makeText(com.facebook.accountkit.internal.AccountKitController.getApplicationContext(), nama.isEmpty() ? "Nama pelanggan tidak di temukan!!" : nama_az, Toast.LENGTH_LONG).show();

            if (status.equals("1")) {
                progressDialog.dismiss();
                // Html.fromHtml renders any markup in the name, such as <b>, instead of showing
                // the tags as text.
                nameTextView.setText(Html.fromHtml(nama));
                nameTextView.setVisibility(View.VISIBLE);
                idTextView.setText(order.getDestinationNumber());
            } else {
                progressDialog.dismiss();
                // Any status other than "1" leaves the name view unchanged and only fills in the
                // id.
                idTextView.setText(order.getDestinationNumber());
            }
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
            Toast.makeText(context, "Silahkan coba beberapa saat lagi, pastikan koneksi internet Anda stabil.", Toast.LENGTH_LONG).show();
        }
    }
}
