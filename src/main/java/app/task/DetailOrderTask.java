/*
 * Loads one order's details from the server and drives the order screen from them. doInBackground
 * posts the login, the order id and the product type id from AppConfig to the R.string.ors_check
 * path. On a "sukses" reply, onPostExecute fills the text views and copies status, receipt text,
 * token text and product name back into AppConfig. It also clears the destination number and
 * reserved value, then shows or hides buttons and cards by the exact status string. Any other
 * reply shows a not-found message naming the order id.
 */
package app.task;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import cylenor.com.pulsajepara.R;

import app.ui.AlertHelper;
import app.network.HttpClient;
import app.util.AppConfig;
import app.util.PrefsHelper;
import app.util.UiUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONObject;

public class DetailOrderTask extends AsyncTask<String, String, String> {
    private Context context;
    private AppConfig orderState;
    private String tag = "DetailOrder", response = "";
    private ProgressDialog progressDialog;
    /**
     * All these views belong to the caller's screen; the task only sets their text or visibility.
     */
    private TextView tv_responseStatus, tv_responseStatusHtml, tv_responsePName, tv_responsePNominal, tv_responseOrderId, tv_responseDate,
            tv_responseTargetPhone, tv_responseCostumerId, tv_responseCostumerPhone, tv_responseToken,
            tv_responsePaymentType, tv_responseAmount, tv_responseUniqueCode, tv_responseAdminFee,
            tv_responseTotal, tv_responseKeterangan, tv_responseDeadline, tv_responseFee;
    private ImageView iv_responseIcon;
    private CardView statusCard, actionCard, resultCard;
    private FancyButton btn_reqcancelorder, btn_payment;
    private FloatingActionButton actionB;
    private LinearLayout detailLinear;

    /**
     * The parameters come in a different order from the field declarations, and many share the
     * TextView type, so a swapped argument still compiles and shows a value in the wrong view.
     */
    public DetailOrderTask(Context context, ImageView iv_responseIcon,
                           FloatingActionButton actionB, LinearLayout detailLinear, FancyButton btn_reqcancelorder,
                           CardView statusCard, CardView actionCard, CardView resultCard, FancyButton btn_payment,
                           TextView tv_responseStatus, TextView tv_responseStatusHtml, TextView tv_responsePName,
                           TextView tv_responsePNominal, TextView tv_responseOrderId, TextView tv_responseDate,
                           TextView tv_responseTargetPhone, TextView tv_responseCostumerId,
                           TextView tv_responseCostumerPhone, TextView tv_responseToken,
                           TextView tv_responsePaymentType, TextView tv_responseAmount,
                           TextView tv_responseUniqueCode, TextView tv_responseAdminFee,
                           TextView tv_responseTotal, TextView tv_responseKeterangan, TextView tv_responseDeadline,
                           TextView tv_responseFee){
        PrefsHelper.getInstance();
        this.context = context;
        this.iv_responseIcon = iv_responseIcon;
        this.actionB = actionB;
        this.detailLinear = detailLinear;
        this.btn_reqcancelorder = btn_reqcancelorder;
        this.statusCard = statusCard;
        this.actionCard = actionCard;
        this.resultCard = resultCard;
        this.btn_payment = btn_payment;
        this.tv_responseStatus = tv_responseStatus;
        this.tv_responseStatusHtml = tv_responseStatusHtml;
        this.tv_responsePName = tv_responsePName;
        this.tv_responsePNominal = tv_responsePNominal;
        this.tv_responseOrderId = tv_responseOrderId;
        this.tv_responseDate = tv_responseDate;
        this.tv_responseTargetPhone = tv_responseTargetPhone;
        this.tv_responseCostumerId = tv_responseCostumerId;
        this.tv_responseCostumerPhone = tv_responseCostumerPhone;
        this.tv_responseToken = tv_responseToken;
        this.tv_responsePaymentType = tv_responsePaymentType;
        this.tv_responseAmount = tv_responseAmount;
        this.tv_responseUniqueCode = tv_responseUniqueCode;
        this.tv_responseAdminFee = tv_responseAdminFee;
        this.tv_responseTotal = tv_responseTotal;
        this.tv_responseKeterangan = tv_responseKeterangan;
        this.tv_responseDeadline = tv_responseDeadline;
        this.tv_responseFee = tv_responseFee;
    }

    @Override
    protected String doInBackground(String... strings) {

        orderState = AppConfig.getInstance(context);

        String url = PrefsHelper.getVpnUrl(context) + context.getString(R.string.ors_check);

        Map<String, String> params = new HashMap<>();
        params.put("username", PrefsHelper.getLoginUsername(context));
        params.put("idagen", PrefsHelper.getIdAgen(context));
        params.put("password",PrefsHelper.getLoginPassword(context));
        params.put("merchant",PrefsHelper.getMerchant(context));
        // The order id comes from getOrderId(). CheckoutTask stores a new order's id there with
        // setOrderId before opening Detail.
        params.put("idOrder",String.valueOf(orderState.getOrderId()));
        // The product type id is sent here and read again in onPostExecute, where a value
        // containing "4" lets the cancel button appear.
        params.put("idJenisProduk",orderState.getProductTypeId());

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
    @SuppressLint("RestrictedApi")
    protected void onPostExecute(String result) {

        try {
            JSONObject js = new JSONObject(result);
            String responseH = js.getString("response");

            // Only "sukses" fills the screen; any other value shows the not-found message. An
            // empty reply or a missing "response" key goes to the catch, which closes the dialog
            // and shows the network message.
            if (responseH.equals("sukses")){
                progressDialog.dismiss();

                orderState = AppConfig.getInstance(context);

                // The status is also stored with setOrderStatus, so AppConfig holds the latest
                // status after each successful load.
                tv_responseStatus.setText(js.getString("status"));
                tv_responseStatusHtml.setText(Html.fromHtml(js.getString("statushtml")));

                orderState.setOrderStatus(js.getString("status"));

                tv_responsePName.setText(js.getString("nama_produk"));

                // Receipt text, token text and product name are kept in AppConfig, overwriting
                // whatever an earlier order left there.
                orderState.setReceiptText(js.getString("txt_struk"));
                orderState.setTokenText(js.getString("txt_token"));
                orderState.setProductName(js.getString("nama_produk"));

                // Clearing the destination number means a later CheckoutTask sends an empty
                // nomorTujuan unless the value is set again first.
                orderState.setDestinationNumber("");
                orderState.setReserved("");

                // replace swaps every hyphen, so "10-000" shows as "10 000".
                tv_responsePNominal.setText(js.getString("nominal_produk").replace("-", " "));
                tv_responseOrderId.setText(js.getString("id_order"));
                tv_responseDate.setText(js.getString("tanggal_order"));
                tv_responseTargetPhone.setText(js.getString("no_hp_tujuan"));
                tv_responseCostumerId.setText(js.getString("no_id_pelanggan"));
                tv_responseToken.setText(js.getString("txt_token"));

                // The token panel is only ever made visible here, for any token other than
                // "xxxx-xxxx-xxxx-xxxx"; with that value it keeps the visibility it already had.
                if(!js.getString("txt_token").equals("xxxx-xxxx-xxxx-xxxx")){

                    detailLinear.setVisibility(View.VISIBLE);

                }

                tv_responseCostumerPhone.setText(js.getString("no_hp_pelanggan"));
                tv_responsePaymentType.setText(js.getString("jenis_pembayaran"));
                tv_responseAmount.setText(js.getString("jumlah"));
                tv_responseAdminFee.setText(js.getString("biaya_admin"));
                tv_responseFee.setText(js.getString("fee"));
                tv_responseUniqueCode.setText(js.getString("kode_unik"));
                tv_responseAdminFee.setText(js.getString("biaya_admin"));

                tv_responseTotal.setText(js.getString("total"));
                tv_responseKeterangan.setText(js.getString("keterangan"));
                tv_responseDeadline.setText(js.getString("batas_waktu"));

                // An empty icon_produk skips loading and leaves the image view as it was; a
                // missing key still throws into the catch.
                if(!js.getString("icon_produk").isEmpty()) {
                    UiUtils.loadUrl(context, iv_responseIcon, js.getString("icon_produk"));
                }

            // These are exact, case-sensitive matches. Cancelled, Confirmed and Failed hide the
            // cancel, payment and action buttons, show the status and result cards, and hide the action card.
            if(js.getString("status").equals("Cancelled") || js.getString("status").equals("Confirmed")||js.getString("status").equals("Failed")){

                btn_reqcancelorder.setVisibility(View.GONE);

                statusCard.setVisibility(View.VISIBLE);

                actionCard.setVisibility(View.GONE);
                resultCard.setVisibility(View.VISIBLE);

                btn_payment.setVisibility(View.GONE);
                actionB.setVisibility(View.GONE);
            }else if(js.getString("status").equals("Completed")){
                // Completed only reveals the action button; the cancel and payment buttons and the
                // cards keep their current visibility.
                actionB.setVisibility(View.VISIBLE);
            }else if(js.getString("status").equals("On processing")){
                // On processing hides the action button. The cancel button appears only when the
                // product type id contains "4", and contains also matches ids such as "14" or
                // "40".
                actionB.setVisibility(View.GONE);

                if(orderState.getProductTypeId().contains("4")) {
                    btn_reqcancelorder.setVisibility(View.VISIBLE);
                }
            }else if(js.getString("status").equals("Fisik")){
                // Fisik hides the cancel button and reveals the action button, leaving the cards
                // as they were.
                btn_reqcancelorder.setVisibility(View.GONE);

                actionB.setVisibility(View.VISIBLE);

            }else{

                // Any status the chain does not list leaves the action button unchanged and shows
                // the cancel button under the same "4" rule.
                if(orderState.getProductTypeId().contains("4")) {
                    btn_reqcancelorder.setVisibility(View.VISIBLE);
                }
            }
        } else {
                // Every reply value other than "sukses" lands here, and the server's own text is
                // not shown.
                progressDialog.dismiss();

                orderState = AppConfig.getInstance(context);

                // The message repeats the id that was sent, read again from getOrderId().
                new AlertHelper(context).showMessage("Data order dengan id "+ String.valueOf(orderState.getOrderId()) +" tidak di temukan.");
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The dialog may already be closed when a getString fails after the first dismiss; a
            // second dismiss has no effect.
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
