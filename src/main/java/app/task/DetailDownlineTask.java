/*
 * Fetches one downline's profile and writes it into five TextViews supplied by the caller.
 * doInBackground posts the login and the downline id, taken from getBannerUrl(), to
 * detail_downline.php. onPostExecute closes the wait dialog and renders name, address, balance,
 * markup and join date through Html.fromHtml, so HTML in the server values shows as formatted text
 * rather than as tags.
 */
package app.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;
import android.widget.TextView;

import app.network.HttpClient;
import app.util.AppConfig;
import app.util.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DetailDownlineTask extends AsyncTask<String, String, String> {
    private Context context;
    private AppConfig orderState;
    private String tag = "DetailDownline", response = "";
    private ProgressDialog progressDialog;
    /**
     * These views belong to the caller's screen; the task only sets their text.
     */
    private TextView tv_responseName, tv_responseAddress, tv_responseBalance, tv_responseMarkup, tv_responseJoinDate;

    public DetailDownlineTask(Context context, TextView tv_responseName, TextView tv_responseAddress, TextView tv_responseBalance, TextView tv_responseMarkup, TextView tv_responseJoinDate){
        PrefsHelper.getInstance();
        this.context = context;
        this.tv_responseName = tv_responseName;
        this.tv_responseAddress = tv_responseAddress;
        this.tv_responseBalance = tv_responseBalance;
        this.tv_responseMarkup = tv_responseMarkup;
        this.tv_responseJoinDate = tv_responseJoinDate;
    }

    @Override
    protected String doInBackground(String... strings) {

        orderState = AppConfig.getInstance(context);

        String url = PrefsHelper.getVpnUrl(context) + "detail_downline.php";

        Map<String, String> params = new HashMap<>();
        params.put("username", PrefsHelper.getLoginUsername(context));
        params.put("idagen", PrefsHelper.getIdAgen(context));
        // iddownline is read from getBannerUrl(), so whatever that getter holds when the task runs
        // is the downline that gets looked up.
        params.put("iddownline", orderState.getBannerUrl());
        params.put("password",PrefsHelper.getLoginPassword(context));
        params.put("merchant",PrefsHelper.getMerchant(context));

        // credentials are kept out of the log
        Map<String, String> loggedParams = new HashMap<>(params);
        loggedParams.remove("password");
        Log.d(tag,""+ loggedParams);
        try {
            HttpClient client = new HttpClient();
            response = client.post(url, params);
            Log.d("response", response);

        } catch (Exception e) {
            e.printStackTrace();
            e.getStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {

        try {
            // A failed request returns the initial empty string, which JSONObject rejects; the
            // catch then closes the dialog and shows the network message.
            JSONObject js = new JSONObject(result);

            // The dialog is closed as soon as the JSON parses, before any field is read.
            progressDialog.dismiss();

                orderState = AppConfig.getInstance(context);

                // Fields are set in order, and each getString throws on a missing key. A reply
                // without "markup" therefore leaves name, address and balance filled and markup
                // and join date unchanged, and then the catch shows the network toast.
                tv_responseName.setText(Html.fromHtml(js.getString("nama")));
                tv_responseAddress.setText(Html.fromHtml(js.getString("alamat")));
                tv_responseBalance.setText(Html.fromHtml(js.getString("saldo")));
                tv_responseMarkup.setText(Html.fromHtml(js.getString("markup")));
                tv_responseJoinDate.setText(Html.fromHtml(js.getString("tgljoin")));

        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
            Toast.makeText(context, "Silahkan coba beberapa saat lagi, pastikan koneksi internet Anda stabil.", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Mohon tunggu..");
        progressDialog.show();

    }

}
