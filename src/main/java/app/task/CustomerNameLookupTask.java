/*
 * Checks the customer name for the destination number stored in AppConfig without showing any
 * progress UI. The reply's status picks the view state: "1" hides the card, "2" shows it with the
 * returned name, and "3" hides it and alerts with keterangan. Any other status leaves the card as
 * it was. Errors are only printed.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.util.HashMap;

import org.json.JSONObject;

import app.util.AppConfig;
import app.util.PrefsHelper;
import app.ui.AlertHelper;
import app.network.HttpClient;

public class CustomerNameLookupTask extends AsyncTask<String, String, String> {
    private String tag = "Logintask", response = "";
    private AppConfig order;
    private Context context;
    private TextView nameText;
    private CardView cardView;

    public CustomerNameLookupTask(Context context, TextView nameText, CardView cardView) {
        PrefsHelper.getInstance();
        this.context = context;
        this.nameText = nameText;
        this.cardView = cardView;
    }

    @Override
    protected String doInBackground(String... params) {
        order = AppConfig.getInstance(context);
        // This is the ppob variant of the name lookup; the script path is appended to the stored
        // base URL.
        String url_location = PrefsHelper.getVpnUrl(context)+"ppob/cek_nama_pelanggan.php";
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("username", PrefsHelper.getLoginUsername(context));
        p.put("idagen", PrefsHelper.getIdAgen(context));
        p.put("password", PrefsHelper.getLoginPassword(context));
        p.put("merchant", PrefsHelper.getMerchant(context));
        // The destination number is read from the shared AppConfig on the background thread.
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
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            // An empty reply from a failed request throws here, and the card keeps whatever
            // visibility it had.
            JSONObject jo = new JSONObject(result);
            String nama = jo.getString("nama");
            String status = jo.getString("status");
            String keterangan = jo.getString("keterangan");

            // Statuses are compared as exact strings, so "01" or an unlisted value matches none of
            // the branches.
            if (status.equals("1")) {
                cardView.setVisibility(View.GONE);
            } else if (status.equals("2")){
                cardView.setVisibility(View.VISIBLE);
                nameText.setText(nama);
            } else if (status.equals("3")){
                cardView.setVisibility(View.GONE);
                AlertHelper alert = new AlertHelper(context);
                alert.showAlert(keterangan);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
