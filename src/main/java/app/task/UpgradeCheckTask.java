/*
 * Checks the server for a newer app build and offers it. doInBackground posts the login plus the
 * merchant key to get_upgrade.php, with no wait dialog. onPostExecute saves two contact values
 * through PrefsHelper and compares the server's version number with the installed versionCode.
 * Only when the server's number is higher does it show a dialog that can be closed only through
 * its UPDATE button, which opens the download link.
 */
package app.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import app.network.HttpClient;
import app.util.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpgradeCheckTask extends AsyncTask<String, String, String>
{
    private Context context;
    private String tag = "getdriverstatustask", response = "";
    /**
     * Filled from the reply in onPostExecute; downloadLink is read later by the UPDATE click
     * handler.
     */
    private String downloadLink, description, latestVersion;
    private int installedVersionCode = 0;

    public UpgradeCheckTask(Context context){
        this.context = context;
    }

    @Override
    protected String doInBackground(String... strings)
    {

        String url = PrefsHelper.getVpnUrl(context) + "get_upgrade.php";

        Map<String, String> params = new HashMap<>();
        params.put("username",PrefsHelper.getLoginUsername(context));
        params.put("idagen",PrefsHelper.getIdAgen(context));
        params.put("password",PrefsHelper.getLoginPassword(context));
        params.put("merchant",PrefsHelper.getMerchant(context));
        params.put("merchant_key",PrefsHelper.getMerchantKey(context));

        // credentials are kept out of the log
        Map<String, String> loggedParams = new HashMap<>(params);
        loggedParams.remove("password");
        loggedParams.remove("merchant_key");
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
    protected void onPostExecute(String result)
    {
        try
        {
            JSONObject js = new JSONObject(result);
            latestVersion = js.getString("versi");

            description = js.getString("keterangan");

            // The contact values are saved before the version check, so they are stored even when
            // no upgrade is offered. A reply missing linkdownload stops after nomorwhatsappcs is
            // saved but before linkkontak is.
            PrefsHelper.setNowacs(context, js.getString("nomorwhatsappcs"));
            downloadLink = js.getString("linkdownload");
            PrefsHelper.setLink(context, js.getString("linkkontak"));

            PackageInfo pinfo = null;
            try
            {
                pinfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            String versionName = pinfo.versionName;
            installedVersionCode = pinfo.versionCode;

            // versi must parse as an int. "12" against an installed versionCode of 11 shows the
            // dialog, "11" shows nothing, and a non-numeric value throws into the catch with no
            // message to the user.
            if (Integer.parseInt(latestVersion) > installedVersionCode)
            {
                AlertDialog.Builder machBuilder = new AlertDialog.Builder(this.context);

                // With setCancelable(false), Back and outside taps do not close the dialog; the
                // UPDATE button, set as the negative button, is the only way out.
                machBuilder.setTitle(Html.fromHtml("<b>INFO UPGRADE</b><hr>"))
                        .setMessage(Html.fromHtml(description + ""))

                        .setCancelable(false)

                        .setNegativeButton(" UPDATE ", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
                                context.startActivity(intent);

                                    dialog.cancel();

                            }
                        });



                AlertDialog machdialog = machBuilder.create();
                machdialog.show();
                // The buttons are fetched after show() because AlertDialog creates them only when
                // it is shown; the UPDATE button is then styled red with white text.
                Button negB = machdialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                negB.setBackgroundColor(Color.RED);
                negB.setTextColor(Color.WHITE);
                negB.setPadding(5, 3, 5, 3);
                negB.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                Button posB = machdialog.getButton(DialogInterface.BUTTON_POSITIVE);
                posB.setBackgroundColor(Color.YELLOW);


            }


        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
