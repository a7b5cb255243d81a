/*
 * Fetches the logged-in user's balance, points and profile, and applies the result on the UI
 * thread without showing a progress dialog. Once the reply is parsed, the locally stored session
 * flag decides the path. When it is "masuk", the balance and info views are filled, and profile,
 * merchant and counter values are cached through PrefsHelper for other screens. If the server
 * reports a relogin or an inactive member, the session is cleared and the app restarts at
 * PembukaAwal. When the flag is anything else, the session is cleared and AccountKit is logged
 * out. All failures are only printed.
 */
package app.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cylenor.com.mdpayment.utils.PembukaAwal;
import cylenor.com.pulsajepara.R;

import customfonts.MyTextView;

import java.util.HashMap;

import org.fabiomsr.moneytextview.MoneyTextView;
import org.json.JSONObject;

import app.util.AppConfig;
import app.util.PrefsHelper;
import app.ui.AlertHelper;
import app.network.HttpClient;
import com.facebook.accountkit.AccountKit;

public class CheckBalanceTask extends AsyncTask<String, String, String> {

    /**
     * The reply starts empty, so a failed request hands "" to onPostExecute, where parsing fails
     * quietly.
     */
    private String tag = "CekSaldo", response = "";
    private Context context;
    private MoneyTextView balanceView;
    private MoneyTextView pointView;
    private TextView infoText;
    private TextView infoView;

    /**
     * Only the balance, point and two info views are kept; the three MyTextView arguments are not
     * stored.
     */
    public CheckBalanceTask(Context context, MyTextView namaTextView, MyTextView emailTextView, MyTextView poinTextView, MoneyTextView balanceView, MoneyTextView pointView, TextView infoText, TextView infoView) {
        PrefsHelper.getInstance();
        this.context = context;
        this.balanceView = balanceView;
        this.pointView = pointView;
        this.infoView = infoView;
        this.infoText = infoText;
    }

    @Override
    protected String doInBackground(String... params) {
        // The endpoint path comes from the cekSaldo_url string resource and is appended to the
        // stored base URL.
        String url_location = PrefsHelper.getVpnUrl(context)+context.getString(R.string.cekSaldo_url);
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("username", PrefsHelper.getLoginUsername(context));
        p.put("idagen", PrefsHelper.getIdAgen(context));
        p.put("password", PrefsHelper.getLoginPassword(context));
        p.put("merchant", PrefsHelper.getMerchant(context));
        // Besides the login fields, the session key, license key and registration id are sent so
        // the server can validate the session.
        p.put("session_key", PrefsHelper.getSessionKey(context));
        p.put("lisensikey", PrefsHelper.getLisensiKey(context));
        p.put("regId", PrefsHelper.getRegistrationId(context));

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
    protected void onPostExecute(String result) {
        try {
            // Parsing comes before the session check, so an unparsable reply skips even the logout
            // branch.
            JSONObject mbalance = new JSONObject(result);

            AppConfig.getInstance(context);
            // The decision uses the local session flag, not anything in the reply.
            if (PrefsHelper.getSessionLogin(context).equals("masuk")) {
                balanceView.setVisibility(View.VISIBLE);
                String saldo = mbalance.getString("saldo");
                String point = mbalance.getString("point");
                infoText.setText(mbalance.getString("infoslide"));
                // An empty infoslide string hides the text view; any other value shows it.
                infoText.setVisibility(mbalance.getString("infoslide").isEmpty() ? View.GONE : View.VISIBLE);
                infoView.setVisibility(View.GONE);
                // Formatting is stripped before parsing: "Rp 1.250.000" loses "Rp", spaces and
                // dots to become "1250000", then 1250000.0f. A non-numeric result throws, which
                // skips every later step.
                balanceView.setAmount(Float.parseFloat(saldo.replace("Rp", "").replace(" ", "").replace(".", "").replace(",", "")));
                pointView.setAmount(Float.parseFloat(point.replace("Rp", "").replace(" ", "").replace(".", "").replace(",", "")));

                String nama = mbalance.getString("nama");
                String email = mbalance.getString("email");
                String relogin = mbalance.getString("relogin");
                String minimalDeposit = mbalance.getString("minimaldeposit");
                // Preferences are written one after another, so a key missing further down throws
                // after earlier values are already saved.
                PrefsHelper.setMinimalDeposit(context, minimalDeposit);
                String status = mbalance.getString("status");
                String nama_merchant = mbalance.getString("nama_merchant");
                String alamat_merchant = mbalance.getString("alamat_merchant");
                String phone_merchant = mbalance.getString("phone_merchant");
                String email_merchant = mbalance.getString("email_merchant");
                String web_merchant = mbalance.getString("web_merchant");
                String logo_merchant = mbalance.getString("logo_merchant");

                // The same stripping is applied, so the cached balance is stored as a plain digit
                // string such as "1250000".
                PrefsHelper.setSaldo(context, saldo.replace("Rp", "").replace(" ", "").replace(".", "").replace(",", ""));
                PrefsHelper.setNamaUser(context, nama);
                PrefsHelper.setEmailUser(context, email);
                // The round trip through int normalises the value, for example "07" becomes "7"; a
                // non-integer throws.
                int total_downline = Integer.parseInt(mbalance.getString("jdownline"));
                PrefsHelper.setCountDownline(context, total_downline + "");
                PrefsHelper.setNamaMerchant(context, nama_merchant);
                PrefsHelper.setAlamatMerchant(context, alamat_merchant);
                PrefsHelper.setPhoneMerchant(context, phone_merchant);
                PrefsHelper.setEmailMerchant(context, email_merchant);
                PrefsHelper.setWebMerchant(context, web_merchant);
                PrefsHelper.setLogoMerchant(context, logo_merchant);

                // When relogin is "ok", the alert is shown, the session is cleared, the activity
                // stack is reset to PembukaAwal, and AccountKit is logged out.
                if (relogin.equals("ok")) {
                    AlertHelper alert = new AlertHelper(context);
                    alert.showAlert("Session expired, aplikasi Anda di gunakan oleh perangkat yang berbeda.");
                    PrefsHelper.clearSession(context);

                    Intent i = new Intent(Intent.ACTION_MAIN);
                    context.startActivity(new Intent(context, PembukaAwal.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    AccountKit.logOut();
                }

                // This check does not depend on the relogin check, so when both hold, the logout
                // sequence runs twice.
                if (!status.equals("active")) {
                    AlertHelper alert = new AlertHelper(context);
                    alert.showAlert("Status member Anda NONAKTIF!.");
                    PrefsHelper.clearSession(context);

                    Intent i = new Intent(Intent.ACTION_MAIN);
                    context.startActivity(new Intent(context, PembukaAwal.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    AccountKit.logOut();
                }

                // Each counter is parsed as an int, and zero or negative values are stored as "0";
                // for example "-2" becomes "0" and "5" stays "5".
                int pendingPulsa = Integer.parseInt(mbalance.getString("countBelanjaPendingPulsa"));
                int pendingPPOB = Integer.parseInt(mbalance.getString("countBelanjaPendingPpob"));
                int countMessage = Integer.parseInt(mbalance.getString("countMessage"));

                if (countMessage > 0) {
                    PrefsHelper.setCountChat(context, countMessage + "");
                }else{
                    PrefsHelper.setCountChat(context, "0");
                }

                if (pendingPulsa > 0) {
                    PrefsHelper.setCountBelanjaPendingPulsa(context, pendingPulsa + "");
                }else{
                    PrefsHelper.setCountBelanjaPendingPulsa(context, "0");
                }

                if (pendingPPOB > 0) {
                    PrefsHelper.setCountBelanjaPendingPpob(context, pendingPPOB + "");
                }else{
                    PrefsHelper.setCountBelanjaPendingPpob(context, "0");
                }
            } else {
                AlertHelper alert = new AlertHelper(context);
                alert.showAlert("Logout Berhasil.");
                PrefsHelper.clearSession(context);
                AccountKit.logOut();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
