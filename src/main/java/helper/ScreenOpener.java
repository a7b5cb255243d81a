/*
 * Starts the given screen as the root of a new task with the old task cleared, so Back from it
 * returns to no screen opened before.
 */
package helper;

import android.content.Context;
import android.content.Intent;

/**
 * Opens a screen afresh, on top of a cleared task.
 */
public final class ScreenOpener {
    public static void open(Context context, Class<?> screen) {
        context.startActivity(new Intent(context, screen)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
