/*
 * Puts the whole message string, type character included, into the "message" extra of an intent on
 * ACTION_DISPLAY_MESSAGE and sends it as an ordinary broadcast. The type is not split off here.
 */
package tracking;

import android.content.Context;
import android.content.Intent;

/**
 * Passes an event to the open screens of this app. The message's first character is its type
 * ("p" a new inbox message, "j" a message was read) and the rest is its text. MainActivity,
 * HomeFragment, Detail and VerificationCode listen for this broadcast.
 */
public class EventTracker {

    /**
     * Receivers filter on this exact string. Changing it here without changing their filters would
     * stop them getting events.
     */
    public static final String ACTION_DISPLAY_MESSAGE = "cylenor.com.hebatpay.DISPLAY_MESSAGE";

    public static void track(Context context, String message) {
        Intent intent = new Intent(ACTION_DISPLAY_MESSAGE);
        intent.putExtra("message", message);
        // Kept inside this app: the receivers are registered by its own screens.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
