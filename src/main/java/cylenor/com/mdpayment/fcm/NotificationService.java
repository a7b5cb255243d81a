/*
 * Forwards every notification the system posts to this app's own screens as a broadcast, and keeps
 * a running tally of WhatsApp notifications in the prefs. onNotificationPosted takes the title and
 * text from the notification's extras and the ticker from the notification itself. For WhatsApp it
 * raises the stored counter first, then sends the broadcast. Removals do nothing.
 */
package cylenor.com.mdpayment.fcm;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import app.util.PrefsHelper;

/**
 * Notification listener (the user grants it access from the notification-listener settings,
 * which SettingSectioned opens). Every posted notification is passed to MainActivity as a "Msg"
 * broadcast with extras idy, package, title, text and ticker; a WhatsApp notification also adds
 * one to the unread WhatsApp count in the prefs, which MainActivity shows on its badge.
 */
public class NotificationService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        Bundle extras = notification.extras;
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        CharSequence ticker = notification.tickerText;

        // Every posted WhatsApp notification adds one, whatever its id or content.
        if ("com.whatsapp".equals(sbn.getPackageName())) {
            int count;
            try {
                // The count is stored as a string. A null or non-numeric stored value restarts it
                // at 0, so "1" is written.
                count = Integer.parseInt(PrefsHelper.getCountChatWa(this));
            } catch (NumberFormatException e) {
                count = 0;
            }
            PrefsHelper.setCountChatWa(this, String.valueOf(count + 1));
        }

        Intent broadcast = new Intent("Msg");
        broadcast.putExtra("idy", String.valueOf(sbn.getId()));
        broadcast.putExtra("package", sbn.getPackageName());
        // A missing title, text or ticker is sent as a null extra, not as the text "null".
        broadcast.putExtra("title", title != null ? title.toString() : null);
        broadcast.putExtra("text", text != null ? text.toString() : null);
        broadcast.putExtra("ticker", ticker != null ? ticker.toString() : null);
        // Limits delivery to this app's own receivers, so the notification contents do not go to
        // other apps.
        broadcast.setPackage(getPackageName());
        sendBroadcast(broadcast);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }
}
