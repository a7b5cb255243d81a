/*
 * Base class for fragments that handle the hardware back key themselves. On each resume it gives
 * the root view focus and a key listener, so a released back key calls the subclass's onBackAction
 * and the event is consumed. openFragment swaps the hosting activity's screen_area container to
 * another fragment.
 */
package app.transaction;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import cylenor.com.mdpayment.activity.MainActivity;
import cylenor.com.pulsajepara.R;

public abstract class BaseFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        // Catch the hardware back key inside the fragment
        getView().setFocusableInTouchMode(true);
        // Key events only reach the focused view, so without focus the listener below would never
        // see the back key.
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up is handled, so one press triggers onBackAction once, not once
                // for down and once for up.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackAction();
                    return true;
                }
                return false;
            }
        });
    }

    protected abstract void onBackAction();

    @Override
    public void onStop() {
        System.gc();
        super.onStop();
    }

    /**
     * The context must be a MainActivity, because the cast throws otherwise; the new fragment
     * replaces whatever occupies screen_area.
     */
    public void openFragment(Context context, Fragment fragment) {
        ((MainActivity) context).getSupportFragmentManager().beginTransaction().replace(R.id.screen_area, fragment).commit();
    }

}
