/*
 * Fetches the payment details of the current order and shows them on a payment screen.
 * doInBackground posts the login and the order id from AppConfig to the R.string.payment_checkout
 * path. On a "sukses" reply, onPostExecute writes the order id, status, total, deadline, account
 * number, account name and remaining time into the caller's views. For a "Confirmed" order it also
 * changes which request controls are visible. Any other reply shows a fixed not-found message.
 */
package app.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cylenor.com.pulsajepara.R;

import app.ui.AlertHelper;
import app.network.HttpClient;
import app.util.AppConfig;
import app.util.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONObject;

public class PaymentStatusTask extends AsyncTask<String, String, String> {
    private Context context;
    private AppConfig orderState;
    private String tag = "GoPayment", response = "";
    private ProgressDialog progressDialog;
    private EditText editText_time;
    /**
     * reqcancelorder and btn_reqpayment are TextViews, while btn_reqcancelorderS is a FancyButton;
     * the task only changes their visibility.
     */
    private TextView tv_responseDeadline, tv_responseOrderId, tv_responsePAccountNumber, tv_responsePAccountName, tv_responseAmount, tv_status, reqcancelorder, btn_reqpayment;
    private FancyButton btn_reqcancelorderS;

    /**
     * The argument order differs from the field order, and most arguments are TextViews, so a
     * swapped pair compiles and fills the wrong view.
     */
    public PaymentStatusTask(Context context, TextView reqcancelorder, TextView btn_reqpayment, FancyButton btn_reqcancelorderS, TextView tv_status,   EditText editText_time, TextView tv_responseOrderId,  TextView tv_responseAmount, TextView tv_responseDeadline, TextView tv_responsePAccountNumber, TextView tv_responsePAccountName){
        PrefsHelper.getInstance();
        this.context = context;
        this.reqcancelorder = reqcancelorder;
        this.btn_reqcancelorderS = btn_reqcancelorderS;
        this.btn_reqpayment = btn_reqpayment;
        this.editText_time = editText_time;
        this.tv_status = tv_status;
        this.tv_responseOrderId = tv_responseOrderId;
        this.tv_responseAmount = tv_responseAmount;
        this.tv_responseDeadline = tv_responseDeadline;
        this.tv_responsePAccountNumber = tv_responsePAccountNumber;
        this.tv_responsePAccountName = tv_responsePAccountName;
    }

    @Override
    protected String doInBackground(String... strings) {

        orderState = AppConfig.getInstance(context);

        String url = PrefsHelper.getVpnUrl(context) + context.getString(R.string.payment_checkout);

        Map<String, String> params = new HashMap<>();
        params.put("username", PrefsHelper.getLoginUsername(context));
        params.put("idagen", PrefsHelper.getIdAgen(context));
        params.put("password",PrefsHelper.getLoginPassword(context));
        params.put("merchant",PrefsHelper.getMerchant(context));
        // The order id comes from getOrderId(), the value CheckoutTask stores with
        // setOrderId.
        params.put("idOrder", String.valueOf(orderState.getOrderId()));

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

            String responseH = js.getString("response");

            if (responseH.equals("sukses")) {
                // The dialog is closed before any field is read. A missing key after this point
                // reaches the catch with some views already filled.
                progressDialog.dismiss();

                orderState = AppConfig.getInstance(context);

                tv_responseOrderId.setText(js.getString("id_order"));

                tv_status.setText(js.getString("status"));

                tv_responseAmount.setText(js.getString("total"));
                tv_responseDeadline.setText(js.getString("batas_waktu"));
                tv_responsePAccountNumber.setText(js.getString("nomor_rekening"));
                tv_responsePAccountName.setText(js.getString("nama_rekening"));
                // getString turns a numeric sisa_waktu into text, e.g. 3600 becomes "3600", and
                // String.valueOf then returns that same string.
                editText_time.setText(String.valueOf(js.getString("sisa_waktu")));

                // Only the exact status "Confirmed" changes visibility. It shows tv_status and
                // reqcancelorder and hides btn_reqcancelorderS and btn_reqpayment; any other
                // status leaves all four as they were.
                if(js.getString("status").equals("Confirmed")) {
                    tv_status.setVisibility(View.VISIBLE);
                    btn_reqcancelorderS.setVisibility(View.GONE);
                    btn_reqpayment.setVisibility(View.GONE);
                    reqcancelorder.setVisibility(View.VISIBLE);
                }



            } else {
                progressDialog.dismiss();

                orderState = AppConfig.getInstance(context);

                // The message is fixed and includes neither the order id nor the server's reply.
                new AlertHelper(context).showMessage("Data order tidak di temukan.");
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
        progressDialog.show();

    }

}
