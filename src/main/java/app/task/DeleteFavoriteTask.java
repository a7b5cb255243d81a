/*
 * Asks the server to delete one saved favourite number. The user sees a wait dialog while the post
 * runs, and a network toast only when the reply is empty. The reply body is not otherwise read, so
 * a non-empty error reply looks the same as success.
 */
package app.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import app.network.HttpClient;
import app.util.AppConfig;
import app.util.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

public class DeleteFavoriteTask extends AsyncTask<String, String, String> {
    private Context context;
    private AppConfig orderState;
    /**
     * response starts empty and changes only when the post returns, which is how onPostExecute
     * tells a failed request apart.
     */
    private String tag = "DeleteNomorFavorite", response = "";
    private ProgressDialog progressDialog;

    public DeleteFavoriteTask(Context context){
        this.context = context;
    }

    @Override
    protected String doInBackground(String... strings) {

        // The delete action is chosen by the query string in the URL, not by a field in params.
        String url = PrefsHelper.getVpnUrl(context) + "nomor_favorit.php?act=delete";
        orderState = AppConfig.getInstance(context);

        Map<String, String> params = new HashMap<>();
        params.put("username", PrefsHelper.getLoginUsername(context));
        params.put("idagen", PrefsHelper.getIdAgen(context));
        params.put("password",PrefsHelper.getLoginPassword(context));
        params.put("merchant",PrefsHelper.getMerchant(context));
        // The favourite id is read from getFavoriteId() when the background step runs, so it must
        // be set before execute().
        params.put("idFavorite",orderState.getFavoriteId());

        // credentials are kept out of the log
        Map<String, String> loggedParams = new HashMap<>(params);
        // Only the password is removed, so username, agent id, merchant and the favourite id still
        // reach the debug log.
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

        // Both close the dialog opened in onPreExecute; a failed request, which leaves the reply
        // empty, also shows the network message.
        try {
            progressDialog.dismiss();
            if (result.isEmpty()) Toast.makeText(context, "Silahkan coba beberapa saat lagi, pastikan koneksi internet Anda stabil.", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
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
