/*
 * Sends the stored username, idagen, password, merchant, session key and lisensikey to the balance
 * URL in the background. That URL is the VPN base URL joined to a string resource. On the UI
 * thread it then reads "saldo" from the reply and stores it as bare digits.
 */
package task;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.util.HashMap;

import app.network.HttpClient;
import app.util.PrefsHelper;
import cylenor.com.pulsajepara.R;

/**
 * Brings the member's balance from the server into the prefs after a login.
 */
public class SyncTask extends AsyncTask<Void, Void, String> {
    private final Context context;

    public SyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        HashMap<String, String> map = new HashMap<>();
        map.put("username", PrefsHelper.getLoginUsername(context));
        map.put("idagen", PrefsHelper.getIdAgen(context));
        map.put("password", PrefsHelper.getLoginPassword(context));
        map.put("merchant", PrefsHelper.getMerchant(context));
        map.put("session_key", PrefsHelper.getSessionKey(context));
        map.put("lisensikey", PrefsHelper.getLisensiKey(context));
        return new HttpClient().post(PrefsHelper.getVpnUrl(context) + context.getString(R.string.cekSaldo_url), map);
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            String saldo = new JSONObject(result).getString("saldo");
            // Strips the currency prefix, the spaces and both separators. For example "Rp
            // 1.250.000" becomes "1250000".
            PrefsHelper.setSaldo(context, saldo.replace("Rp", "").replace(" ", "").replace(".", "").replace(",", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
