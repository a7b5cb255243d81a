/*
 * Runs the screen for buying international top-ups and vouchers, with the destination number typed
 * in or taken from a contact, a favorites screen or a scanner. The stored category decides the
 * product type, then ProductLoadTask fetches products for that type and number, fills the spinner
 * and chains a PriceLoadTask for the first product. Choosing another product in the spinner starts
 * another PriceLoadTask, and tapping a price row opens Checkout only when the number field is
 * filled and the row reports normal status. The steps pass their choices through the AppConfig
 * session: type id, destination number, product, then price. The productItems and priceItems lists
 * are shared by the tasks and the listeners, and are changed only in onPreExecute and
 * onPostExecute on the UI thread.
 */
package cylenor.com.mdpayment.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.model.IconTextAdapter;
import app.model.NewsAdapter;
import app.model.NewsItem;
import app.model.ProductItem;

import app.network.HttpClient;
import androidx.core.app.ActivityCompat;
import storage.ResultStore;
import app.ui.AlertHelper;
import app.listener.DelayedTextWatcher;
import app.listener.RecyclerItemClickListener;
import app.util.AppConfig;
import app.util.PrefsHelper;
import app.util.ViewUtils;

import cylenor.com.mdpayment.scanner.ScanActivity;
import cylenor.com.pulsajepara.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.trncic.library.DottedProgressBar;

import customfonts.MyTextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are looked up once in onCreate and reused by both inner tasks, which also read and write
 * some of these outer fields directly instead of only through their constructor arguments.
 */
public class FormBeliPulsaInternational extends AppCompatActivity {
    //Spinner
    private Spinner productSpinner;

    //Layer
    private RelativeLayout loadingSectionA, loadingSectionB;
    /**
     * priceHeaderSection and priceSection are never passed to the tasks; both tasks reach them as
     * fields of the enclosing activity.
     */
    private LinearLayout priceHeaderSection, priceSection, productSection, emptySection;
    private CardView productCard, priceCard;
    private ProgressBar productProgress, priceProgress;
    private MyTextView emptyMessage;
    private DottedProgressBar dottedLoader;
    private MaterialEditText phoneInput;
    private View overlay, detailPanelA, detailPanelB, detailPanelC;

    //General
    private Context context;
    /**
     * Starts at 4, but PriceLoadTask sets this outer field to 2 before building each price
     * adapter, so every price grid shown is built with 2.
     */
    private int columnCount = 4;
    /**
     * This one list instance is handed to every PriceLoadTask and to each NewsAdapter it builds,
     * and the price click handler indexes into it by adapter position, so rows and items stay
     * aligned only because all of them share the same list.
     */
    private List<NewsItem> priceItems = new ArrayList<NewsItem>();
    private RecyclerView productRecycler;
    private NewsAdapter priceAdapter;
    /**
     * Same instance that ProductLoadTask clears and refills and that IconTextAdapter is built
     * from, so the spinner listener's position indexes the rows it shows.
     */
    final List<ProductItem> productItems = new ArrayList<ProductItem>();
    /**
     * Starts false to match the panels and overlay being hidden in onCreate, and only togglePanel
     * changes it.
     */
    private boolean panelVisible = false;
    /**
     * Holds the choices passed between steps: category, product type id, destination number,
     * product name and id, then price id, nominal and price.
     */
    private AppConfig session;
    private String title;
    private NumberFormat currencyFormat;

    //Function
    private void startContactPicker() {
        // Setting the phone content type makes the pick return a phone row, which onActivityResult
        // queries for its NUMBER column; request code 1 is not checked on return.
        Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        contactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(contactIntent, 1);
    }

    private void openFavoriteNumbers() {
        // Request code 99; onActivityResult does not look at it and instead expects result code 99
        // or 100 with the number in the NOMOR extra.
        Intent favoriteIntent = new Intent(context, NomorFavorit.class);
        startActivityForResult(favoriteIntent, 99);
    }

    private void openScanner() {
        // Request code 101; the result is handled when the scanner returns result code 101, and
        // the scanned text is read from ResultStore rather than from the returned intent.
        Intent scannerIntent = new Intent(context, ScanActivity.class);
        startActivityForResult(scannerIntent, 101);
    }

    // Toggles the three detail panels and the overlay together
    private void togglePanel(View toggleIcon) {
        // ViewUtils.toggle gets the icon and the opposite of the current state, and its return
        // value becomes the new state, so the panels and overlay follow whatever it reports.
        panelVisible = ViewUtils.toggle(toggleIcon, !panelVisible);
        if (panelVisible) {
            ViewUtils.show(detailPanelA);
            ViewUtils.show(detailPanelB);
            ViewUtils.show(detailPanelC);
            overlay.setVisibility(View.VISIBLE);
        } else {
            ViewUtils.hide(detailPanelA);
            ViewUtils.hide(detailPanelB);
            ViewUtils.hide(detailPanelC);
            overlay.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returns to MainActivity, clearing the activities above it in the task, with the issplash
        // extra set to true; returning true reports that the up navigation was handled.
        Intent i =new Intent(context, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.putExtra("issplash", true);
        startActivity(i);
        return true;
    }

    public void requestContactsPermission(){
        // Below API 23 permissions are granted at install time, so the picker starts at once.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // After an earlier denial an explaining dialog comes first, and dismissing it in
                // any way asks for the permission with request code 11, the code
                // onRequestPermissionsResult matches.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_CONTACTS)) {
                    AlertDialog.Builder builTemp = new AlertDialog.Builder(context);
                    builTemp.setTitle("Contacts access needed");
                    builTemp.setMessage("please confirm Contacts access");
                    builTemp.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                   @Override
                                   @TargetApi(Build.VERSION_CODES.M)
                                   public void onDismiss(DialogInterface dialog) {
                                       requestPermissions(
                                               new String[]{Manifest.permission.READ_CONTACTS}
                                               , 11);
                                   }
                               });
                    builTemp.show();
                } else {
                    // Without a rationale to show, the request goes out directly, and the picker
                    // starts only from onRequestPermissionsResult if it is granted.
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_CONTACTS}, 11);
                }
            } else {
                // Already granted, so the picker opens with no prompt.
                startContactPicker();
            }
        } else {
            startContactPicker();
        }
    }

    @SuppressLint("Range")
    public void onActivityResult(int reqCode, int resultCode  , Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            data.getData();
            Uri uriContact = data.getData();
            // The same URI is queried twice, once for only the number column and once for all
            // columns to get the display name, and both cursors move to their first row before
            // reading.
            Cursor nomor = getContentResolver().query(uriContact, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            Cursor nama = getContentResolver().query(uriContact, null, null, null, null);
            nomor.moveToFirst();
            nama.moveToFirst();
            String phoneNumber = nomor.getString(nomor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String contactName = nama.getString(nama.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

            // Strips formatting before the prefix checks. For example, "+62 812-345-678" becomes
            // "62812345678", then "0812345678" at the next step.
            phoneNumber = phoneNumber.replace("+", "");
            phoneNumber = phoneNumber.replace(" ", "");
            phoneNumber = phoneNumber.replace("-", "");

            // Swaps the country code 62 for a leading 0, e.g. "62812" gives "0812"; the result
            // then starts with 0, so the next check never applies to it.
            if(phoneNumber.startsWith("62")) {
                String hp = phoneNumber.substring(2);
                phoneNumber = '0' + hp;
            }

            // A local number that starts with 8 gains the leading 0, e.g. "81234" gives "081234".
            if(phoneNumber.startsWith("8")) {
                phoneNumber = '0' + phoneNumber;
            }

            // The field is set and then cleared, the contact's name is shown, and the number is
            // appended afterwards, so an empty number leaves the field empty; the delayed watcher
            // saves whatever text remains.
            phoneInput.setText(phoneNumber);
            phoneInput.setText("");

            final AlertHelper notif = new AlertHelper(this);
            notif.show(contactName);

            if (!TextUtils.isEmpty(phoneNumber)) {
                phoneInput.append(phoneNumber);
            }
        }else if(resultCode == 99 || resultCode == 100){
            String nomor = data.getStringExtra("NOMOR");
            phoneInput.setText(nomor);
        } else if (resultCode == 101) {
            String result;
            ArrayList textArray;
            ResultStore store;

            store = ResultStore.getInstance(this.context);
            textArray = store.getList("result_list");

            // Takes the last entry of result_list, the one added most recently, so the stored list
            // must hold at least one entry.
            result = (String) textArray.get(textArray.size() - 1);
            phoneInput.setText(result);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_beli_pulsa);
        context = this;
        // The session is the shared AppConfig instance, so values set here are the ones both tasks
        // read back.
        session = AppConfig.getInstance(this);

        // The category key stored through setProductCategory picks the product type id and the
        // toolbar title. The id is sent by ProductLoadTask as idJenisProduk. An unknown key leaves
        // the title null and keeps whatever company name was stored before.
        if (session.getProductCategory().equals("china")) {
            session.setProductTypeId("501");
            title = "China Topup";
        }else if(session.getProductCategory().equals("malaysia")) {
            session.setProductTypeId("502");
            title = "Malaysia Topup";
        }else if(session.getProductCategory().equals("philippines")) {
            session.setProductTypeId("503");
            title = "Philippines Topup";
        }else if(session.getProductCategory().equals("singapore")) {
            session.setProductTypeId("504");
            title = "Singapore Topup";
        }else if(session.getProductCategory().equals("thailand")) {
            session.setProductTypeId("505");
            title = "Thailand Topup";
        }else if(session.getProductCategory().equals("aktivasi")) {
            session.setProductTypeId("509");
            title = "Voucher Aktivasi";
        }else if(session.getProductCategory().equals("vgame")) {
            session.setProductTypeId("510");
            title = "Voucher Game";
        }else if(session.getProductCategory().equals("vtv")) {
            session.setProductTypeId("511");
            title = "Voucher Televisi";
        }else if(session.getProductCategory().equals("vbelanja")) {
            session.setProductTypeId("512");
            title = "Voucher Belanja";
        }else if(session.getProductCategory().equals("vhiburan")) {
            session.setProductTypeId("513");
            title = "Voucher Hiburan";
        }

        final Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        // The title stays null when the category matched none of the keys above.
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.ic_back_green);

        productSpinner = (Spinner) findViewById(R.id.spinProduk);
        productCard = (CardView) findViewById(R.id.cardProduk);
        productSection = (LinearLayout) findViewById(R.id.grupProduk);
        loadingSectionB = (RelativeLayout) findViewById(R.id.loadingProdukPulsa);
        productRecycler = (RecyclerView) findViewById(R.id.recyclerProduk);
        loadingSectionA = (RelativeLayout) findViewById(R.id.loadingProduk);
        emptySection = (LinearLayout) findViewById(R.id.tidakTersedia);
        productProgress = (ProgressBar) findViewById(R.id.ajaxLoadProduk);
        dottedLoader = (DottedProgressBar) findViewById(R.id.loadingNominal);
        emptyMessage = (MyTextView) findViewById(R.id.pesanTidakTersedia);

        priceCard = (CardView) findViewById(R.id.cardHarga);
        priceSection = (LinearLayout) findViewById(R.id.grupHarga);
        priceHeaderSection = (LinearLayout) findViewById(R.id.headerHarga);

        phoneInput = (MaterialEditText) findViewById(R.id.inputNomor);
        // The typed number is saved through setDestinationNumber after a 1200 ms pause in typing.
        // ProductLoadTask reads it back with getDestinationNumber and sends it as nomorTujuan.
        phoneInput.addTextChangedListener(new DelayedTextWatcher(1200) {
            @Override
            public void onDelayedTextChanged(Editable s) {
                session.setDestinationNumber(s.toString());
            }
        });
        // Raises the keyboard only when a view already has focus at creation; otherwise nothing is
        // shown.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            imm.showSoftInput(view, 0);
        }
        overlay = findViewById(R.id.overlay);

        final FloatingActionButton kontak = (FloatingActionButton) findViewById(R.id.iconKontak);
        final FloatingActionButton favorit = (FloatingActionButton) findViewById(R.id.iconPilihNomorDariFavorit);
        final FloatingActionButton scan = (FloatingActionButton) findViewById(R.id.iconScan);
        final ImageView iconKoneksi = (ImageView) findViewById(R.id.koneksi);

        detailPanelA = findViewById(R.id.detailPanelA);
        detailPanelB = findViewById(R.id.detailPanelB);
        // The panels and overlay start hidden, which is the state panelVisible false stands for,
        // so the first toggle opens them.
        ViewUtils.setHidden(detailPanelA);
        ViewUtils.setHidden(detailPanelB);

        detailPanelC = findViewById(R.id.detailPanelC);
        overlay.setVisibility(View.GONE);
        ViewUtils.setHidden(detailPanelC);

        // Toggles the panels and drops the keyboard so it does not cover them.
        iconKoneksi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel(iconKoneksi);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        // The overlay is visible only while the panels are open, so tapping it toggles them shut
        // and also drops the keyboard.
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel(iconKoneksi);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        // Each number source starts its screen and then calls togglePanel, which flips the panels
        // and overlay from whatever state they are in.
        kontak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestContactsPermission();
                togglePanel(iconKoneksi);
            }
        });

        favorit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFavoriteNumbers();
                togglePanel(iconKoneksi);
            }
        });

        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScanner();
                togglePanel(iconKoneksi);
            }
        });

        // A number handed in through the NOMOR extra fills the field before the session is written
        // just ahead of ProductLoadTask, so that number is the one sent.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String nomor = extras.getString("NOMOR");
            phoneInput.setText(nomor);
        }

        // An Indonesian locale currency format, passed to each PriceLoadTask started from the
        // spinner.
        final NumberFormat currencyInstance = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));

        // The toolbar arrow only finishes this activity, unlike onSupportNavigateUp, which starts
        // MainActivity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Selecting a product stores its name and id in the session, then reloads the price list
        // for it.
        productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
                // Position i indexes productItems, the same list the spinner adapter was built
                // from, so the item matches the row chosen.
                ProductItem productItem = productItems.get(i);
                session.setProductName(productItem.getName());
                session.setProductId(productItem.getId());
                // The two loading layouts go in as loadingSectionB then loadingSectionA, so
                // PriceLoadTask treats loadingSectionB as its detailSectionA; ProductLoadTask
                // forwards them in the same order.
                new FormBeliPulsaInternational.PriceLoadTask(context, productRecycler, productCard, productSection, loadingSectionB, loadingSectionA, emptySection,
                        productProgress, productProgress, dottedLoader, priceItems, priceAdapter, currencyInstance).execute();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

        productRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, productRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A price can be chosen only once the number field is non-empty; otherwise a
                // prompt is shown and nothing is stored.
                if (!phoneInput.getText().toString().isEmpty()) {
                    NewsItem newsItem = priceItems.get(position);

                    // The row's id, link and date are stored as the price id, nominal and price
                    // before Checkout opens.
                    session.setPriceId(newsItem.getId());
                    session.setNominal(newsItem.getLink());
                    session.setPrice(newsItem.getDate());

                    // Only a description equal to this exact markup string counts as available;
                    // any other text, even the same words in another color, shows the fault
                    // message.
                    if (newsItem.getDescription().equals("<font color=#009900>Produk normal</font>")) {
                        Intent checkout = new Intent(context, Checkout.class);
                        checkout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        checkout.putExtra("checkout", true);
                        startActivity(checkout);
                    } else {
                        final AlertHelper notif = new AlertHelper(context);
                        notif.show("Maaf produk ini sedang gangguan!");
                    }
                } else {
                    final AlertHelper notif = new AlertHelper(context);
                    notif.show("Isi nomor ID Pelanggan");
                }
            }
            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        // Resets the confirm flag to "no" each time this screen is created.
        session.setConfirmFlag("no");
        // The spinner stays hidden until ProductLoadTask succeeds and shows it.
        productSpinner.setVisibility(View.GONE);

        // The product request sends the number the field holds now, not one an earlier screen left.
        session.setDestinationNumber(phoneInput.getText().toString());
        // Starts the chain: this task loads products, and on success it starts the first price
        // load itself.
        new FormBeliPulsaInternational.ProductLoadTask(context, productSpinner, productRecycler, productCard, productSection, loadingSectionB, loadingSectionA,
                emptySection, productProgress, priceProgress, dottedLoader, productItems, priceItems, priceAdapter, priceCard, emptyMessage).execute();
    }

    @SuppressLint("MissingSuperCall")
    public void onRequestPermissionsResult(int request, String[] permissions, int[] grantResults) {
        // Only request code 11 is handled; an empty grant array or a denial does nothing, and only
        // a grant opens the picker.
        if(request == 11) {
            if(grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED);
            else {
                startContactPicker();
            }
        }
    }

    /**
     * Fetches the products for the stored type id and destination number, puts them in the
     * spinner, makes the first one the session's product and then starts a PriceLoadTask for it.
     */
    public class ProductLoadTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private RecyclerView productRecycler;
        private Spinner productSpinner;
        private ProgressBar progressBar;
        List<NewsItem> priceItems;
        List<ProductItem> productItems;
        // Filled in the background; the list on screen takes its rows on the UI thread.
        private final List<ProductItem> loaded = new ArrayList<>();
        private CardView cardView;
        private LinearLayout loadingSection, emptyView;
        private RelativeLayout detailSectionA, detailSectionB;
        private DottedProgressBar dottedLoader;
        private NewsAdapter productAdapter;
        private AppConfig sessionConfig;
        private String logTag = "CekProduk";
        private String responseBody = "";

        /**
         * From onCreate, loadingSection receives the product group layout and detailSectionB and
         * detailSectionA receive loadingSectionB and loadingSectionA, and they are handed on to
         * PriceLoadTask in that order.
         */
        public ProductLoadTask (Context context, Spinner productSpinner, RecyclerView productRecycler, CardView cardView, LinearLayout loadingSection, RelativeLayout detailSectionB, RelativeLayout detailSectionA,
                                LinearLayout emptyView, ProgressBar progressBar1, ProgressBar progressBar2, DottedProgressBar dottedLoader, List<ProductItem> productItems, List<NewsItem> priceItems, NewsAdapter productAdapter, CardView cardView1, MyTextView myTextView) {
            PrefsHelper.getInstance();

            this.priceItems = new ArrayList<NewsItem>();
            this.productItems = new ArrayList<ProductItem>();

            this.context = context;
            this.productSpinner = productSpinner;
            this.productRecycler = productRecycler;
            this.cardView = cardView;
            this.loadingSection = loadingSection;
            this.detailSectionA = detailSectionA;
            this.detailSectionB = detailSectionB;
            this.emptyView = emptyView;
            this.progressBar = progressBar1;
            this.dottedLoader = dottedLoader;
            this.priceItems = priceItems;
            this.productAdapter = productAdapter;
            // This field ends up as the activity's own list, so the clears in onPreExecute and
            // onPostExecute change what the spinner listener indexes.
            this.productItems = productItems;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The context and session come from the enclosing activity each time the task runs,
            // replacing the constructor's context.
            context = FormBeliPulsaInternational.this;
            sessionConfig = AppConfig.getInstance(context);

            // The endpoint is the VPN base URL plus the info_produk string resource, queried with
            // get=produk; PriceLoadTask uses the same endpoint with get=price.
            String app_server_url = PrefsHelper.getVpnUrl(context) + context.getString(R.string.info_produk) + "?get=produk";

            HashMap<String, String> postDataParams = new HashMap<>();

            postDataParams.put("username", PrefsHelper.getLoginUsername(context));
            postDataParams.put("idagen", PrefsHelper.getIdAgen(context));
            postDataParams.put("password", PrefsHelper.getLoginPassword(context));
            postDataParams.put("nomorTujuan", sessionConfig.getDestinationNumber());
            postDataParams.put("idJenisProduk", sessionConfig.getProductTypeId());
            postDataParams.put("merchant", PrefsHelper.getMerchant(context));
            postDataParams.put("session_key", PrefsHelper.getSessionKey(context));
            postDataParams.put("lisensikey", PrefsHelper.getLisensiKey(context));

            // Logs only the parameter names, never their values.
            Log.d(logTag, "" + postDataParams.keySet());

            String response = null;

            try {
                response = new HttpClient().post(app_server_url, postDataParams);

                // The response must be a JSON array; anything else throws JSONException and leaves
                // responseBody empty, which sends onPostExecute down its warning branch.
                JSONArray arr = new JSONArray(response);

                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    // Each element needs an integer id plus nama_produk and icon_produk; names are
                    // upper-cased with hyphens turned to spaces, e.g. "vgame-steam" gives "VGAME
                    // STEAM". A missing field throws mid-loop, keeping earlier items in loaded but
                    // leaving responseBody empty.
                    ProductItem item = new ProductItem(
                            obj.getInt("id"),
                            obj.getString("nama_produk").toUpperCase().replace("-", " "),
                            obj.getString("icon_produk")
                    );
                    loaded.add(item);
                }

                // Set only once the whole array has parsed, so it marks a complete product list.
                responseBody = "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The copy is made on the UI thread and runs even after a failure, so parsed items can
            // sit in the list while the spinner stays hidden.
            productItems.clear();
            productItems.addAll(loaded);

            String test = responseBody;
            // The check compares against the same literal set in doInBackground, so it passes only
            // when parsing finished; an empty array also fails here and shows the warning.
            if (test == "ok" && !productItems.isEmpty()) {
                context = FormBeliPulsaInternational.this;
                sessionConfig = AppConfig.getInstance(context);
                // The first product becomes the session's product, so the chained PriceLoadTask
                // sends its id before the user changes the spinner.
                ProductItem product = productItems.get(0);
                sessionConfig.setProductName(product.getName());
                sessionConfig.setProductId(product.getId());

                IconTextAdapter spinnerAdapters = new IconTextAdapter(context, productItems);
                productSpinner.setAdapter(spinnerAdapters);
                productSpinner.setVisibility(View.VISIBLE);
                loadingSection.setVisibility(View.GONE);

                new FormBeliPulsaInternational.PriceLoadTask(context, productRecycler, cardView, loadingSection, detailSectionB, detailSectionA, emptyView, progressBar, progressBar, dottedLoader, priceItems, productAdapter, currencyFormat).execute();
            } else {
                final AlertHelper notif = new AlertHelper(context);
                notif.showWithTitle("WARNING!", "Produk tidak di temukan.");
                // On failure the price section, the product group layout passed as loadingSection
                // and the spinner are all hidden.
                priceSection.setVisibility(View.GONE);
                loadingSection.setVisibility(View.GONE);
                productSpinner.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Empties the shared list on the UI thread before the request starts, so it holds no
            // rows from an earlier load.
            productItems.clear();
            loadingSection.setVisibility(View.VISIBLE);
            cardView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the prices for the session's product id and shows them as a 2-column grid in the
     * recycler, or the empty message when the request or parsing fails.
     */
    public class PriceLoadTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private RecyclerView priceRecycler;
        List<NewsItem> priceItems;
        // Filled in the background; the list on screen takes its rows on the UI thread.
        private final List<NewsItem> loaded = new ArrayList<>();
        private RelativeLayout detailSectionA, detailSectionB;
        private LinearLayout emptySection;
        private DottedProgressBar dottedLoader;
        private NewsAdapter priceAdapter;
        private AppConfig sessionConfig;
        private String logTag = "CekNominal";
        private String responseBody = "";
        private NumberFormat currencyFormat;

        /**
         * At both call sites detailSectionA receives loadingSectionB and detailSectionB receives
         * loadingSectionA.
         */
        public PriceLoadTask (Context context, RecyclerView priceRecycler, CardView cardView, LinearLayout loadingSection, RelativeLayout detailSectionA, RelativeLayout detailSectionB,
                              LinearLayout emptyView, ProgressBar progressBar1, ProgressBar progressBar2, DottedProgressBar dottedLoader, List<NewsItem> priceItems, NewsAdapter priceAdapter, NumberFormat currencyFormat) {
            PrefsHelper.getInstance();

            this.priceItems = new ArrayList<NewsItem>();

            this.context = context;
            this.priceRecycler = priceRecycler;
            this.detailSectionA = detailSectionA;
            this.detailSectionB = detailSectionB;
            this.emptySection = emptyView;
            this.dottedLoader = dottedLoader;
            this.priceItems = priceItems;
            this.priceAdapter = priceAdapter;
            this.currencyFormat = currencyFormat;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            context = FormBeliPulsaInternational.this;
            sessionConfig = AppConfig.getInstance(context);

            // Same endpoint as the product request, with get=price.
            String app_server_url = PrefsHelper.getVpnUrl(context) + context.getString(R.string.info_produk) + "?get=price";

            HashMap<String, String> postDataParams = new HashMap<>();

            postDataParams.put("username", PrefsHelper.getLoginUsername(context));
            postDataParams.put("idagen", PrefsHelper.getIdAgen(context));
            postDataParams.put("password", PrefsHelper.getLoginPassword(context));
            // The product id is the one last stored by the spinner listener or, on first load, by
            // ProductLoadTask.
            postDataParams.put("idProduk", String.valueOf(sessionConfig.getProductId()));
            postDataParams.put("merchant", PrefsHelper.getMerchant(context));
            postDataParams.put("session_key", PrefsHelper.getSessionKey(context));
            postDataParams.put("lisensikey", PrefsHelper.getLisensiKey(context));

            Log.d(logTag, "" + postDataParams.keySet());

            String response = null;

            try {
                response = new HttpClient().post(app_server_url, postDataParams);
                JSONArray arr = new JSONArray(response);

                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    // nominal_produk is passed twice, and every field is read as a string, so
                    // numeric values arrive as text.
                    NewsItem item = new NewsItem(
                            obj.getString("id"),
                            obj.getString("nominal_produk"),
                            obj.getString("keterangan_produk"),
                            obj.getString("harga_produk"),
                            obj.getString("nominal_produk"),
                            obj.getString("icon_produk")
                    );
                    loaded.add(item);
                }

                // Set only after every element has parsed.
                responseBody = "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            priceItems.clear();
            priceItems.addAll(loaded);
            String test = responseBody;
            // An empty array still counts as success: the header and an empty grid appear instead
            // of the empty message.
            if (test == "ok") {
                priceHeaderSection.setVisibility(View.VISIBLE);
                context = FormBeliPulsaInternational.this;
                sessionConfig = AppConfig.getInstance(context);

                // Writes the activity's field, since this task has no columnCount of its own.
                columnCount = 2;
                // Each run builds a new adapter over the shared priceItems, so the click handler's
                // positions index the same list the grid shows.
                priceAdapter = new NewsAdapter(context, sessionConfig, priceItems, columnCount);
                priceRecycler.setAdapter(priceAdapter);
                priceRecycler.setHasFixedSize(true);
                priceRecycler.setLayoutManager(new SpeedyLinearLayoutManager(getApplicationContext(), SpeedyLinearLayoutManager.VERTICAL, false));

                priceSection.setVisibility(View.VISIBLE);
                dottedLoader.setVisibility(View.GONE);
                dottedLoader.stopProgress();
                // Hides loadingSectionB, which both call sites pass as detailSectionA.
                detailSectionA.setVisibility(View.GONE);
                emptySection.setVisibility(View.GONE);
            } else {
                // On failure loadingSectionA is shown, the header and price section are hidden,
                // and the empty message takes their place.
                detailSectionB.setVisibility(View.VISIBLE);
                priceItems.clear();
                dottedLoader.stopProgress();
                detailSectionA.setVisibility(View.GONE);
                priceHeaderSection.setVisibility(View.GONE);
                priceSection.setVisibility(View.GONE);
                emptySection.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing the list and telling the current adapter keeps it from binding positions
            // past the emptied list while the new prices load.
            priceItems.clear();
            if (priceRecycler.getAdapter() != null) priceRecycler.getAdapter().notifyDataSetChanged();
            // Both loading layouts show and the dots animate until onPostExecute settles which
            // sections stay visible.
            detailSectionB.setVisibility(View.VISIBLE);
            detailSectionA.setVisibility(View.VISIBLE);
            dottedLoader.setVisibility(View.VISIBLE);
            dottedLoader.startProgress();
            priceHeaderSection.setVisibility(View.GONE);
            emptySection.setVisibility(View.GONE);
        }
    }
}
