/*
 * Runs NetworkSetup on a background thread when executed. The activity is used only to reach its
 * application context, and the task posts no result.
 */
package startup;

import android.app.Activity;
import android.os.AsyncTask;

import connection.NetworkSetup;

/**
 * Start-up work of the splash, off the main thread: the network set-up.
 */
public class StartupTask extends AsyncTask<Void, Void, Void> {
    private final Activity activity;

    public StartupTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        NetworkSetup.setup(activity.getApplicationContext());
        return null;
    }
}
