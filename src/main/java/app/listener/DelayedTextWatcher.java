/*
 * Debounces text edits: every edit cancels the callback queued by the previous one and queues a
 * new one, so only the last edit of a burst is delivered. With a delay of 500 ms, edits at 0, 200
 * and 400 ms give a single call at 900 ms.
 */
package app.listener;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that waits until the text has not changed for the given delay, then calls back on the main thread.
 * Subclasses override onDelayedTextChanged.
 */
public class DelayedTextWatcher implements TextWatcher {

    private final long delay;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The one queued callback, or null once it has run.
     */
    private Runnable pending;

    public DelayedTextWatcher(long delay) {
        this.delay = delay;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(final Editable s) {
        if (pending != null) {
            handler.removeCallbacks(pending);
        }
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                // s is the Editable handed to afterTextChanged, so the callback reads it as it
                // stands when the delay ends.
                onDelayedTextChanged(s);
            }
        };
        handler.postDelayed(pending, delay);
    }

    public void onDelayedTextChanged(Editable s) {
    }
}
