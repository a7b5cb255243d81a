/*
 * Runs a screen for buying GoPay balance: the user gives a destination number, picks a product,
 * then taps a price to go to checkout. onCreate wires the views, stores the product type and
 * current number in the AppConfig session, and starts ProductLoadTask. That task fills the shared
 * productItems list, stores the first product in the session, and chains into PriceLoadTask.
 * PriceLoadTask fills the shared priceItems list from the stored product id and builds the
 * recycler adapter. Choosing a spinner entry starts another price load. The number can be typed,
 * taken from a contact or taken from the favorites screen, and all three feed the same input
 * field.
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

import app.ui.AlertHelper;
import app.network.HttpClient;
import app.util.AppConfig;
import app.util.PrefsHelper;
import app.util.ViewUtils;
import androidx.core.app.ActivityCompat;
import app.listener.DelayedTextWatcher;
import app.listener.RecyclerItemClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormBeliSaldoGoPay extends AppCompatActivity {
    /**
     * Singleton settings object shared with both tasks; it carries the destination number, product
     * type, product id and chosen price between the UI and the background requests.
     */
    private AppConfig session;
    private Context context;
    private CardView productCard;
    private CardView priceCard;
    /**
     * Backing list handed by reference to each PriceLoadTask and to the adapter built over it; it
     * is only cleared or refilled in onPreExecute and onPostExecute, which run on the UI thread.
     */
    private List<NewsItem> priceItems = new ArrayList<>();
    /**
     * Handed by reference to ProductLoadTask and, through it, to the spinner's IconTextAdapter, so
     * spinner position N and productItems.get(N) are the same product.
     */
    final List<ProductItem> productItems = new ArrayList<>();
    private RecyclerView priceRecycler;
    private Spinner productSpinner;
    private LinearLayout loadingLayout;
    private LinearLayout resultLayout;
    private LinearLayout priceLayout;
    private RelativeLayout messageLayout;
    private RelativeLayout errorLayout;
    private LinearLayout panelLayout;
    private ProgressBar progressBar;
    private ProgressBar secondProgressBar;
    private NewsAdapter priceAdapter;
    private MyTextView messageText;
    private NumberFormat currencyFormat;
    /**
     * Starts at 4 but is set to 2 by every successful price load just before the NewsAdapter is
     * built, so adapters only ever see 2.
     */
    private int columnCount = 4;
    private DottedProgressBar dottedProgress;
    private MaterialEditText phoneInput;
    private View overlay;
    /**
     * Mirrors whether the number pad panel and overlay are showing.
     */
    private boolean panelOpen = false;
    private View panelTop;
    private View panelBottom;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(cylenor.com.pulsajepara.R.layout.activity_formbeligopay);
        this.context = this;
        this.session = AppConfig.getInstance(this);
        Toolbar toolbar = findViewById(cylenor.com.pulsajepara.R.id.toolbar);
        toolbar.setTitle(cylenor.com.pulsajepara.R.string.gopay);
        toolbar.setNavigationIcon(cylenor.com.pulsajepara.R.drawable.back_arrow);
        this.productSpinner = findViewById(cylenor.com.pulsajepara.R.id.spinnerranged);
        this.productCard = findViewById(cylenor.com.pulsajepara.R.id.ranged);
        this.loadingLayout = findViewById(cylenor.com.pulsajepara.R.id.layoutLoading);
        this.errorLayout = findViewById(cylenor.com.pulsajepara.R.id.layoutError);
        this.priceRecycler = findViewById(cylenor.com.pulsajepara.R.id.moreViewRecylerView);
        this.messageLayout = findViewById(cylenor.com.pulsajepara.R.id.layoutMessage);
        this.panelLayout = findViewById(cylenor.com.pulsajepara.R.id.layoutPanel);
        this.progressBar = findViewById(cylenor.com.pulsajepara.R.id.progress_bar);
        this.dottedProgress = findViewById(cylenor.com.pulsajepara.R.id.dotsProgressBar);
        this.messageText = findViewById(cylenor.com.pulsajepara.R.id.errorMsg);
        this.priceCard = findViewById(cylenor.com.pulsajepara.R.id.userAccount);
        this.resultLayout = findViewById(cylenor.com.pulsajepara.R.id.layoutContent);
        this.priceLayout = findViewById(cylenor.com.pulsajepara.R.id.layoutList);
        this.phoneInput = findViewById(cylenor.com.pulsajepara.R.id.user_account);
        // The watcher gets 1200L, and its onDelayedTextChanged writes the typed text to the
        // session as the destination number, so later requests and checkout read the latest number
        // rather than the field directly.
        this.phoneInput.addTextChangedListener(new DelayedTextWatcher(1200L) {
            @Override
            public void onDelayedTextChanged(Editable editable) {
                session.setDestinationNumber(editable.toString());
            }
        });
        // Only asks for the keyboard when some view already holds focus at creation; with no
        // focused view nothing is shown.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            inputMethodManager.showSoftInput(focusedView, 0);
        }
        this.overlay = findViewById(cylenor.com.pulsajepara.R.id.dialer);
        FloatingActionButton contactsButton = findViewById(cylenor.com.pulsajepara.R.id.contacts_button);
        FloatingActionButton favoritesButton = findViewById(cylenor.com.pulsajepara.R.id.favorites_button);
        final ImageView numButton = findViewById(cylenor.com.pulsajepara.R.id.numpad_button);
        this.panelTop = findViewById(cylenor.com.pulsajepara.R.id.numpad_zero);
        this.panelBottom = findViewById(cylenor.com.pulsajepara.R.id.numpad_one);
        // The pad starts collapsed and hidden, matching panelOpen starting false. toggleDetails relies on
        // the two agreeing.
        ViewUtils.collapseView(this.panelTop);
        ViewUtils.collapseView(this.panelBottom);
        this.overlay.setVisibility(View.GONE);
        // The pad button flips the pad and also hides the keyboard, so the pad and the soft
        // keyboard are not open together.
        numButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDetails(view);
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(FormBeliSaldoGoPay.this.INPUT_METHOD_SERVICE);
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
        });
        // Tapping the overlay closes the pad; it passes numButton rather than the overlay so the
        // expand indicator on the pad button is the view that flips back.
        this.overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDetails(numButton);
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(FormBeliSaldoGoPay.this.INPUT_METHOD_SERVICE);
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
        });
        // The pad is toggled after the permission request or picker launch is queued, so the pad
        // closes while the contacts flow starts.
        contactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestContactsPermission();
                toggleDetails(numButton);
            }
        });
        favoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFavoriteNumbers();
                toggleDetails(numButton);
            }
        });
        // This runs before the number is copied to the session near the end of onCreate, so a
        // NOMOR extra from the caller is what the product request sends.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String number = extras.getString("NOMOR");
            this.phoneInput.setText(number);
        }
        // Indonesian rupiah formatter, passed to each PriceLoadTask started from a spinner
        // selection.
        final NumberFormat rupiahFormat = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        this.productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                // The spinner adapter is built over productItems itself, so a spinner position indexes the
                // same product here.
                ProductItem productItem = productItems.get(i);
                session.setProductName(productItem.getName());
                // The price request later reads the product id back through getProductId and
                // sends it as idProduk.
                session.setProductId(productItem.getId());
                // Each selection, including a repeat of the same product, starts a fresh request;
                // the new task's onPreExecute empties priceItems and refreshes the recycler first.
                new PriceLoadTask(context, priceRecycler, productCard, loadingLayout, errorLayout, messageLayout, panelLayout, progressBar, progressBar, dottedProgress, priceItems, priceAdapter, rupiahFormat).execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        this.priceRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, this.priceRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                // An empty number field blocks every tap with the "Isi nomor HP Pelanggan"
                // message, and nothing is stored in the session.
                if (!FormBeliSaldoGoPay.this.phoneInput.getText().toString().isEmpty()) {
                    // The price adapter is built over priceItems itself, so the tapped position indexes the
                    // same item.
                    NewsItem newsItem = priceItems.get(i);
                    // These three values are written before the status check, so a tap on a
                    // disrupted product still replaces the previously stored price choice.
                    session.setPriceId(newsItem.getId());
                    session.setNominal(newsItem.getLink());
                    session.setPrice(newsItem.getDate());
                    // Only products reported as working can go to checkout
                    if (newsItem.getDescription().equals("<font color=#009900>Produk normal</font>")) {
                        // A Checkout already in the task is brought
                        // forward with the screens above it closed, and no transition animation
                        // plays.
                        startActivity(new Intent(context, Checkout.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("checkout", true));
                        return;
                    }

                    AlertHelper alertHelper = new AlertHelper(FormBeliSaldoGoPay.this.context);
                    alertHelper.showMessage("Maaf produk ini sedang gangguan!");
                    return;
                }

                AlertHelper alertHelper = new AlertHelper(FormBeliSaldoGoPay.this.context);
                alertHelper.showMessage("Isi nomor HP Pelanggan");
            }

            @Override
            public void onItemLongClick(View view, int i) {
            }
        }));
        // These values are set before the product task starts, because its background step sends
        // getProductTypeId() as idJenisProduk.
        this.session.setProductTypeId("8");
        // Reset to "no" each time this screen is created.
        this.session.setConfirmFlag("no");
        // Hidden until ProductLoadTask succeeds and gives it an adapter; on failure it stays
        // hidden.
        this.productSpinner.setVisibility(View.GONE);
        // Products load first. On success, that task selects the first product and starts the
        // price load itself.
        // The product request sends the number the field holds now, not one an earlier screen left.
        this.session.setDestinationNumber(this.phoneInput.getText().toString());
        new ProductLoadTask(this.context, this.productSpinner, this.priceRecycler, this.productCard, this.loadingLayout, this.errorLayout, this.messageLayout, this.panelLayout, this.progressBar, this.secondProgressBar, this.dottedProgress, this.productItems, this.priceItems, this.priceAdapter, this.priceCard, this.messageText).execute();
    }

    // Shows or hides the number pad panel together with the expand indicator
    private void toggleDetails(View view) {
        // panelOpen records whether the pad is open, and each call flips it.
        this.panelOpen = ViewUtils.toggleExpand(view, !this.panelOpen);
        if (this.panelOpen) {
            ViewUtils.showView(this.panelTop);
            ViewUtils.showView(this.panelBottom);
            this.overlay.setVisibility(View.VISIBLE);
            return;
        }

        ViewUtils.hideView(this.panelTop);
        ViewUtils.hideView(this.panelBottom);
        this.overlay.setVisibility(View.GONE);
    }

    /**
     * Posts the login fields, destination number and product type id to the "?get=produk" endpoint
     * and turns the JSON array into ProductItem rows. On success with at least one product it
     * stores the first one in the session, gives the spinner an IconTextAdapter and starts a
     * PriceLoadTask with the same views. On a parse error or an empty list it shows a warning and
     * hides the content, loading and spinner views.
     */
    public class ProductLoadTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private AppConfig session;
        private RecyclerView recyclerView;
        private Spinner spinner;
        private CardView productCard;
        private LinearLayout loadingLayout;
        private RelativeLayout emptyLayout;
        private RelativeLayout contentLayout;
        private LinearLayout detailLayout;
        private ProgressBar progressBar;
        private DottedProgressBar dottedBar;
        private NewsAdapter priceAdapter;
        List<NewsItem> priceList;
        List<ProductItem> productList;
        // Filled in the background; the list on screen takes its rows on the UI thread.
        private final List<ProductItem> loaded = new ArrayList<>();
        /**
         * Becomes the literal "ok" only after every array element parsed; otherwise it keeps the
         * raw reply or stays empty.
         */
        private String response = "";

        /**
         * From the call in onCreate, emptyLayout receives layoutError, contentLayout receives
         * layoutMessage and detailLayout receives layoutPanel; these are forwarded unchanged to
         * PriceLoadTask. The fresh lists made first are replaced by the shared lists passed in.
         */
        public ProductLoadTask(Context context, Spinner spinner, RecyclerView recyclerView, CardView productCard, LinearLayout loadingLayout, RelativeLayout emptyLayout,
                               RelativeLayout contentLayout, LinearLayout detailLayout, ProgressBar progressBar, ProgressBar secondProgressBar, DottedProgressBar dottedBar,
                               List<ProductItem> productList, List<NewsItem> priceList, NewsAdapter priceAdapter, CardView priceCard, MyTextView messageText) {
            this.priceList = new ArrayList();
            this.productList = new ArrayList();
            PrefsHelper.getInstance();
            this.context = context;
            this.spinner = spinner;
            this.recyclerView = recyclerView;
            this.productCard = productCard;
            this.loadingLayout = loadingLayout;
            this.emptyLayout = emptyLayout;
            this.contentLayout = contentLayout;
            this.detailLayout = detailLayout;
            this.progressBar = progressBar;
            this.dottedBar = dottedBar;
            this.priceList = priceList;
            this.priceAdapter = priceAdapter;
            this.productList = productList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This is the shared list productItems, so the spinner's backing list is empty while the request
            // runs.
            this.productList.clear();
            this.loadingLayout.setVisibility(View.VISIBLE);
            this.productCard.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voidArr) {
            int i = 0;
            // The assignment inside the call replaces the constructor's context with the outer
            // activity, and the session comes from it.
            this.session = AppConfig.getInstance(this.context = FormBeliSaldoGoPay.this);
            String connectionUrl = PrefsHelper.getVpnUrl(this.context) + this.context.getString(cylenor.com.pulsajepara.R.string.url_json) + "?get=produk";
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("username", PrefsHelper.getLoginUsername(this.context));
            hashMap.put("idagen", PrefsHelper.getIdAgen(this.context));
            hashMap.put("password", PrefsHelper.getLoginPassword(this.context));
            // Read from the session here, so the number and type id must be stored before execute,
            // as onCreate does.
            hashMap.put("nomorTujuan", this.session.getDestinationNumber());
            hashMap.put("idJenisProduk", this.session.getProductTypeId());
            hashMap.put("merchant", PrefsHelper.getMerchant(this.context));
            hashMap.put("session_key", PrefsHelper.getSessionKey(this.context));
            hashMap.put("lisensikey", PrefsHelper.getLisensiKey(this.context));
            try {
                response = new HttpClient().post(connectionUrl, hashMap);
                JSONArray jsonArray = new JSONArray(response);
                while (true) {
                    int index = i;
                    if (index >= jsonArray.length()) {
                        break;
                    }
                    // getInt, getString and the array parsing throw JSONException on a missing or
                    // mistyped field; the loop then stops, response stays non-"ok" and loaded
                    // keeps only the rows parsed so far.
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    ProductItem productItem = new ProductItem(
                            jsonObject.getInt("id"),
                            jsonObject.getString("nama_produk").toUpperCase().replace("-", " "),
                            jsonObject.getString("icon_produk")
                    );
                    loaded.add(productItem);
                    i = index + 1;
                }
                this.response = "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Partial rows from a failed parse are still copied in, but the warning branch below
            // is taken because response is not "ok".
            productList.clear();
            productList.addAll(loaded);
            // The == compares references. It is true only when response holds the interned literal
            // set after the loop, so a raw server reply whose text is "ok" does not match.
            if (response == "ok" && !this.productList.isEmpty()) {
                this.session = AppConfig.getInstance(this.context = FormBeliSaldoGoPay.this);
                // Stores the first product before the price task starts, because that task sends
                // the stored product id as idProduk.
                ProductItem productItem = this.productList.get(0);
                this.session.setProductName(productItem.getName());
                this.session.setProductId(productItem.getId());
                final IconTextAdapter iconTextAdapter = new IconTextAdapter(this.context, this.productList);
                this.spinner.setAdapter(iconTextAdapter);
                this.spinner.setVisibility(View.VISIBLE);
                this.loadingLayout.setVisibility(View.GONE);
                // The price load starts only from here on the initial path, after the spinner and
                // session already hold the first product.
                FormBeliSaldoGoPay.this.new PriceLoadTask(this.context, this.recyclerView, this.productCard, this.loadingLayout, this.emptyLayout, this.contentLayout, this.detailLayout, this.progressBar, this.progressBar, this.dottedBar, this.priceList, this.priceAdapter, FormBeliSaldoGoPay.this.currencyFormat).execute();
                return;
            }
            // Reached both when parsing failed and when the server returned an empty array.
            new AlertHelper(this.context).showWarning("WARNING!", "Produk tidak di temukan.");
            FormBeliSaldoGoPay.this.resultLayout.setVisibility(View.GONE);
            this.loadingLayout.setVisibility(View.GONE);
            this.spinner.setVisibility(View.GONE);
        }
    }

    /**
     * Loads prices for the product whose id is stored in the config and shows them in the
     * recycler view.
     */
    public class PriceLoadTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private RecyclerView recyclerView;
        /**
         * From both call sites, this field receives the activity's layoutError and errorLayout
         * receives layoutMessage, the fifth and sixth constructor arguments; the fourth argument,
         * layoutLoading, is not stored.
         */
        private RelativeLayout loadingLayout;
        private RelativeLayout errorLayout;
        private LinearLayout panelLayout;
        private NewsAdapter priceAdapter;
        private DottedProgressBar dottedBar;
        List<NewsItem> priceList;
        // Filled in the background; the list on screen takes its rows on the UI thread.
        private final List<NewsItem> loaded = new ArrayList<>();
        private String tag = "CekNominal";
        /**
         * Same convention as in ProductLoadTask: the literal "ok" marks a fully parsed reply.
         */
        private String response = "";
        private NumberFormat currencyFormat;
        private AppConfig session;

        public PriceLoadTask(Context context, RecyclerView recyclerView, CardView productCard, LinearLayout layout, RelativeLayout loadingLayout, RelativeLayout errorLayout,
                             LinearLayout panelLayout, ProgressBar progressBar, ProgressBar secondProgressBar, DottedProgressBar dottedBar, List<NewsItem> priceList, NewsAdapter priceAdapter, NumberFormat currencyFormat) {
            this.priceList = new ArrayList();
            PrefsHelper.getInstance();
            this.context = context;
            this.recyclerView = recyclerView;
            this.loadingLayout = loadingLayout;
            this.errorLayout = errorLayout;
            this.panelLayout = panelLayout;
            this.dottedBar = dottedBar;
            this.priceList = priceList;
            this.priceAdapter = priceAdapter;
            this.currencyFormat = currencyFormat;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This is the shared list priceItems; it is emptied before each request.
            this.priceList.clear();
            // Once the shared list is cleared, the existing adapter must be told, otherwise the
            // recycler would still lay out rows for positions that no longer exist.
            if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
            this.errorLayout.setVisibility(View.VISIBLE);
            this.loadingLayout.setVisibility(View.VISIBLE);
            // The dotted bar runs until onPostExecute stops it on either path.
            this.dottedBar.setVisibility(View.VISIBLE);
            this.dottedBar.startProgress();
            FormBeliSaldoGoPay.this.priceLayout.setVisibility(View.GONE);
            this.panelLayout.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... voidArr) {
            int i = 0;
            // As in the product task, the context becomes the outer activity before the session is
            // fetched.
            this.session = AppConfig.getInstance(this.context = FormBeliSaldoGoPay.this);
            String connectionUrl = PrefsHelper.getVpnUrl(this.context) + this.context.getString(cylenor.com.pulsajepara.R.string.url_json) + "?get=price";
            HashMap hashMap = new HashMap();
            hashMap.put("username", PrefsHelper.getLoginUsername(this.context));
            hashMap.put("idagen", PrefsHelper.getIdAgen(this.context));
            hashMap.put("password", PrefsHelper.getLoginPassword(this.context));
            // This is the product id stored by setProductId.
            hashMap.put("idProduk", String.valueOf(this.session.getProductId()));
            hashMap.put("merchant", PrefsHelper.getMerchant(this.context));
            hashMap.put("session_key", PrefsHelper.getSessionKey(this.context));
            hashMap.put("lisensikey", PrefsHelper.getLisensiKey(this.context));
            Log.d(this.tag, "idProduk=" + hashMap.get("idProduk"));
            try {
                response = new HttpClient().post(connectionUrl, hashMap);
                JSONArray jsonArray = new JSONArray(response);
                while (true) {
                    int index = i;
                    if (index >= jsonArray.length()) {
                        break;
                    }
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    // nominal_produk is passed in both the second and fifth constructor positions;
                    // the price tap later reads the item through getId, getLink, getDate and
                    // getDescription.
                    NewsItem newsItem = new NewsItem(
                            jsonObject.getString("id"),
                            jsonObject.getString("nominal_produk"),
                            jsonObject.getString("keterangan_produk"),
                            jsonObject.getString("harga_produk"),
                            jsonObject.getString("nominal_produk"),
                            jsonObject.getString("icon_produk")
                    );
                    loaded.add(newsItem);
                    i = index + 1;
                }
                this.response = "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread, so the shared list changes here rather than in doInBackground
            // where the rows were collected.
            priceList.clear();
            priceList.addAll(loaded);
            if (response == "ok") {
                FormBeliSaldoGoPay.this.priceLayout.setVisibility(View.VISIBLE);
                this.session = AppConfig.getInstance(this.context = FormBeliSaldoGoPay.this);
                FormBeliSaldoGoPay.this.columnCount = 2;
                // A new adapter is built over the shared priceItems list on every success, which
                // is why the click handler can index priceItems with the tapped position.
                priceAdapter = new NewsAdapter(this.context, this.session, priceList, FormBeliSaldoGoPay.this.columnCount);
                recyclerView.setAdapter(priceAdapter);
                recyclerView.setHasFixedSize(true);
                // A new vertical, non-reversed layout manager replaces the previous one on each
                // successful load.
                recyclerView.setLayoutManager(new SpeedyLinearLayoutManager(FormBeliSaldoGoPay.this.getApplicationContext(), SpeedyLinearLayoutManager.VERTICAL, false));
                FormBeliSaldoGoPay.this.resultLayout.setVisibility(View.VISIBLE);
                dottedBar.setVisibility(View.GONE);
                dottedBar.stopProgress();
                // On success, layoutError, held in loadingLayout, and layoutPanel are hidden, but
                // layoutMessage, held in errorLayout and made visible in onPreExecute, is left as
                // it is.
                loadingLayout.setVisibility(View.GONE);
                panelLayout.setVisibility(View.GONE);
                return;
            }
            errorLayout.setVisibility(View.VISIBLE);
            // Discards any rows copied from a partial parse, so a failed load always leaves the
            // list empty.
            priceList.clear();
            dottedBar.stopProgress();
            loadingLayout.setVisibility(View.GONE);
            FormBeliSaldoGoPay.this.priceLayout.setVisibility(View.GONE);
            FormBeliSaldoGoPay.this.resultLayout.setVisibility(View.GONE);
            // Failure leaves layoutMessage and layoutPanel showing while the price list and
            // content are hidden.
            panelLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returns to MainActivity with issplash true. CLEAR_TOP closes the screens above an
        // existing MainActivity, and NO_ANIMATION suppresses the transition.
        startActivity(new Intent(this.context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("issplash", true));
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The picker is limited to phone entries, so the returned uri points at a phone row that has a
     * NUMBER column; its result arrives in onActivityResult with request code 1.
     */
    private void openContactPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, 1);
    }

    private void openFavoriteNumbers() {
        // Request code 99; onActivityResult recognises the favorites reply by its result code, not
        // by this request code.
        startActivityForResult(new Intent(this.context, NomorFavorit.class), 99);
    }

    public void requestContactsPermission() {
        // Below API 23, permissions are granted at install, so the picker opens directly.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // When a rationale is due, the dialog is shown first and the actual request is
                // made in its dismiss listener, so closing the dialog in any way triggers the
                // request.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) this.context, Manifest.permission.READ_CONTACTS)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                    builder.setTitle("Contacts access needed");
                    builder.setMessage("please confirm Contacts access");
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        @TargetApi(23)
                        public void onDismiss(DialogInterface dialogInterface) {
                            // Calls the framework Activity method, which exists only from API 23,
                            // hence @TargetApi; the branch is only reached when SDK_INT is at
                            // least 23.
                            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 11);
                        }
                    });
                    builder.show();
                    return;
                }

                // Uses code 11, like the dialog path, which is the only code
                // onRequestPermissionsResult acts on.
                ActivityCompat.requestPermissions((Activity) this.context, new String[]{Manifest.permission.READ_CONTACTS}, 11);
                return;
            }
            openContactPicker();
            return;
        }
        openContactPicker();
    }

    @Override
    @SuppressLint({"MissingSuperCall"})
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial or an empty result array does nothing; the user must tap the contacts button
        // again.
        if (requestCode == 11 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openContactPicker();
        }
    }

    @Override
    @SuppressLint({"Range"})
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // RESULT_OK is what the contact picker returns after a pick.
        if (resultCode == Activity.RESULT_OK) {
            intent.getData();
            Uri data = intent.getData();
            // Two queries on the same picked uri: one with only the NUMBER column and one with all
            // columns for DISPLAY_NAME; each is moved to its first row before reading.
            Cursor numberCursor = getContentResolver().query(data, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            Cursor nameCursor = getContentResolver().query(data, null, null, null, null);
            numberCursor.moveToFirst();
            nameCursor.moveToFirst();
            String number = numberCursor.getString(numberCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String name = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            // Normalise the picked number to the local form starting with 0
            String normalized = number.replace("+", "").replace(" ", "").replace("-", "");
            if (normalized.startsWith("62")) {
                normalized = "0" + normalized.substring(2);
            }
            if (normalized.startsWith("8")) {
                normalized = "0" + normalized;
            }
            // The field ends up holding the normalised number: it is set, cleared, then appended,
            // and the append leaves the cursor after the last digit.
            this.phoneInput.setText(normalized);
            this.phoneInput.setText("");
            // The picked contact's display name is shown as a message.
            new AlertHelper(this.context).showMessage(name);
            if (!TextUtils.isEmpty(normalized)) {
                this.phoneInput.append(normalized);
            }
        } else if (resultCode == 99 || resultCode == 100) {
            // The favorites screen passes the number in the same NOMOR extra that the launching
            // intent uses in onCreate.
            String stringExtra = intent.getStringExtra("NOMOR");
            this.phoneInput.setText(stringExtra);
        }
    }
}
