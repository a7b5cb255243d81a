/*
 * Runs a bill inquiry, with method "inq", for the customer number and product id held in
 * AppConfig. A dotted progress bar and its layout stay visible while the request runs. On status
 * "00", the price id, nominal, total price, customer name, admin fee and inquiry id are written
 * back to AppConfig for the next step, and the receipt text and result layouts are shown. Any
 * other status hides the result areas and shows a titled warning with keterangan. An empty or
 * malformed reply stops the progress and shows a retry toast.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import cylenor.com.pulsajepara.R;

import com.trncic.library.DottedProgressBar;

import customfonts.MyTextViewPrint;

import java.util.HashMap;

import org.json.JSONObject;

import app.util.AppConfig;
import app.util.PrefsHelper;
import app.ui.AlertHelper;
import app.network.HttpClient;

public class InquiryTask extends AsyncTask<String, String, String> {
    private String tag = "Logintask", response = "";
    private AppConfig order;
    private Context context;
    private MyTextViewPrint messageText;
    private RelativeLayout layoutOne;
    private DottedProgressBar progressBar;
    private CardView cardView;
    private LinearLayout layoutTwo, layoutThree;

    public InquiryTask(Context context, MyTextViewPrint messageText, RelativeLayout layoutOne, DottedProgressBar progressBar, CardView cardView, LinearLayout layoutTwo, LinearLayout layoutThree) {
        PrefsHelper.getInstance();
        this.context = context;
        this.messageText = messageText;
        this.layoutOne = layoutOne;
        this.progressBar = progressBar;
        this.cardView = cardView;
        this.layoutTwo = layoutTwo;
        this.layoutThree = layoutThree;
    }

    @Override
    protected String doInBackground(String... params) {
        order = AppConfig.getInstance(context);
        // The endpoint path comes from the inquery_url string resource and is appended to the
        // stored base URL.
        String url_location = PrefsHelper.getVpnUrl(context)+context.getString(R.string.inquery_url);
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("username", PrefsHelper.getLoginUsername(context));
        p.put("idagen", PrefsHelper.getIdAgen(context));
        p.put("password", PrefsHelper.getLoginPassword(context));
        p.put("merchant", PrefsHelper.getMerchant(context));
        // The customer number and product id are read from the shared AppConfig, so both must be
        // set before execute().
        p.put("nomorIdPelanggan", order.getDestinationNumber());
        p.put("idProduk",String.valueOf(order.getProductId()));
        // The value returned by getBannerUrl is sent as the nomorHp parameter.
        p.put("nomorHp",order.getBannerUrl());
        p.put("method","inq");
        p.put("session_key", PrefsHelper.getSessionKey(context));
        // The session and license keys are sent along with the login fields.
        p.put("lisensikey", PrefsHelper.getLisensiKey(context));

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
        // The result areas are hidden before the request, so a receipt from an earlier inquiry is
        // not visible while this one runs.
        layoutOne.setVisibility(View.VISIBLE);
        progressBar.startProgress();
        cardView.setVisibility(View.GONE);
        layoutTwo.setVisibility(View.GONE);
        layoutThree.setVisibility(View.GONE);
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            JSONObject jo = new JSONObject(result);
            // optString returns "" for a missing key. Only keterangan and status use getString, so
            // only their absence sends the reply to the catch block.
            String nama = jo.optString("nama");
            String keterangan = jo.getString("keterangan");
            String status = jo.getString("status");
            String struk = jo.optString("struk");
            String nominal = jo.optString("nominal");
            String totalHarga = jo.optString("totalharga");
            String idPrice = jo.optString("idprice");
            String adminBank = jo.optString("adminbank");
            String noIdInquery = jo.optString("noIdInquery");

            // Exact string match: "0" or "000" takes the failure branch.
            if (status.equals("00")) {
                order = AppConfig.getInstance(context);
                // These values are stored on the shared AppConfig so a later step can read them
                // without another inquiry.
                order.setPriceId(idPrice);
                order.setNominal(nominal);
                order.setPrice(totalHarga);
                order.setCustomerName(nama);
                order.setAdminBank(adminBank);
                order.setInquiryId(noIdInquery);

                layoutTwo.setVisibility(View.VISIBLE);
                layoutOne.setVisibility(View.GONE);
                progressBar.stopProgress();
                messageText.setText(struk);
                messageText.setVisibility(View.VISIBLE);
                cardView.setVisibility(View.VISIBLE);
                layoutTwo.setVisibility(View.VISIBLE);
                layoutThree.setVisibility(View.VISIBLE);
            } else {
                layoutTwo.setVisibility(View.VISIBLE);
                layoutOne.setVisibility(View.GONE);
                progressBar.stopProgress();
                messageText.setVisibility(View.GONE);
                AlertHelper alert = new AlertHelper(context);
                alert.showTitledAlert("WARNING!", keterangan);
                cardView.setVisibility(View.GONE);
                layoutThree.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            layoutTwo.setVisibility(View.VISIBLE);
            layoutOne.setVisibility(View.GONE);
            progressBar.stopProgress();
            Toast.makeText(context, "Silahkan coba beberapa saat lagi, pastikan koneksi internet Anda stabil.", Toast.LENGTH_LONG).show();
        }
    }
}
