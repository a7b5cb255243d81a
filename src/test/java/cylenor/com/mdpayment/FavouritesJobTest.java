/*
 * Tests NomorFavorit, the favourites screen, as the home screen opens it for a result. Picking a
 * number returns it to MainActivity, which opens the form of that number's category. Other tests
 * cover search filtering, single and bulk delete through the long-press action mode, failure with
 * the server stopped, and refresh. open() builds NomorFavorit from the captured for-result intent
 * and stores its list in list; row() and the assertions read that field, so open must come first.
 * Deletes are checked on the server's list through ask on nomor_favorit.php, not only on the
 * screen.
 */
package cylenor.com.mdpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import app.model.GridMenuAdapter;
import cylenor.com.mdpayment.activity.FormBeliPulsa;
import cylenor.com.mdpayment.activity.FormBeliTokenPln;
import cylenor.com.mdpayment.activity.MainActivity;
import cylenor.com.mdpayment.activity.NomorFavorit;
import cylenor.com.pulsajepara.R;

public class FavouritesJobTest extends MemberJobBase {

    /**
     * Reassigned by every open call, so it always refers to the latest favourites screen built.
     */
    private RecyclerView list;

    /** Opens the favourites from the home screen's button and waits for the given number of rows. */
    private NomorFavorit open(MainActivity main, int rows) {
        main.findViewById(R.id.ApkProtector_dup_0x7f0902fe).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        NomorFavorit favourites = Robolectric.buildActivity(NomorFavorit.class, pick.intent).setup().get();
        list = favourites.findViewById(R.id.my_recycler_view_grid);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == rows);
        return favourites;
    }

    private void row(int position, boolean longPress) {
        // The click goes to the holder's actionView rather than to the row view itself.
        GridMenuAdapter.GridViewHolder holder = (GridMenuAdapter.GridViewHolder) list.findViewHolderForAdapterPosition(position);
        if (longPress) {
            holder.actionView.performLongClick();
        } else {
            holder.actionView.performClick();
        }
    }

    @Test
    public void aPickedNumberOpensTheFormOfItsCategory() {
        MainActivity main = main();
        NomorFavorit favourites = open(main, 2);
        assertTrue(texts(list), texts(list).contains("081211112222\nRumah\n532100000001\nToko"));
        row(0, false);
        // The result code must be 99, the code then fed back to MainActivity by hand with
        // receiveResult, since Robolectric delivers no result on its own.
        assertEquals(99, shadowOf(favourites).getResultCode());
        Intent picked = shadowOf(favourites).getResultIntent();
        assertEquals("081211112222", picked.getStringExtra("NOMOR"));
        shadowOf(main).receiveResult(new Intent(context, NomorFavorit.class), 99, picked);
        Intent form = shadowOf(main).getNextStartedActivity();
        assertEquals(FormBeliPulsa.class.getName(), form.getComponent().getClassName());
        assertEquals("081211112222", form.getStringExtra("NOMOR"));

        // A second open replaces list. The second row's number leads to the token form instead of
        // the pulsa form.
        favourites = open(main, 2);
        row(1, false);
        shadowOf(main).receiveResult(new Intent(context, NomorFavorit.class), 99, shadowOf(favourites).getResultIntent());
        form = shadowOf(main).getNextStartedActivity();
        assertEquals(FormBeliTokenPln.class.getName(), form.getComponent().getClassName());
        assertEquals("532100000001", form.getStringExtra("NOMOR"));
    }

    @Test
    public void searchFiltersTheListAndALongPressDeletesTheNumberFromTheStub() {
        NomorFavorit favourites = open(main(), 2);
        ((EditText) favourites.findViewById(R.id.search_normal)).setText("toko");
        // Idling 1300 ms lets the delayed search run. "toko" matches the note "Toko", so the
        // filter ignores case.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("532100000001\nToko\n", texts(list));

        row(0, true);
        assertTrue(clickAction(favourites.getWindow().getDecorView(), R.id.action_remove));
        // The removal is checked on the server's list; the other number must remain there.
        waitUntil(() -> !ask("nomor_favorit.php").contains("532100000001"));
        assertTrue(ask("nomor_favorit.php").contains("081211112222"));
        ((EditText) favourites.findViewById(R.id.search_normal)).setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        // Clearing the search shows the single favourite that remains.
        waitUntil(() -> texts(list).equals("081211112222\nRumah\n"));
    }

    @Test
    @Config(qualifiers = "w600dp")  // wide enough that the action mode shows "Hapus semua" outside the overflow
    public void deleteAllRemovesEveryNumberListedNotOnlyThePressedOne() {
        NomorFavorit favourites = open(main(), 2);
        row(0, true);
        // Although only row 0 was long-pressed, action2 must empty the server's list entirely.
        assertTrue(clickAction(favourites.getWindow().getDecorView(), R.id.action2));
        waitUntil(() -> ask("nomor_favorit.php").equals("[]"));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** With the server out of reach a delete closes its wait and says that it failed. */
    @Test
    public void deleteWithoutConnectionSaysSo() {
        NomorFavorit favourites = open(main(), 2);
        // The backend stops after the list has loaded, so only the delete request fails.
        backend.stop();
        row(0, true);
        assertTrue(clickAction(favourites.getWindow().getDecorView(), R.id.action_remove));
        waitUntil(() -> NETWORK.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertTrue(noProgressShowing());
    }

    @Test
    public void aRefreshReloadsTheListWithoutStackingItsDivider() {
        NomorFavorit favourites = open(main(), 2);
        // Two refreshes in a row must still leave exactly one divider decoration on the list.
        favourites.onRefresh();
        favourites.onRefresh();
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals(1, list.getItemDecorationCount());
    }
}
