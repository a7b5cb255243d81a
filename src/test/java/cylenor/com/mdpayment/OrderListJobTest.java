/*
 * Runs MainActivity's order tabs against the backend stub. listJob holds the shared steps: sign
 * in, open the home screen and select a tab. It then checks that the list starts empty, shows an
 * order placed meanwhile after a swipe, narrows by date range and number search, and opens Detail
 * from the top row. Each tab test passes its tab index, fragment class, view ids in a fixed order
 * and expected counts, then checks what AppConfig kept from the tapped row. The last test checks
 * that a tab shown again loads with its own search box, not another tab's.
 */
package cylenor.com.mdpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.util.Arrays;

import app.transaction.TicketDepositFragment;
import app.transaction.TransactionCheckFragment;
import app.transaction.TransactionFragment;
import app.util.AppConfig;
import cylenor.com.mdpayment.activity.Detail;
import cylenor.com.mdpayment.activity.MainActivity;
import cylenor.com.pulsajepara.R;

/**
 * Order lists, MainActivity's tabs Deposit (TicketDepositFragment), Pulsa (TransactionCheckFragment) and PPOB
 * (TransactionFragment): today's orders at first; a swipe shows an order placed meanwhile; the date range and the number
 * search filter the list; a row opens Detail.
 */
public class OrderListJobTest extends BalanceJobBase {

    /**
     * One tab's job; its views by ids: list, swipe layout, search box, start date, end date. The order placed meanwhile
     * (path and fields) shows as the newest row, with the text shown; rows: the count from the range start 2024-05-01,
     * then with the number searched.
     */
    private void listJob(int tab, Class<? extends Fragment> type, int[] ids, int[] rows, String number, String shown,
                         String... order) throws Exception {
        signIn();
        // setup() takes MainActivity through create, start and resume, so its tabs and pages exist
        // before getTabAt is called.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("issplash", true)).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(tab).select();
        // Every later id is looked up inside this page, so the ids in the array must belong to the
        // given fragment's layout.
        View page = page(main, type);
        RecyclerView list = page.findViewById(ids[0]);
        // The adapter can still be null right after the tab is selected, so the test waits before
        // counting; zero rows shows that today's list starts empty.
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getItemCount());

        // order[0] is the API path and the rest are name and value pairs, such as
        // jumlahDeposit=50000 and jenisPembayaran=Bank BNI; copyOfRange drops the path, and the
        // returned id identifies the order from then on.
        int id = place(AGEN01, order[0], Arrays.copyOfRange(order, 1, order.length));
        // The swipe on the refresh layout (ids[1]) reloads today's list, which now holds only the
        // new order.
        assertEquals(1, rows(list, () -> swipeDown(page.findViewById(ids[1]))));
        // texts(list) doubles as the failure message; the trailing newline keeps id 100 from
        // matching a row that begins "ID #IDP-1005".
        assertTrue(texts(list), texts(list).startsWith("ID #IDP-" + id + "\n") && texts(list).contains(shown));
        // Moving the start date (ids[3]) back to 2024-05-01 widens the range to older orders as
        // well, e.g. 2 rows on the Deposit tab.
        assertEquals(rows[0], rows(list, () -> pickDate(main, page.findViewById(ids[3]), LocalDate.of(2024, 5, 1))));
        // Typing the number into the search box (ids[2]) narrows that range; the 1200 ms idle
        // gives the search time to take effect before the count is compared.
        assertEquals(rows[1], rows(list, () -> {
            ((TextView) page.findViewById(ids[2])).setText(number);
            idleFor(1200);
        }));

        // Drains the activities already started during setup and the tab change, so the next one
        // read is the one the tap opens.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        tap(list, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(Detail.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getBooleanExtra("checkout", false));
        // The tapped row's order id is left in AppConfig; each tab test then checks the other
        // values the row stored there.
        assertEquals(id, AppConfig.getInstance(context).getOrderId());
        // With the search still set, pulling the end date (ids[4]) back to yesterday drops today's
        // order: 2 - 1 = 1 row on Deposit, 1 - 1 = 0 on Pulsa.
        assertEquals(rows[1] - 1, rows(list, () -> pickDate(main, page.findViewById(ids[4]), LocalDate.now().minusDays(1))));
    }

    @Test
    public void depositTickets() throws Exception {
        // Tab 1 is Deposit; rows {2, 2} means the searched phone number keeps both rows of the
        // range.
        listJob(1, TicketDepositFragment.class, new int[]{R.id.recycler_view, R.id.swipe_refresh, R.id.edit_search,
                        R.id.layout_start_date, R.id.layout_end_date}, new int[]{2, 2}, "081234567890", "Deposit Saldo",
                "api/topup.php", "jumlahDeposit", "50000", "jenisPembayaran", "Bank BNI");
        // A deposit row stores product type "4", the payment method it was placed with, and status
        // "Pending".
        assertEquals("4", AppConfig.getInstance(context).getProductTypeId());
        assertEquals("Bank BNI", AppConfig.getInstance(context).getPaymentMethod());
        assertEquals("Pending", AppConfig.getInstance(context).getOrderStatus());
    }

    @Test
    public void purchases() throws Exception {
        // Tab 2 is Pulsa; rows {2, 1} means the search for the destination number keeps only the
        // new order.
        listJob(2, TransactionCheckFragment.class, new int[]{R.id.order_recyclerview, R.id.refresh_layout, R.id.number_search,
                        R.id.mulai, R.id.akhir}, new int[]{2, 1}, "081211113333", "TELKOMSEL 10.000",
                "api/ors_checkout.php", "idJenisProduk", "1", "nomorTujuan", "081211113333", "idPricePulsa", "102",
                "jenisPembayaran", "Wallet");
        assertEquals("1", AppConfig.getInstance(context).getProductTypeId());
        // A purchase paid from the Wallet is stored as "Completed", and getLicenseKey must end
        // with the operator's icon path.
        assertEquals("Completed", AppConfig.getInstance(context).getOrderStatus());
        assertTrue(AppConfig.getInstance(context).getLicenseKey().endsWith("/iconmenu/telkomsel.png"));
    }

    @Test
    public void paidBills() throws Exception {
        // Tab 3 is PPOB; an inquiry on customer number 532100000001 gives the one row, both in the
        // range and after the search.
        listJob(3, TransactionFragment.class, new int[]{R.id.recycler_trans, R.id.swiperefresh, R.id.edittext_data_trans,
                        R.id.ll_calender_start, R.id.ll_calendar_end}, new int[]{1, 1}, "532100000001", "PLN PASCABAYAR",
                "api/inquiry.php", "idProduk", "20", "nomorIdPelanggan", "532100000001");
        assertEquals("3", AppConfig.getInstance(context).getProductTypeId());
        // The receipt text carries the customer name that the inquiry returned.
        assertTrue(AppConfig.getInstance(context).getReceiptText().contains("Nama     : Ahmad Fauzi"));
    }

    @Test
    public void aTabShownAgainLoadsWithItsOwnEmptySearch() throws Exception {
        signIn();
        // The deposit is placed before MainActivity exists, so the Deposit tab's very first load
        // has one row to show.
        place(AGEN01, "api/topup.php", "jumlahDeposit", "50000", "jenisPembayaran", "Bank BNI");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("issplash", true)).setup().get();
        // swiped to PPOB (the Deposit page goes), a number searched there, then back to Deposit
        androidx.viewpager.widget.ViewPager pager = main.findViewById(R.id.viewpager);
        // Index 3 is PPOB; false skips the scroll animation, so the page change happens at once.
        pager.setCurrentItem(3, false);
        ((TextView) page(main, TransactionFragment.class).findViewById(R.id.edittext_data_trans)).setText("532100000001");
        idleFor(1200);
        pager.setCurrentItem(1, false);
        RecyclerView list = page(main, TicketDepositFragment.class).findViewById(R.id.recycler_view);
        // the first load, before the restored (empty) search box reloads
        waitUntil(() -> list.getAdapter() != null);
        // One row means this load used the Deposit tab's own empty search, not the number typed on
        // PPOB.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
