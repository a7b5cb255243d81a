/*
 * Lets the user pick an E-Toll product and a price for the ID number typed in, then opens
 * Checkout. onCreate wires the views, stores a fixed product type and starts ProductLoader.
 * ProductLoader posts to the produk query, fills productItems for the spinner, stores the first
 * product and starts a PriceLoader. PriceLoader posts the stored product id to the price query and
 * fills newsItems, which the recycler shows and the click handler indexes. The steps share state
 * through the AppConfig instance from getInstance, so each setter must run before the loader that
 * reads it. A floating panel offers a contact picker, a favourites screen and a scanner, whose
 * results come back through onActivityResult into the number field.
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
import app.model.ProductItem;
import app.model.NewsItem;
import app.model.NewsAdapter;

import app.util.AppConfig;
import app.util.PrefsHelper;
import app.util.ViewUtils;

import app.ui.AlertHelper;
import storage.ResultStore;
import app.network.HttpClient;
import androidx.core.app.ActivityCompat;
import app.listener.DelayedTextWatcher;
import app.listener.RecyclerItemClickListener;

import cylenor.com.mdpayment.scanner.ScanActivity;
import cylenor.com.pulsajepara.R;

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
 * The activity holds both loaders as inner classes, so they reach its views and fields directly
 * through FormBeliSaldoEtoll.this.
 */
public class FormBeliSaldoEtoll extends AppCompatActivity {
    /**
     * Price rows. The same list object goes to every PriceLoader, which clears and refills it, and
     * the click handler reads it by position. Swapping in a new list would leave the loaders and
     * the click handler on different objects.
     */
    private List<NewsItem> newsItems = new ArrayList<>();
    /**
     * ProductLoader clears this list in onPreExecute and refills it on the UI thread, and the
     * spinner's IconTextAdapter wraps this same object.
     */
    final List<ProductItem> productItems = new ArrayList<>();
    private Context context;
    private ProgressBar progressBar,progressBar2;
    private RelativeLayout emptyLayout;
    private RelativeLayout progressLayout;
    private DottedProgressBar dottedProgressBar;
    private MyTextView infoText;
    private MaterialEditText phoneInput;
    private CardView priceCard;
    private CardView productCard;
    private LinearLayout retryLayout;
    private LinearLayout resultLayout;
    private LinearLayout productLayout;
    private LinearLayout priceLayout;
    private NumberFormat currencyFormat;
    private AppConfig appConfig;
    private RecyclerView recyclerView;
    private NewsAdapter newsAdapter;
    /**
     * Starts at 4, but PriceLoader sets it to 2 just before it builds each NewsAdapter, so every
     * adapter built here receives 2.
     */
    private int columnCount = 4;

    /**
     * The three action sections and the dim overlay behind them are shown and hidden together by
     * togglePanel.
     */
    private View overlayView;
    private View sectionView1;
    private View sectionView2;
    private View sectionView3;
    private Spinner productSpinner;
    /**
     * Tracks whether the floating panel is open. togglePanel takes the new value from
     * ViewUtils.rotateFab's return instead of negating it itself.
     */
    private boolean panelOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.produk_isi_ulang);
        // Kept so the lambdas and the inner loaders can use the activity as their Context.
        context = this;
        appConfig = AppConfig.getInstance(this);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.etoll);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        productSpinner = (Spinner) findViewById(R.id.produk);
        productCard = (CardView) findViewById(R.id.produk_card);
        productLayout = (LinearLayout) findViewById(R.id.produk_layout);
        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
        retryLayout = (LinearLayout) findViewById(R.id.retry_layout);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        dottedProgressBar = (DottedProgressBar) findViewById(R.id.progress2);
        infoText = (MyTextView) findViewById(R.id.text);
        priceCard = (CardView) findViewById(R.id.price_card);
        resultLayout = (LinearLayout) findViewById(R.id.result_layout);
        priceLayout = (LinearLayout) findViewById(R.id.price_layout);
        phoneInput = (MaterialEditText) findViewById(R.id.phoneNumber);
        // Each pause of 1200 ms in typing stores the current text through setDestinationNumber;
        // ProductLoader later sends that stored value as nomorTujuan, so the number only reaches
        // the request once typing has paused.
        phoneInput.addTextChangedListener(new DelayedTextWatcher(1200L) {
            @Override
            public void onDelayedTextChanged(Editable s) {
                appConfig.setDestinationNumber(s.toString());
            }
        });
        // The keyboard is requested only if a view already has focus at this point; with no
        // focused view, nothing is shown.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            imm.showSoftInput(view, 0);
        }
        // ================= FLOAT BUTTON =================

        overlayView = findViewById(R.id.overlay_view);
        com.google.android.material.floatingactionbutton.FloatingActionButton btnContact =
                findViewById(R.id.fab_contact);
        com.google.android.material.floatingactionbutton.FloatingActionButton btnFavorite =
                findViewById(R.id.fab_favorite);
        com.google.android.material.floatingactionbutton.FloatingActionButton btnScan =
                findViewById(R.id.fab_scan);
        ImageView btnTrans =
                findViewById(R.id.fab_transactions);
        sectionView1 = findViewById(R.id.section_view1);
        sectionView2 = findViewById(R.id.section_view2);
        // Each section goes through ViewUtils.init before togglePanel first calls showIn or
        // showOut on it. The overlay starts hidden to match panelOpen being false.
        ViewUtils.init(sectionView1);
        ViewUtils.init(sectionView2);
        overlayView.setVisibility(View.GONE);
        sectionView3 = findViewById(R.id.section_view3);
        ViewUtils.init(sectionView3);

        // ================= EVENT =================

        btnTrans.setOnClickListener(v -> {
            togglePanel(v);
            InputMethodManager imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View focusView = FormBeliSaldoEtoll.this.getCurrentFocus();
            if (focusView != null) {
                imManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }});
        // overlay click
        overlayView.setOnClickListener(v -> {togglePanel(btnTrans);InputMethodManager
                imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View focusView = FormBeliSaldoEtoll.this.getCurrentFocus();
                if (focusView != null) {
                    imManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                }});

// kontak
        btnContact.setOnClickListener(v -> {
            requestContactsPermission();
            togglePanel(btnTrans);
        });

// favorit
        btnFavorite.setOnClickListener(v -> {
            openFavorites();
            togglePanel(btnTrans);
        });

// scanner
        btnScan.setOnClickListener(v -> {
            openScanner();
            togglePanel(btnTrans);
        });

        // Mendapatkan ekstra yang dikirimkan
        Bundle bundle = getIntent().getExtras();
        // The watcher is already attached here, so a number passed in through the "NOMOR" extra
        // also reaches setDestinationNumber after the delay.
        if (bundle != null) {
            // Mendapatkan nilai pesan
            String pesan = bundle.getString("NOMOR");

            // Tampilkan pesan di EditText

            phoneInput.setText(pesan);
        }
        // Built for the Indonesian locale and handed to each PriceLoader that a spinner selection
        // starts.
        final NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));
        // The toolbar's back arrow only finishes this activity, whereas onSupportNavigateUp
        // restarts MainActivity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        // The spinner adapter is built from productItems, so a spinner position always indexes the
        // same entry in that list. The chosen product's id is stored through setProductId, and
        // PriceLoader sends it as idProduk, so changing the selection reloads the prices for that
        // product.
        productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                // Ambil produk yang dipilih berdasarkan posisi
                ProductItem selectedProduct = productItems.get(position);
                appConfig.setProductName(selectedProduct.getName());
                appConfig.setProductId(selectedProduct.getId());
                new PriceLoader(context, recyclerView, productCard, productLayout, progressLayout, emptyLayout, retryLayout, progressBar, progressBar,dottedProgressBar, newsItems, newsAdapter, format).execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Tidak ada yang dipilih
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AlertHelper alertHelper;
                // Rows are handled only while the number field has text; otherwise the user is
                // asked to fill in the E-Toll ID.
                if (!FormBeliSaldoEtoll.this.phoneInput.getText().toString().isEmpty()) {
                    // The price id, nominal and price go into AppConfig before the status check
                    // below. A refused row therefore still overwrites what was stored for the
                    // previous choice.
                    NewsItem newsItem = newsItems.get(position);
                    appConfig.setPriceId(newsItem.getId());
                    appConfig.setNominal(newsItem.getLink());
                    appConfig.setPrice(newsItem.getDate());
                    // The comparison is by exact string, markup included. Any other description,
                    // even the same words in different HTML, counts as a disrupted product and
                    // shows the message instead of opening Checkout.
                    if(!newsItem.getDescription().equals("<font color=#009900>Produk normal</font>")) {
                        alertHelper = new AlertHelper(context);
                        alertHelper.showMessage("Maaf produk ini sedang gangguan!");
                    }else {
                        // CLEAR_TOP finishes any activities above an existing Checkout in this
                        // task, and the checkout extra is set to true.
                        FormBeliSaldoEtoll.this.startActivity(new Intent(FormBeliSaldoEtoll.this.context, Checkout.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("checkout", true));
                    }
                } else {
                    alertHelper = new AlertHelper(FormBeliSaldoEtoll.this.context);
                    alertHelper.showMessage("Isi nomor ID E-Toll");
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        // ProductLoader sends this value as idJenisProduk, so it has to be stored before the
        // loader starts.
        appConfig.setProductTypeId("10");
        appConfig.setConfirmFlag("no");
        // The spinner stays hidden until ProductLoader has products to put in it.
        productSpinner.setVisibility(View.GONE);
        // The product request sends the number the field holds now, not one an earlier screen left.
        appConfig.setDestinationNumber(phoneInput.getText().toString());
        // Starts the chain: on success, ProductLoader stores the first product and starts a
        // PriceLoader itself. productCard and productLayout arrive as card and load;
        // progressLayout, emptyLayout and retryLayout arrive as contL, foot and err.
        new ProductLoader(context,productSpinner, recyclerView,productCard,productLayout, progressLayout, emptyLayout, retryLayout, progressBar, progressBar2, dottedProgressBar, productItems, newsItems, newsAdapter, priceCard, infoText).execute();
    }
    /**
     * Fetches the product list from "?get=produk" for the stored destination number and product
     * type. onPreExecute shows the product area, doInBackground posts and parses, and
     * onPostExecute publishes the rows. It then either starts a PriceLoader or reports that no
     * product was found.
     */
    public class ProductLoader extends AsyncTask< Void, Void, Void> {
        List<NewsItem> newsItems;
        List<ProductItem> productItems;
        // Filled in the background; the list on screen takes its rows on the UI thread.
        private final List<ProductItem> loaded = new ArrayList<>();
        private Context context;
        private AppConfig appConfig;
        private DottedProgressBar dottedProgressBar;
        private LinearLayout errorLayout;
        private NewsAdapter adapter;
        private CardView cardView;
        private RelativeLayout contentLayout;
        private LinearLayout loadingLayout;
        private RecyclerView recyclerView;
        private RelativeLayout footerLayout;
        private ProgressBar progressBar;
        private String tag = "CekProduk";
        /**
         * Holds the raw server reply until parsing finishes, then the marker "ok". If parsing
         * fails, it keeps the reply, which onPostExecute treats as failure.
         */
        private String response = "";
        private Spinner spinner;

        /**
         * Views are stored by role: load is the product layout shown while loading, contL the
         * progress layout, foot the empty layout and err the retry layout. productItems and
         * newsItems are the activity's own list objects, assigned by reference.
         */
        public ProductLoader(Context cont,Spinner spin, RecyclerView r, CardView card, LinearLayout load, RelativeLayout contL, RelativeLayout foot, LinearLayout err, ProgressBar loading, ProgressBar footerProgress, DottedProgressBar noDataProgress, List<ProductItem> productItems, List<NewsItem> newsItems, NewsAdapter adap, CardView cardPrice, MyTextView text) {
            PrefsHelper.getInstance();
            this.newsItems = new ArrayList<>();
            this.productItems = new ArrayList<>();
            this.context = cont;
            spinner = spin;
            this.recyclerView = r;
            this.cardView = card;
            this.loadingLayout = load;
            this.contentLayout = contL;
            this.footerLayout = foot;
            this.errorLayout = err;
            this.progressBar = loading;
            this.dottedProgressBar = noDataProgress;
            this.newsItems = newsItems;
            this.adapter = adap;
            this.productItems=productItems;

        }

        protected Void doInBackground(Void... param) {
            // The AppConfig read here supplies nomorTujuan and idJenisProduk, both of which
            // onCreate stored before calling execute.
            this.context = FormBeliSaldoEtoll.this;
            this.appConfig = AppConfig.getInstance(this.context);
            // The URL is the VPN base from PrefsHelper plus the endpoint_base string, with the
            // query get=produk appended.
            String url = PrefsHelper.getVpnUrl(this.context) + this.context.getString(R.string.endpoint_base);
            url = url + "?get=produk";
            HashMap<String, String> params = new HashMap();
            params.put("username", PrefsHelper.getLoginUsername(this.context));
            params.put("idagen", PrefsHelper.getIdAgen(this.context));
            params.put("password", PrefsHelper.getLoginPassword(this.context));
            params.put("nomorTujuan", this.appConfig.getDestinationNumber());
            params.put("idJenisProduk", this.appConfig.getProductTypeId());
            params.put("merchant", PrefsHelper.getMerchant(this.context));
            params.put("session_key", PrefsHelper.getSessionKey(this.context));
            params.put("lisensikey", PrefsHelper.getLisensiKey(this.context));
            // Only the parameter names are logged; the values, including the password and session
            // key, are not written.
            Log.d(this.tag, "" + params.keySet());
            try {
                this.response = new HttpClient().post(url, params);
                // The reply has to be a JSON array of objects with id, nama_produk and
                // icon_produk. If the reply or any element fails to parse, the catch leaves
                // response as the raw reply, and loaded keeps only the elements read before the
                // failure.
                JSONArray products = new JSONArray(this.response);
                for (int a = 0; a < products.length(); a++) {
                    JSONObject result = products.getJSONObject(a);
                    ProductItem product = new ProductItem(
                            result.getInt("id"),
                            result.getString("nama_produk").toUpperCase().replace("-"," "),
                            result.getString("icon_produk")
                    );
                    this.loaded.add(product);
                }
                // Reached only after every element has parsed; this is the literal that
                // onPostExecute checks for.
                this.response = "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            // Runs on the UI thread. The shared list takes the parsed rows before the check below,
            // so after a partial parse it can hold rows even though the failure branch runs.
            productItems.clear();
            productItems.addAll(loaded);
            // Success needs both a full parse and at least one product, so an empty array takes
            // the failure branch just like a parse error.
            if (this.response == "ok" && !this.productItems.isEmpty()) {
                context = FormBeliSaldoEtoll.this;
                appConfig = AppConfig.getInstance(context);
                // Ambil produk yang dipilih berdasarkan posisi
                ProductItem selectedProduct = productItems.get(0);
                appConfig.setProductName(selectedProduct.getName());
                appConfig.setProductId(selectedProduct.getId());
                IconTextAdapter adapter = new IconTextAdapter(context, productItems);
                spinner.setAdapter(adapter);
                spinner.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                // Passes this task's views in PriceLoader's order: cardView and loadingLayout,
                // then contentLayout as its progress layout, footerLayout as its empty layout and
                // errorLayout as its retry layout.
                new PriceLoader(context, recyclerView, cardView, loadingLayout, contentLayout, footerLayout, errorLayout, progressBar, progressBar, dottedProgressBar, newsItems, this.adapter, currencyFormat).execute();
            } else {
                // On failure the user sees a warning, the result area, product layout and spinner
                // are hidden, and no prices are requested.
                final AlertHelper alertHelper = new AlertHelper(this.context);
                alertHelper.showAlert("WARNING!", "Produk tidak di temukan.");
                resultLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                spinner.setVisibility(View.GONE);
            }
        }

        /**
         * Empties the shared product list before the request and shows the product card and layout
         * while loading.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            //Clear all data for new parse the information
            this.productItems.clear();
            loadingLayout.setVisibility(View.VISIBLE);
            this.cardView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the prices from "?get=price" for the product whose id was last stored through
     * setProductId. It fills the activity's newsItems, which the item click handler indexes.
     */
    public class PriceLoader extends AsyncTask<Void, Void, Void> {
        private AppConfig appConfig;
        private NewsAdapter adapter;
        private Context context;
        private NumberFormat currencyFormat;
        private DottedProgressBar dottedProgressBar;
        private LinearLayout retryLayout;
        private RecyclerView recyclerView;
        private RelativeLayout emptyLayout;
        private RelativeLayout progressLayout;
        List<NewsItem> items;
        // Filled in the background; the list on screen takes its rows on the UI thread.
        private final List<NewsItem> loaded = new ArrayList<>();
        private String tag = "CekNominal";
        /**
         * Like ProductLoader's field, this becomes "ok" only after every price element has parsed.
         */
        private String response = "";

        /**
         * contentLayout is kept as progressLayout, empty as emptyLayout and retry as retryLayout.
         * newsItems becomes items, the activity's own list, which this task clears and refills.
         */
        public PriceLoader(Context cont, RecyclerView r, CardView card, LinearLayout load, RelativeLayout contentLayout, RelativeLayout empty, LinearLayout retry, ProgressBar loading, ProgressBar footerProgress, DottedProgressBar noDataProgress, List<NewsItem> newsItems, NewsAdapter adap, NumberFormat format) {
            PrefsHelper.getInstance();
            this.items = new ArrayList<>();
            this.context = cont;
            this.recyclerView = r;
            this.progressLayout = contentLayout;
            this.emptyLayout = empty;
            this.retryLayout = retry;
            this.dottedProgressBar = noDataProgress;
            this.items = newsItems;
            this.adapter = adap;
            this.currencyFormat = this.currencyFormat;
        }

        protected Void doInBackground(Void... param) {
            this.context = FormBeliSaldoEtoll.this;
            this.appConfig = AppConfig.getInstance(this.context);
            String url = PrefsHelper.getVpnUrl(this.context) + this.context.getString(R.string.endpoint_base);
            url = url + "?get=price";
            HashMap<String, String> params = new HashMap();
            params.put("username", PrefsHelper.getLoginUsername(this.context));
            params.put("idagen", PrefsHelper.getIdAgen(this.context));
            params.put("password", PrefsHelper.getLoginPassword(this.context));
            // idProduk is the selected product's id, read back through getProductId.
            params.put("idProduk", String.valueOf(this.appConfig.getProductId()));
            params.put("merchant", PrefsHelper.getMerchant(this.context));
            params.put("session_key", PrefsHelper.getSessionKey(this.context));
            params.put("lisensikey", PrefsHelper.getLisensiKey(this.context));
            Log.d(this.tag, "" + params.keySet());
            try {
                this.response = new HttpClient().post(url, params);
                // Each element needs id, nominal_produk, keterangan_produk, harga_produk and
                // icon_produk, and nominal_produk is passed to NewsItem twice. A missing field or
                // a reply that isn't an array ends the loop in the catch, and response is not set
                // to "ok".
                JSONArray products = new JSONArray(this.response);
                for (int a = 0; a < products.length(); a++) {
                    JSONObject result = products.getJSONObject(a);

                    NewsItem item = new NewsItem(
                            result.getString("id"),
                            result.getString("nominal_produk"),
                            result.getString("keterangan_produk"),
                            result.getString("harga_produk"),
                            result.getString("nominal_produk"),
                            result.getString("icon_produk"));
                    this.loaded.add(item);
                }
                this.response = "ok";

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            // The shared list is refilled first and then cleared again in the failure branch, so
            // after a failed load it ends empty even if some rows parsed.
            this.items.clear();
            this.items.addAll(this.loaded);
            // An "ok" reply with an empty array still takes this branch and shows an empty list,
            // because, unlike ProductLoader, no check for a non-empty list is made here.
            if (this.response == "ok") {
                FormBeliSaldoEtoll.this.priceLayout.setVisibility(View.VISIBLE);
                this.context = FormBeliSaldoEtoll.this;
                this.appConfig = AppConfig.getInstance(this.context);
                // Each successful load sets a fresh NewsAdapter and a vertical layout manager on
                // the recycler. The adapter gets the shared items list and a columnCount of 2.
                FormBeliSaldoEtoll.this.columnCount = 2;
                this.adapter = new NewsAdapter(this.context, this.appConfig, this.items, FormBeliSaldoEtoll.this.columnCount);
                this.recyclerView.setAdapter(this.adapter);
                this.recyclerView.setHasFixedSize(true);
                this.recyclerView.setLayoutManager(new SpeedyLinearLayoutManager(FormBeliSaldoEtoll.this.getApplicationContext(), RecyclerView.VERTICAL, false));
                FormBeliSaldoEtoll.this.resultLayout.setVisibility(View.VISIBLE);
                this.dottedProgressBar.setVisibility( View.GONE);
                this.dottedProgressBar.stopProgress();
                this.progressLayout.setVisibility( View.GONE);
                this.retryLayout.setVisibility( View.GONE);
            } else {
                // On failure the retry layout is shown, and both the price and result layouts are
                // hidden.
                this.emptyLayout.setVisibility(View.VISIBLE);
                this.items.clear();
                this.dottedProgressBar.stopProgress();
                this.progressLayout.setVisibility(View.GONE);
                FormBeliSaldoEtoll.this.priceLayout.setVisibility(View.GONE);
                FormBeliSaldoEtoll.this.resultLayout.setVisibility(View.GONE);
                this.retryLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Runs before the request. It empties the shared list and notifies the current adapter at
         * once, because a RecyclerView whose data shrank without notice can throw an inconsistency
         * error on its next layout. The dotted progress bar keeps running until onPostExecute
         * stops it in either branch.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            //Clear all data for new parse the information
            this.items.clear();
            if (this.recyclerView.getAdapter() != null) this.recyclerView.getAdapter().notifyDataSetChanged();
            this.emptyLayout.setVisibility(View.VISIBLE);
            this.progressLayout.setVisibility( View.VISIBLE);
            this.dottedProgressBar.setVisibility( View.VISIBLE);
            this.dottedProgressBar.startProgress();
            FormBeliSaldoEtoll.this.priceLayout.setVisibility(View.GONE);
            this.retryLayout.setVisibility( View.GONE);
        }
    }
    /**
     * Because the type is the phone content type, the picker returns a phone data row instead of a
     * whole contact; onActivityResult queries that row. Request code 1 is never checked later,
     * since the result is recognised by RESULT_OK.
     */
    private void pickContact() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, 1);
    }
    /**
     * Uses request code 99. onActivityResult reads the NOMOR extra whenever the result code is 99
     * or 100.
     */
    private void openFavorites() {
        Intent intent = new Intent(context, NomorFavorit.class);
        startActivityForResult(intent, 99);
    }
    /**
     * Uses request code 101. onActivityResult takes the newest entry from ResultStore's
     * result_list whenever the result code is 101.
     */
    private void openScanner() {
        Intent intent = new Intent(context, ScanActivity.class);
        startActivityForResult(intent, 101);
    }
    /**
     * Opens or closes the panel according to the state that rotateFab returns: open shows the
     * three sections and the overlay, closed hides them. The overlay's visibility therefore always
     * matches panelOpen.
     */
    private void togglePanel(View fab) {
        panelOpen = ViewUtils.rotateFab(fab, !panelOpen);

        if (panelOpen) {

            // tampilkan panel
            ViewUtils.showIn(sectionView1);
            ViewUtils.showIn(sectionView2);

            overlayView.setVisibility(View.VISIBLE);

            ViewUtils.showIn(sectionView3);

        } else {

            // sembunyikan
            ViewUtils.showOut(sectionView1);
            ViewUtils.showOut(sectionView2);

            overlayView.setVisibility(View.GONE);

            ViewUtils.showOut(sectionView3);
        }
    }
    @Override
    public boolean onSupportNavigateUp() {
        // CLEAR_TOP finishes the activities above an existing MainActivity in the task, including
        // this one, and issplash is set to true. Returning true marks the navigation as handled.
        startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("issplash", true));
        return true;
    }

    public void requestContactsPermission() {

        // From API 23, READ_CONTACTS is requested at runtime with request code 11, and the picker
        // opens from onRequestPermissionsResult once it is granted. If it is already granted, or
        // on older releases where it is granted at install, the picker opens at once.
        if (Build.VERSION.SDK_INT >= 23) {
            // Marshmallow+
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

                // When a rationale is due, the permission prompt appears only after the explaining
                // dialog is dismissed, however it is dismissed.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_CONTACTS)) {

                    // 1) Means user have denied before, but has not denied forever ("Never ask again") so here we can display a alert why this permission
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                    alertBuilder.setTitle("Contacts access needed");
                    alertBuilder.setMessage("please confirm Contacts access");

                    alertBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 11);
                        }
                    });
                    alertBuilder.show();

                } else {

                    // 2) Means this is the first time, so just request it
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_CONTACTS}, 11);
                }


            } else {
                // Already have permission
                pickContact();
            }
        } else {
            // < Marshmallow
            pickContact();
        }
    }

    @SuppressLint("Range")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The branch is chosen by resultCode, not requestCode: RESULT_OK is treated as a contact
        // pick, 99 or 100 as a number in the NOMOR extra, and 101 as a finished scan.
        if (resultCode == Activity.RESULT_OK) {
            Uri contactUri = data.getData();

            Uri data2 = data.getData();
            // The same URI is queried twice, once for the phone NUMBER column and once for all
            // columns to read DISPLAY_NAME. Both cursors are read at their first row, so the URI
            // is expected to match a row with both columns.
            Cursor phones = getContentResolver().query(data2, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);

            Cursor cursor= getContentResolver().query(contactUri, null, null, null, null);
            cursor.moveToFirst();
            phones.moveToFirst();
            String cNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            // Spaces, hyphens and "+" are stripped, then the country prefix is replaced. For
            // example, "+62 812-3456-789" becomes "628123456789" and then "08123456789", and
            // "8123456789" becomes "08123456789".
            cNumber=cNumber.replace("+", "").replace(" ", "").replace("-", "");
            // The two prefix checks don't stack: once "62" is replaced the number starts with "0",
            // so the second check leaves it alone.
            if (cNumber.startsWith("62")) {
                cNumber = "0" + cNumber.substring(2);
            }
            if (cNumber.startsWith("8")) {
                cNumber = "0" + cNumber;
            }
            // The field is set, cleared and then appended to, leaving it holding cNumber with the
            // cursor at its end. An empty cNumber leaves it blank, and the contact's name is shown
            // between the clear and the append.
            phoneInput.setText(cNumber);
            phoneInput.setText("");
            new AlertHelper(FormBeliSaldoEtoll.this.context).showMessage(name);
            if (!TextUtils.isEmpty(cNumber)) {
                phoneInput.append(cNumber);
            }
        } else if (resultCode == 99 || resultCode == 100) {
            // setText passes the returned number through the delayed watcher just like typed
            // input.
            String nomor = data.getStringExtra("NOMOR");
            phoneInput.setText(nomor);
        } else if (resultCode == 101) {
            // The scanner's output is read from ResultStore, not from the Intent. The newest value
            // is the last element of result_list, so that list has to hold at least one entry.
            ResultStore store = ResultStore.getInstance(context);
            ArrayList<String> result = store.getList("result_list");
            String lastResult = result.get(result.size() - 1);
            phoneInput.setText(lastResult);
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only request code 11 is handled: a grant opens the contact picker, while a denial or an
        // empty result does nothing.
        switch (requestCode) {
            case 11:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickContact();
                }
                break;
        }
    }

}
