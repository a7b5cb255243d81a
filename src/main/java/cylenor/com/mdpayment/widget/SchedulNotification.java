/*
 * A broadcast receiver that posts a fixed thank-you notification on every broadcast, whatever the
 * intent holds. Tapping the notification opens MainActivity through a task stack built from its
 * declared parents. On Android 8.0 and later, the notification is tied to a channel that is
 * created before it is posted.
 */
package cylenor.com.mdpayment.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cylenor.com.mdpayment.activity.MainActivity;
import cylenor.com.pulsajepara.R;

public class SchedulNotification extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent notificationIntent = new Intent(context, MainActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds MainActivity's declared parent activities first, so Back from the opened screen
        // goes through those parents.
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(notificationIntent);

        // With request code 0 and FLAG_UPDATE_CURRENT, every broadcast reuses and updates the same
        // PendingIntent; apps targeting API 31 and later must set a mutability flag such as
        // FLAG_IMMUTABLE.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = new Notification.Builder(context);

        builder.setContentTitle("Salam Mitra Setia")
                .setContentText("Terimakasih sudah menggunakan layanan kami..")
                .setTicker("Terimakasih sudah menggunakan layanan kami..")
                .setSmallIcon(R.mipmap.ApkProtector)
                .setContentIntent(pendingIntent);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Must match the id of the channel created below; on API 26 and later a notification
            // without a valid channel is not shown.
            builder.setChannelId("com.example.notificationDemo.channelId");
        }

        Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //then create the NotificationChannel
            NotificationChannel channel = new NotificationChannel(
                    "com.example.notificationDemo.channelId",
                    "NotificationApp",
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            notificationManager.createNotificationChannel(channel);
        }

        // The id is always 0, so each new broadcast replaces the earlier notification rather than
        // adding another.
        notificationManager.notify(0, notification);

    }
}
