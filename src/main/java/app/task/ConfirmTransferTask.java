/*
 * Asks the server to confirm the transfer for the order id held in the shared AppConfig, and keeps
 * a progress dialog up while it waits. A "sukses" reply marks the order Confirmed, opens Detail,
 * and then updates the views of the calling screen. Any other reply shows the server's keterangan
 * text in an alert. An empty or malformed reply ends in a retry toast. onPreExecute must run
 * first, because every path of onPostExecute dismisses the dialog it creates.
 */
package app.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;
import android.view.View;
import android.widget.TextView;

import cylenor.com.mdpayment.activity.Detail;

import java.util.HashMap;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONObject;

import app.util.AppConfig;
import app.util.PrefsHelper;
import app.ui.AlertHelper;
import app.network.HttpClient;

public class ConfirmTransferTask extends AsyncTask<String, String, String> {
    /**
     * The reply starts as "", so a request that throws gives onPostExecute an empty string that
     * fails JSON parsing.
     */
    private String tag = "BatalTransaksi", response = "";
    private FancyButton buttonView;
    private TextView textOne, textTwo, textThree;
    private ProgressDialog progressDialog;
    private AppConfig order;
    private Context context;

    public ConfirmTransferTask(Context context, FancyButton buttonView, TextView textOne, TextView textTwo, TextView textThree) {
        PrefsHelper.getInstance();
        this.context = context;
        this.textOne = textOne;
        this.textTwo = textTwo;
        this.buttonView = buttonView;
        this.textThree = textThree;
    }

    @Override
    protected String doInBackground(String... params) {
        order = AppConfig.getInstance(context);
        // The fixed confirm script name is appended to the base URL stored in preferences.
        String url_location = PrefsHelper.getVpnUrl(context)+"confirm_transfer.php";
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("username", PrefsHelper.getLoginUsername(context));
        p.put("idagen", PrefsHelper.getIdAgen(context));
        p.put("password", PrefsHelper.getLoginPassword(context));
        p.put("merchant", PrefsHelper.getMerchant(context));
        // The order id is read on the background thread, so it must be set on AppConfig before
        // execute().
        p.put("idOrder", String.valueOf(order.getOrderId()));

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
        // Built on the UI thread before the request starts; it is dismissed in both result
        // branches and in the catch block.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Mohon menunggu..");
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            // An empty reply, or a missing "response" or "keterangan" key, throws here and goes to
            // the catch block.
            JSONObject jo = new JSONObject(result);
            String response = jo.getString("response");
            String keterangan = jo.getString("keterangan");

            if (response.equals("sukses")) {
                progressDialog.dismiss();

                order = AppConfig.getInstance(context);
                // CLEAR_TOP reuses an existing Detail in the back stack, and NO_ANIMATION
                // suppresses the transition; the boolean extra is passed along to Detail.
                Intent intent = new Intent(context, Detail.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("detailpemesanasanan", true);
                context.startActivity(intent);
                // The status is written to the shared AppConfig after Detail is started. The views
                // updated next belong to the calling screen and are changed even though Detail now
                // comes to the front.
                order.setOrderStatus("Confirmed");
                textThree.setText("Confirmed");
                textThree.setVisibility(View.VISIBLE);
                buttonView.setVisibility(View.GONE);
                textOne.setVisibility(View.GONE);
                textTwo.setVisibility(View.VISIBLE);
            } else {
                progressDialog.dismiss();

                order = AppConfig.getInstance(context);
                AlertHelper alert = new AlertHelper(context);
                alert.showAlert(keterangan);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The dialog is also dismissed here so a parse failure does not leave it on screen.
            progressDialog.dismiss();
            Toast.makeText(context, "Silahkan coba beberapa saat lagi, pastikan koneksi internet Anda stabil.", Toast.LENGTH_LONG).show();
        }
    }
}
