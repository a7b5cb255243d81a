/*
 * Drives each purchase form end to end against the stub backend, using the helpers inherited from
 * PurchaseJobBase. Each test signs in first. open then stores the category and builds the form,
 * type and tapPrice feed it, and the Checkout it starts is built from the started intent. buy is
 * shared by one test per form and checks both what the screens show and the order state that the
 * form writes into AppConfig. The other tests cover a missing number, a number that gets too
 * short, a prefix with no operator, a price in disruption, and filling the number from the phone
 * book or the favourites list, with Contacts standing in for the phone book.
 */
package cylenor.com.mdpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cylenor.com.mdpayment.activity.*;

public class PurchaseFormJobTest extends PurchaseJobBase {

    /**
     * The form's job: the number typed, the stub's product and price for the form's type shown, the price tapped:
     * Checkout shows the product, nominal and price, and the order state holds the number, the type and the price id
     * that CheckoutTask sends.
     */
    void buy(Class<? extends Activity> form, String category, String number, String product, String nominal, String price,
             String type, String priceId) {
        // Signing in comes first because open builds the form at once and settles its start-up
        // loads before returning.
        signIn();
        Activity f = open(form, category);
        Activity checkout = checkout(f, number, price);
        // This is checked on the form after the tap, so the product name must still be on the
        // form's screen once Checkout has started.
        assertTrue(texts(f).contains(product));
        // Checkout shows product, space, nominal, newline and price in one text. For the pulsa
        // case the expected text is the product, then " 10.000", a newline, then "Rp 10.700".
        assertTrue(texts(checkout).contains(product + " " + nominal + "\n" + price));
        // These values come from the AppConfig singleton, so the form must have written them
        // before it started Checkout.
        assertEquals(number, cfg().getDestinationNumber());
        assertEquals(type, cfg().getProductTypeId());
        assertEquals(priceId, cfg().getPriceId());
    }

    @Test
    public void pulsa() {
        // Arguments in order: form, category stored before opening, typed number, product,
        // nominal, price row to tap, then the type id "1" and price id "102" the order state must
        // end up holding.
        buy(FormBeliPulsa.class, "pulsa", "081234567890", "TELKOMSEL", "10.000", "Rp 10.700", "1", "102");
    }

    @Test
    public void pulsaInternational() {
        buy(FormBeliPulsaInternational.class, "singapore", "6591234567", "SINGTEL", "SGD-5", "Rp 60.000", "504", "13001");
    }

    @Test
    public void paketData() {
        buy(FormBeliPaketData.class, "paket_data", "081234567890", "TELKOMSEL DATA", "1GB-30-hari", "Rp 15.000", "5", "3001");
    }

    @Test
    public void paketDataOmni() {
        buy(FormBeliPaketDataOmni.class, "paket_data_omni", "081234567890", "OMNI TELKOMSEL", "Omni-5GB", "Rp 35.000", "212", "11001");
    }

    @Test
    public void voucher() {
        buy(FormBeliVoucher.class, "voucher", "081234567890", "GOOGLE PLAY", "20.000", "Rp 20.500", "9", "7001");
    }

    @Test
    public void voucherGame() {
        buy(FormBeliVoucherGame.class, "voucher_game", "123456789", "FREE FIRE", "70-diamond", "Rp 10.000", "6", "4001");
    }

    @Test
    public void tokenPln() {
        buy(FormBeliTokenPln.class, "token_pln", "532100000001", "TOKEN PLN", "50.000", "Rp 50.500", "2", "1002");
    }

    @Test
    public void saldoEtoll() {
        buy(FormBeliSaldoEtoll.class, "etoll", "6032981234567890", "MANDIRI E TOLL", "50.000", "Rp 51.500", "10", "8001");
    }

    @Test
    public void saldoGoPay() {
        buy(FormBeliSaldoGoPay.class, "gopay", "081234567890", "GOPAY CUSTOMER", "25.000", "Rp 26.000", "8", "6001");
    }

    @Test
    public void saldoGrab() {
        buy(FormBeliSaldoGrab.class, "grab", "081234567890", "GRAB DRIVER", "50.000", "Rp 51.000", "7", "5001");
    }

    @Test
    public void ovo() {
        buy(FormBeliOvo.class, "ovo", "081234567890", "OVO", "50.000", "Rp 51.000", "12", "10001");
    }

    @Test
    public void digiposOutlet() {
        buy(FormDigiposOutlet.class, "digipos", "081234567890", "DIGIPOS OUTLET", "Perdana", "Rp 12.000", "508", "12001");
    }

    @Test
    public void transferAntarBank() {
        buy(FormTransferAntarBank.class, "trfbank", "1234567890", "TRANSFER BCA", "100.000", "Rp 106.500", "11", "9001");
    }

    /** The forms that load their products at start check the number when a price is tapped. */
    @Test
    public void emptyNumberIsCaughtOnPriceTap() {
        signIn();
        // Each row holds a form, its category, a price row that is already shown before any number
        // is typed, and the toast that tapping it must raise.
        Object[][] forms = {
                {FormBeliPulsaInternational.class, "singapore", "Rp 60.000", "Isi nomor ID Pelanggan"},
                {FormBeliVoucher.class, "voucher", "Rp 20.500", "Isi nomor HP Pelanggan"},
                {FormBeliTokenPln.class, "token_pln", "Rp 20.500", "Isi nomor ID Pelanggan"},
                {FormBeliSaldoEtoll.class, "etoll", "Rp 51.500", "Isi nomor ID E-Toll"},
                {FormBeliSaldoGoPay.class, "gopay", "Rp 26.000", "Isi nomor HP Pelanggan"},
                {FormBeliSaldoGrab.class, "grab", "Rp 51.000", "Isi nomor HP Pelanggan"},
                {FormBeliOvo.class, "ovo", "Rp 51.000", "Isi nomor HP Pelanggan"},
                {FormDigiposOutlet.class, "digipos", "Rp 12.000", "Isi nomor ID Pelanggan"},
                {FormTransferAntarBank.class, "trfbank", "Rp 106.500", "Isi nomor HP Pelanggan"}};
        for (Object[] f : forms) {
            // Without the reset, a toast left by an earlier form in the loop could match the
            // assertion.
            ShadowToast.reset();
            Activity form = open((Class<? extends Activity>) f[0], (String) f[1]);
            tapPrice(form, (String) f[2]);
            // The form class is the assertion message, so a failure names the row.
            assertEquals(f[0].toString(), f[3], ShadowToast.getTextOfLatestToast());
            // Nothing started means the tap was stopped before Checkout.
            assertNull(shadowOf(form).getNextStartedActivity());
        }
    }

    /** The forms that load their products as the number is typed hide them again when it gets too short. */
    @Test
    public void shortNumberHidesProducts() {
        signIn();
        // Each row holds a form, its category, a number long enough to load products, the same
        // number one digit shorter, and a price that must appear and then vanish. For example,
        // "08123" (five digits) shows "Rp 5.800", and "0812" (four) must hide it.
        Object[][] forms = {
                {FormBeliPulsa.class, "pulsa", "08123", "0812", "Rp 5.800"},
                {FormBeliPaketData.class, "paket_data", "08123", "0812", "Rp 15.000"},
                {FormBeliPaketDataOmni.class, "paket_data_omni", "08123", "0812", "Rp 35.000"},
                {FormBeliVoucherGame.class, "voucher_game", "1234", "123", "Rp 10.000"}};
        for (Object[] f : forms) {
            Activity form = open((Class<? extends Activity>) f[0], (String) f[1]);
            // type idles long enough for the text watcher's delayed load to run, so the price
            // check sees the loaded list.
            type(form, (String) f[2]);
            assertTrue(texts(form).contains((String) f[4]));
            type(form, (String) f[3]);
            assertFalse(f[0].toString(), texts(form).contains((String) f[4]));
            // The product spinner must be gone as well, not only the price rows.
            assertEquals(View.GONE, find(form, Spinner.class).getVisibility());
        }
    }

    @Test
    public void numberOfNoOperatorFindsNoProduct() {
        signIn();
        Activity form = open(FormBeliPulsa.class, "pulsa");
        // No operator in the stub matches a number starting with "0999", so the load ends in a
        // dialog instead of a product list.
        type(form, "0999123456");
        // The answer comes back asynchronously, so the test polls the dialog texts rather than
        // reading them once.
        waitUntil(() -> dialogTexts().contains("Produk tidak di temukan."));
        assertTrue(dialogTexts().contains("WARNING!"));
    }

    @Test
    public void disruptedPriceIsRefused() {
        signIn();
        Activity form = open(FormBeliPulsa.class, "pulsa");
        type(form, "081234567890");
        // The stub serves this price as one that cannot be sold; tapping it must only toast and
        // start nothing.
        tapPrice(form, "Rp 98.500");
        assertEquals("Maaf produk ini sedang gangguan!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    /** The phone book's row for the pick: its number as the user saved it. */
    public static class Contacts extends ContentProvider {
        /**
         * Returning true marks the provider as loaded, so queries reach it.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // "data1" is the contacts data table's number column and "display_name" the contact's
            // name, the two columns a form reads from a picked row.
            MatrixCursor c = new MatrixCursor(new String[]{"data1", "display_name"});
            // entry 2 has a number of a single digit
            c.addRow("2".equals(uri.getLastPathSegment()) ? new Object[]{"1", "Kotak Suara"} : new Object[]{"+62 812-1111-2222", "Ibu Ani"});
            // Every query gets exactly one row, whatever projection, selection or order is passed;
            // only the URI's last segment changes which row.
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining operations are never used by the forms here and do nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Each form's contact button opens the phone book and its favourites button NomorFavorit; their picks fill the number, a one-digit one as it is. */
    @Test
    public void contactOrFavouritePickFillsTheNumber() {
        signIn();
        // Granting the permission lets the forms query the picked row without a permission refusal
        // getting in the way.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registering Contacts under the contacts authority makes the pick URIs below resolve to
        // this stub.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        Object[][] forms = {{FormBeliPulsa.class, "pulsa"}, {FormBeliPulsaInternational.class, "singapore"},
                {FormBeliPaketData.class, "paket_data"}, {FormBeliPaketDataOmni.class, "paket_data_omni"},
                {FormBeliVoucher.class, "voucher"}, {FormBeliVoucherGame.class, "voucher_game"},
                {FormBeliTokenPln.class, "token_pln"}, {FormBeliSaldoEtoll.class, "etoll"}, {FormBeliSaldoGoPay.class, "gopay"},
                {FormBeliSaldoGrab.class, "grab"}, {FormBeliOvo.class, "ovo"}, {FormDigiposOutlet.class, "digipos"},
                {FormTransferAntarBank.class, "trfbank"}};
        for (Object[] f : forms) {
            Activity form = open((Class<? extends Activity>) f[0], (String) f[1]);
            List<FloatingActionButton> fabs = new ArrayList<>();
            // Every floating action button on the form is clicked, so both the contact and the
            // favourites button fire without knowing their ids.
            collect(form.getWindow().getDecorView(), fabs);
            fabs.forEach(View::performClick);
            Intent pick = null, favourites = null;
            // Drains all intents the clicks started, keeping the ACTION_PICK one and the one aimed
            // at NomorFavorit; any other intent is ignored.
            for (Intent i; (i = shadowOf(form).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_PICK.equals(i.getAction())) {
                    pick = i;
                } else if (NomorFavorit.class.getName().equals(i.getComponent().getClassName())) {
                    favourites = i;
                }
            }
            EditText number = find(form, EditText.class);
            // Row 1 holds "+62 812-1111-2222", and the field must get "081211112222": the country
            // prefix turns into a leading 0 and the spaces and dashes go. The contact's name is
            // toasted.
            shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
            assertEquals(f[0].toString(), "081211112222", number.getText().toString());
            assertEquals("Ibu Ani", ShadowToast.getTextOfLatestToast());
            // Row 2's single digit "1" must land unchanged.
            shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/2")));
            assertEquals(f[0].toString(), "1", number.getText().toString());
            // The favourites result arrives with code 99 and the number in NOMOR, with the form's
            // own category in KATEGORI.
            shadowOf(form).receiveResult(favourites, 99, new Intent().putExtra("NOMOR", "085712345678").putExtra("KATEGORI", (String) f[1]));
            assertEquals(f[0].toString(), "085712345678", number.getText().toString());
        }
    }

    /**
     * Walks the view tree depth first and adds every FloatingActionButton, the root included, in
     * layout order.
     */
    static void collect(View v, List<FloatingActionButton> out) {
        if (v instanceof FloatingActionButton) {
            out.add((FloatingActionButton) v);
        }
        // The instanceof test in the loop condition stops a plain View before any child is read.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
