/*
 * Places an order on the server in the background and sends the user on according to the reply.
 * onPreExecute shows a wait dialog. doInBackground reads the login from PrefsHelper and the
 * pending order from AppConfig, posts them to the path in R.string.ors_checkout_new and returns
 * the raw reply. onPostExecute parses the JSON "response" value and either opens Detail, shows a
 * warning, or asks for confirmation and runs a new task with the confirm flag set to "yes". The
 * reply starts as an empty string, so a failed post ends in the parse failure and the network
 * toast.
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

import app.ui.AlertHelper;
import app.network.HttpClient;
import app.util.AppConfig;
import app.util.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CheckoutAltTask extends AsyncTask<String, String, String> {
    private Context context;
    private AppConfig orderState;
    /**
     * response stays "" when the post throws, and onPostExecute cannot parse "" as JSON, so it
     * shows the network toast.
     */
    private String tag = "GoCheckout", response = "";
    /**
     * Created in onPreExecute; every branch of onPostExecute, including the catch, dismisses it.
     */
    private ProgressDialog progressDialog;

    public CheckoutAltTask(Context context){
        PrefsHelper.getInstance();
        this.context = context;
    }

    @Override
    protected String doInBackground(String... strings) {

        orderState = AppConfig.getInstance(context);

        // The server address from PrefsHelper and the path from the string resource are joined as
        // they are, with no separator added here.
        String url = PrefsHelper.getVpnUrl(context) + context.getString(R.string.ors_checkout_new);

        Map<String, String> params = new HashMap<>();
        params.put("username", PrefsHelper.getLoginUsername(context));
        params.put("idagen", PrefsHelper.getIdAgen(context));
        params.put("password",PrefsHelper.getLoginPassword(context));
        params.put("merchant",PrefsHelper.getMerchant(context));
        params.put("nomorTujuan",orderState.getDestinationNumber());
        // nomorTujuanKirimToken is filled from getBannerUrl(), so the server receives whatever
        // that getter holds when the task runs.
        params.put("nomorTujuanKirimToken", orderState.getBannerUrl());
        params.put("jenisPembayaran",orderState.getPaymentMethod());
        params.put("idJenisProduk",orderState.getProductTypeId());
        params.put("simpanPaforite",orderState.getSaveFavorite());
        // getSaveFavorite() and getProductTypeId() are dereferenced outside the try, so both must be
        // non-null. namaPaforite is the favourite name only when the flag is exactly "ya"; otherwise
        // it is the same value as katagoriProduk.
        params.put("namaPaforite", orderState.getSaveFavorite().equals("ya")?orderState.getFavoriteName():orderState.getProductCategory() );
        params.put("katagoriProduk", orderState.getProductCategory());
        // confirm carries getConfirmFlag(); the confirmation dialog below sets it to "yes" before
        // starting a new task, so that task sends confirm=yes.
        params.put("confirm", orderState.getConfirmFlag());
        params.put("session_key", PrefsHelper.getSessionKey(context));
        params.put("lisensikey",PrefsHelper.getLisensiKey(context));

        String idprice;

        // Only the exact string "3" adds the bank admin fee, inquiry id and nominal and sends the
        // literal "tidakada" as the price id. Any other type sends the price id as text, e.g. 125
        // is sent as "125".
        if(orderState.getProductTypeId().equals("3")){
            params.put("adminBank",orderState.getAdminBank());
            params.put("noIdInquery",orderState.getInquiryId());
            params.put("nominal",orderState.getNominal());
            idprice = "tidakada";
        }else{
            idprice = String.valueOf(orderState.getPriceId());
        }

        params.put("idPricePulsa",idprice);


        // credentials are kept out of the log
        Map<String, String> loggedParams = new HashMap<>(params);
        loggedParams.remove("password");
        loggedParams.remove("session_key");
        loggedParams.remove("lisensikey");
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
            JSONObject js = new JSONObject(result);
            String responseC = js.getString("response");
            // Both keys are read before branching, so a reply without "keterangan" goes to the
            // catch even when "response" is "sukses".
            String message = js.getString("keterangan");

                if (responseC.equals("sukses")) {
                    progressDialog.dismiss();

                    orderState = AppConfig.getInstance(context);

                    // Stored before Detail starts, because DetailOrderTask and PaymentStatusTask
                    // send getOrderId() as idOrder.
                    orderState.setOrderId(Integer.parseInt(js.getString("idorder")));
                    orderState.setOrderStatus(js.getString("status"));

                    // With CLEAR_TOP, if a Detail is already in the task, the activities above it
                    // are closed rather than a second Detail being stacked on them.
                    context.startActivity(new Intent(context, Detail.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                            .putExtra("detailpemesanasanan", true));

                } else if (responseC.equals("saldotidakcukup")) {

                    progressDialog.dismiss();

                    // "saldotidakcukup" and "offbank" both show the server's keterangan in a
                    // WARNING dialog.
                    new AlertHelper(context).showDialog("WARNING!", message);

                } else if (responseC.equals("sudahpernahterjadi")) {
                    progressDialog.dismiss();

                    // The OK handler uses the orderState field assigned in doInBackground, and it
                    // starts a new instance because an AsyncTask can be executed only once.
                    final androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(context);
                    dialog.setTitle("Konfirmasi Transaksi?");
                    dialog.setMessage(message);
                    dialog.setPositiveButton(R.string.ok, (dialog1, which) -> {

                        orderState.setConfirmFlag("yes");
                        new CheckoutAltTask(context).execute();

                    });
                    // Cancel only closes the dialog; no further request is sent and the confirm
                    // flag keeps its current value.
                    dialog.setNegativeButton(R.string.cancel, null);
                    dialog.show();
                } else if (responseC.equals("offbank")) {
                    progressDialog.dismiss();

                    new AlertHelper(context).showDialog("WARNING!", message);
                } else{
                    progressDialog.dismiss();

                    orderState = AppConfig.getInstance(context);

                    // Any other reply value, including one not listed above, shows keterangan as a
                    // plain message.
                    new AlertHelper(context).showMessage(message);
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

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Mohon menunggu..");
        // The user can close the wait dialog with Back, but that does not cancel the task;
        // onPostExecute still runs and calls dismiss again.
        progressDialog.setCancelable(true);
        progressDialog.show();

    }

}
