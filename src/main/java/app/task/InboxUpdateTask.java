/*
 * Posts the stored login, agent, merchant and current message id to inbox.php under the stored
 * base URL on a background thread, and returns the raw reply text. On any request failure the
 * exception is printed and the field's initial empty string is returned, so callers get "" rather
 * than null. The class defines no onPostExecute, so the result must be read by the caller.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

import app.util.AppConfig;
import app.util.PrefsHelper;
import app.network.HttpClient;

public class InboxUpdateTask extends AsyncTask<String, String, String> {
    private String tag = "UpdateInbox";
    private String response = "";
    private Context context;
    private AppConfig orderState;


    public InboxUpdateTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(final String... args) {
        // The file name is appended with no separator, so the stored base must already end with
        // one.
        String url = PrefsHelper.getVpnUrl(context) + "inbox.php";
        orderState = AppConfig.getInstance(context);

        HashMap<String, String> map = new HashMap<>();
        map.put("username", PrefsHelper.getLoginUsername(context));
        map.put("idagen", PrefsHelper.getIdAgen(context));
        map.put("password", PrefsHelper.getLoginPassword(context));
        map.put("merchant", PrefsHelper.getMerchant(context));
        map.put("idPesan", orderState.getMessageId());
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
}
