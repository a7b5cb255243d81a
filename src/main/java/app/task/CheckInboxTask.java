/*
 * Polls the inbox endpoint in the background. When the reply carries a non-empty message, it
 * stores the unread count, records a tracking event, and posts a high-priority system notification
 * that opens MainInbox. There is no progress UI, and parse or network errors are only printed. The
 * constructor keeps only the context.
 */
package app.task;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import cylenor.com.mdpayment.activity.MainInbox;
import cylenor.com.pulsajepara.R;

import java.util.HashMap;

import org.json.JSONObject;

import app.util.PrefsHelper;
import app.network.HttpClient;
import tracking.EventTracker;

public class CheckInboxTask extends AsyncTask<String, String, String> {
    private String tag = "CekTrx", response = "";
    /**
     * The static fields are shared by every instance, so each new message overwrites the previous
     * type and text.
     */
    static String messageType = "", messageText;
    private Context context;

    public CheckInboxTask(Context context, String message, String type) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        String url_location = PrefsHelper.getVpnUrl(context)+context.getString(R.string.inbox_url);
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("username", PrefsHelper.getLoginUsername(context));
        p.put("idagen", PrefsHelper.getIdAgen(context));
        p.put("password", PrefsHelper.getLoginPassword(context));
        p.put("merchant", PrefsHelper.getMerchant(context));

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
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            JSONObject data = new JSONObject(result);
            // The numeric id becomes the notification id, so a later message with the same id
            // replaces the earlier notification. A non-numeric id throws, and nothing is posted.
            int id_pesan = Integer.parseInt(data.getString("id"));
            String judul = data.getString("judul");
            String pesan = data.getString("pesan");
            String jumlah_pesan = data.getString("jumlah_pesan");
            // A reply with an empty message leaves the stored chat count unchanged and posts
            // nothing.
            if (!pesan.isEmpty()) {
                PrefsHelper.setCountChat(context, jumlah_pesan);
                messageType = "p";
                messageText = pesan;

                // The tracked event is the type letter followed by the message, for example "p"
                // and "Halo" give "pHalo".
                String trxmessage = messageType + messageText;
                EventTracker.track(context, trxmessage);

                Intent intent = new Intent(context, MainInbox.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 with FLAG_ONE_SHOT means the pending intent can be used once.
                // FLAG_IMMUTABLE is required for pending intents targeting Android 12 and later.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_IMMUTABLE);

                Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // When a setter is called twice, the later call wins, so the final priority is
                // PRIORITY_MAX.
                NotificationCompat.Builder notif = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_status_bar)
                        .setContentTitle(judul)
                        .setContentText(pesan)
                        .setAutoCancel(true)
                        .setSound(uri)
                        .setContentIntent(pendingIntent)
                        .setTicker(pesan)
                        .setSmallIcon(R.drawable.ic_status_bar)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setPriority(NotificationCompat.PRIORITY_MAX);

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(id_pesan, notif.build());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
