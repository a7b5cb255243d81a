/*
 * Deletes an inbox message on the server, using the message id held in AppConfig and the action
 * type given to the constructor. It shows a progress dialog while the request runs. The only
 * feedback is a retry toast when the reply is empty; the content of a non-empty reply is ignored.
 */
package app.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;

import app.util.AppConfig;
import app.util.PrefsHelper;
import app.network.HttpClient;

public class DeleteInboxTask extends AsyncTask<String, String, String> {
    private String tag = "DeleteInbox", response = "";
    private ProgressDialog progressDialog;
    private AppConfig order;
    private Context context;
    /**
     * Passed through as act_del with no local checking.
     */
    private String actionType;

    public DeleteInboxTask(Context context, String actionType) {
        this.context = context;
        this.actionType = actionType;
    }

    @Override
    protected String doInBackground(String... params) {
        // The act=delete part of the URL is separate from the parameter map; only the script name
        // differs from DeleteHistoryTask.
        String url_location = PrefsHelper.getVpnUrl(context)+"inbox.php?act=delete";
        order = AppConfig.getInstance(context);
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("username", PrefsHelper.getLoginUsername(context));
        p.put("idagen", PrefsHelper.getIdAgen(context));
        p.put("password", PrefsHelper.getLoginPassword(context));
        p.put("merchant", PrefsHelper.getMerchant(context));
        // Read from the shared AppConfig on the background thread, so whatever id it holds at that
        // moment is the one deleted.
        p.put("idPesan", order.getMessageId());
        p.put("act_del", actionType);

        Log.d(tag,""+p.keySet());
        try {
            response = new HttpClient().request(url_location,p);
            Log.d("response",response);
        }catch (Exception e){
            e.printStackTrace();
            e.getStackTrace();
        }
        return response;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Mohon menunggu..");
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            // Dismissing first means the dialog always closes. A non-empty reply counts as done,
            // whatever it contains.
            progressDialog.dismiss();
            // a failed request leaves the reply empty
            if (result.isEmpty()) Toast.makeText(context, "Silahkan coba beberapa saat lagi, pastikan koneksi internet Anda stabil.", Toast.LENGTH_LONG).show();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
