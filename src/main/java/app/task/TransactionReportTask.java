/*
 * Fetches a transaction summary for the date range held in AppConfig and writes each field of the
 * JSON reply into the TextViews supplied at construction. A progress dialog shown in onPreExecute
 * is dismissed in onPostExecute. Any parse or lookup failure, including the empty string returned
 * after a failed request, ends in a retry toast. The views are written from onPostExecute, which
 * runs on the UI thread.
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

public class TransactionReportTask extends AsyncTask<String, String, String> {
    private TextView poinView, hbonusView, tbonusView, saldoView, failedView, pendingView, totalView, successView, pulsaView, utangView, ppobView;
    private String tag = "DetailOrder";
    private String response = "";
    private Context context;
    private AppConfig config;
    private ProgressDialog loading;

    /**
     * All eleven parameters are TextViews in the order pending, failed, total, success, pulsa,
     * ppob, utang, poin, hbonus, tbonus, saldo. Because they share one type, a caller that swaps
     * two still compiles but shows figures in the wrong views.
     */
    public TransactionReportTask(Context c, TextView pending, TextView failed, TextView total, TextView success, TextView pulsa,
                                 TextView ppob, TextView utang, TextView poin, TextView hbonus, TextView tbonus, TextView saldo) {
        PrefsHelper.getInstance();
        context = c;
        pendingView = pending;
        failedView = failed;
        totalView = total;
        successView = success;
        pulsaView = pulsa;
        ppobView = ppob;
        utangView = utang;
        poinView = poin;
        tbonusView = tbonus;
        hbonusView = hbonus;
        saldoView = saldo;
    }

    @Override
    protected String doInBackground(final String... args) {
        config = AppConfig.getInstance(context);
        String url = PrefsHelper.getVpnUrl(context) + "laporan_transaksi.php";

        HashMap<String, String> map = new HashMap<>();
        map.put("username", PrefsHelper.getLoginUsername(context));
        map.put("idagen", PrefsHelper.getIdAgen(context));
        map.put("password", PrefsHelper.getLoginPassword(context));
        map.put("merchant", PrefsHelper.getMerchant(context));
        // The range is read from the shared config, so both dates must be set before execute() is
        // called.
        map.put("dariTanggal", config.getFromDate());
        map.put("sampaiTanggal", config.getToDate());
        // Only the parameter names are logged; the values hold credentials
        Log.d(tag, map.keySet() + "");

        try {
            HttpClient hc = new HttpClient();
            response = hc.request(url, map);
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
            // An empty reply makes this throw before any view changes.
            JSONObject json = new JSONObject(result);
            // The dialog closes before the views are filled. If a key is missing, getString throws
            // part-way through, leaving the earlier views updated, and the catch calls dismiss
            // again and shows the toast.
            loading.dismiss();
            config = AppConfig.getInstance(context);

            // Each value is parsed as HTML, so tags in the server text become styled spans rather
            // than literal characters.
            pendingView.setText(Html.fromHtml(json.getString("pending")));
            failedView.setText(Html.fromHtml(json.getString("gagal")));
            totalView.setText(Html.fromHtml(json.getString("jtotal")));
            successView.setText(Html.fromHtml(json.getString("berhasil")));
            pulsaView.setText(Html.fromHtml(json.getString("pulsa")));
            ppobView.setText(Html.fromHtml(json.getString("ppob")));
            // The ppob view is filled and then hidden, so its value is never seen.
            ppobView.setVisibility(View.GONE);
            utangView.setText(Html.fromHtml(json.getString("utang")));
            poinView.setText(Html.fromHtml(json.getString("poin")));
            tbonusView.setText(Html.fromHtml(json.getString("tbonus")));
            hbonusView.setText(Html.fromHtml(json.getString("hbonus")));
            saldoView.setText(Html.fromHtml(json.getString("saldo")));

        } catch (Exception e) {
            e.printStackTrace();
            loading.dismiss();
            Toast.makeText(context, "Silahkan coba beberapa saat lagi, pastikan koneksi internet Anda stabil.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog keeps ProgressDialog's default cancelable setting. Backing out closes it, but
        // the task keeps running and still fills the views.
        loading = new ProgressDialog(context);
        loading.setMessage("Mohon tunggu..");
        loading.show();
    }
}
