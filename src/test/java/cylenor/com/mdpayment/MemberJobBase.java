/*
 * Builds on the sign-in helpers with the main screen opened the way the splash opens it, a direct
 * POST to the Backend for checking server state, and lookups of started activities and action
 * buttons. startMain grants READ_CONTACTS before building, and main signs in first. A test that
 * needs a screen without the grant or without a session builds that screen itself.
 */
package cylenor.com.mdpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import app.network.HttpClient;
import app.util.PrefsHelper;
import cylenor.com.mdpayment.activity.MainActivity;
import cylenor.com.pulsajepara.R;

/** Helpers of the home, inbox, favourites and profile job tests: the main screen as the splash opens it, the stub asked back. */
public abstract class MemberJobBase extends AuthJobBase {

    /** MainActivity (contacts allowed), started as the splash starts it. */
    protected ActivityController<MainActivity> startMain() {
        // Granted before the activity is created, so contact lookups made during its start
        // succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The "issplash" extra is set to true, as the splash sets it.
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("issplash", true)).setup();
    }

    /** The same for a signed-in agen01. */
    protected MainActivity main() {
        signIn();
        return startMain().get();
    }

    /** Posts agen01's credentials and the given fields to a stub path, as the app's tasks do, and returns the answer. */
    protected String ask(String path, String... fields) {
        // Fields come as name, value pairs and are put after the credentials, so a field named
        // like a credential replaces it. An odd count of fields fails with an index error on the
        // last name.
        Map<String, String> p = new HashMap<>();
        p.put("username", "agen01");
        p.put("idagen", "AG001");
        p.put("password", "rahasia1");
        for (int i = 0; i < fields.length; i += 2) {
            p.put(fields[i], fields[i + 1]);
        }
        // The path is appended to the stored server URL, which already ends in a slash.
        return new HttpClient().post(PrefsHelper.getVpnUrl(context) + path, p);
    }

    /** The class name of the next activity that the host started. */
    protected static String next(Activity host) {
        Intent next = shadowOf(host).getNextStartedActivity();
        // Returns null when nothing was started; each call consumes one started intent, so
        // repeated calls walk them in order.
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Taps the main screen's menu entry (it must be in the menu that its toolbar shows) and returns the intent that it
     * starts, which must open the given screen.
     */
    protected static Intent menuEntry(MainActivity main, int itemId, Class<?> screen) {
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // Fails when the item is hidden, so an entry that is not visible cannot pass.
        assertTrue(menu.findItem(itemId).isVisible());
        menu.performIdentifierAction(itemId, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Clicks the action-mode (or toolbar) button of the given menu item under root. */
    protected static boolean clickAction(View root, int itemId) {
        // Matches by menu item id, depth first, and clicks only the first match; the result is
        // that click's return value, or false when no button with the id is under root.
        if (root instanceof ActionMenuItemView && ((ActionMenuItemView) root).getItemData().getItemId() == itemId) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickAction(((ViewGroup) root).getChildAt(i), itemId)) {
                    return true;
                }
            }
        }
        return false;
    }
}
