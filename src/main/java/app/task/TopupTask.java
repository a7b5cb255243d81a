/*
 * Runs a deposit top-up in three steps. onPreExecute shows a progress dialog held in loading.
 * doInBackground posts the credentials, session and licence keys, and the deposit amount and
 * payment method from the shared AppConfig to the resource-defined top-up link. onPostExecute
 * reads the JSON reply: "sukses" stores the order in AppConfig and opens Detail, "offbank" shows a
 * warning, and anything else shows the server's message. Every path dismisses loading, which only
 * exists once onPreExecute has run, so the task must be started with execute().
 */
package app.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import cylenor.com.mdpayment.activity.Detail;
import cylenor.com.pulsajepara.R;

import java.util.HashMap;

import org.json.JSONObject;

import app.util.AppConfig;
import app.util.PrefsHelper;
import app.ui.AlertHelper;
import app.network.HttpClient;

public class TopupTask extends AsyncTask<String,String,String> {
    private String tag = "GoTopup";
    private String response = "";
    private Context context;
    private AppConfig config;
    private ProgressDialog loading;


    public TopupTask(Context context) {
        PrefsHelper.getInstance();
        this.context = context;
    }


    @Override
    protected String doInBackground(final String... args) {
        config = AppConfig.getInstance(context);
        String url = PrefsHelper.getVpnUrl(context) +
                context.getString(R.string.topup_link);

        HashMap<String, String> Map = new HashMap<>();
        Map.put("username",PrefsHelper.getLoginUsername(context));
        Map.put("idagen",PrefsHelper.getIdAgen(context));
        Map.put("password",PrefsHelper.getLoginPassword(context));
        Map.put("merchant",PrefsHelper.getMerchant(context));
        // Both values come from the shared AppConfig, so they must be set before execute() is
        // called.
        Map.put("jumlahDeposit", config.getDepositAmount());
        Map.put("jenisPembayaran", config.getPaymentMethod());
        Map.put("session_key", PrefsHelper.getSessionKey(context));
        Map.put("lisensikey", PrefsHelper.getLisensiKey(context));
        // Only the parameter names are logged; the values hold credentials
        Log.d(tag,""+Map.keySet());

        try {
            HttpClient hc = new HttpClient();
            response = hc.request(url,Map);
            Log.d("response",response);
        } catch (Exception e) {
            e.printStackTrace();
            e.getStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            // An empty reply from a failed request makes this constructor throw, so it ends in the
            // catch below with the retry toast.
            JSONObject json = new JSONObject(result);

            String respon = json.getString("response");
            // keterangan is read before the branch, so a reply without it fails even on success
            // and falls to the catch.
            String keterangan = json.getString("keterangan");

            if(respon.equals("sukses")){
                loading.dismiss();
                config = AppConfig.getInstance(context);
                // idorder arrives as a string. A non-numeric value throws NumberFormatException
                // here, and the catch then dismisses the dialog a second time and shows the toast.
                config.setOrderId(Integer.parseInt(json.getString("idorder")));
                config.setProductName(json.getString("nama_produk"));
                // Any destination number left in the shared config by an earlier order is cleared.
                config.setDestinationNumber("");

                Intent intent2 = new Intent(context, Detail.class);
                // If Detail is already in the back stack, the activities above it are finished and
                // that instance is brought forward.
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent2.putExtra("detailpemesanasanan", true);
                context.startActivity(intent2);

            }else if (respon.equals("offbank")) {
                loading.dismiss();
                AlertHelper alert = new AlertHelper(context);
                alert.showAlert("WARNING!",keterangan);

            }else{
                loading.dismiss();
                config = AppConfig.getInstance(context);
                AlertHelper alert = new AlertHelper(context);
                alert.showMessage(keterangan);
            }

        } catch (Exception e) {
            e.printStackTrace();
            loading.dismiss();
            Toast.makeText(context, "Silahkan coba beberapa saat lagi, pastikan koneksi internet Anda stabil.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        config = AppConfig.getInstance(context);
        loading = new ProgressDialog(context);
        loading.setMessage("Mohon menunggu..");
        // An OVO balance payment must not be cancelled while it runs
        loading.setCancelable(!config.getPaymentMethod().equals("Saldo OVO"));
        loading.show();
    }
}
