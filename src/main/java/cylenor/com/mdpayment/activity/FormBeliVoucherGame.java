/*
 * Purchase screen that turns a destination number into a product choice and then a price choice.
 * Typing into phoneInput stores the number in the AppConfig session, and once it reaches four
 * characters ProductTask runs. ProductTask fills the spinner and starts PriceTask for the first
 * product, and each spinner selection starts PriceTask again. Tapping a price row opens Checkout.
 * Both tasks read their request inputs from the session rather than from arguments, so those
 * session writes must come before execute. A side panel fills the number from a contact or from
 * the NomorFavorit screen through onActivityResult.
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

import app.ui.AlertHelper;
import app.network.HttpClient;
import app.util.AppConfig;
import app.util.PrefsHelper;
import app.util.ViewUtils;
import androidx.core.app.ActivityCompat;
import app.listener.DelayedTextWatcher;
import app.listener.RecyclerItemClickListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ProductTask and PriceTask are inner classes, so they also write to this activity's priceLayout,
 * resultLayout and spanCount directly, besides the views passed to their constructors.
 */
public class FormBeliVoucherGame extends AppCompatActivity {

    private Spinner nominal;
    private LinearLayout searchLayout,priceLayout;
    private RelativeLayout loadingPanel;
    private Context context;
    /**
     * Price rows for the chosen product. The same list object is handed to ProductTask and on to
     * PriceTask, so the rows PriceTask fills are the ones the recycler click handler reads by
     * position.
     */
    private List<NewsItem> listNews = new ArrayList<>();
    private ProgressBar progressBar,progressBarTwo;
    private RecyclerView productRecycler;
    private DottedProgressBar dbpLoading;
    private CardView cardProduk,cardNominal;
    private MaterialEditText phoneInput;
    private View panelMenu;
    private AppConfig session;
    private LinearLayout resultLayout;
    private RelativeLayout tidakDitemukan;
    private LinearLayout llError;
    private NewsAdapter newsAdapter;
    private NumberFormat format;
    private MyTextView messageTextView;
    private View sideViewFirst, sideViewSecond;
    /**
     * Tracks whether the side panel is open. It starts false to match panelMenu being hidden in
     * onCreate, so the first expandPanel call opens the panel.
     */
    private boolean opened = false;
    private int spanCount = 4;
    /**
     * Products for the spinner, shared by reference with ProductTask, which refills it. The
     * spinner listener indexes into it with the selected position.
     */
    final List<ProductItem> listNominal = new ArrayList<>();

    /**
     * Opens the system picker limited to phone-number entries. Request code 1 is not checked
     * later, because onActivityResult branches on resultCode only.
     */
    private void showContacts() {
        Intent pickContacts = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        pickContacts.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(pickContacts, 1);
    }

    /**
     * Opens NomorFavorit for a stored number. onActivityResult handles result codes 99 and 100 by
     * reading the "NOMOR" extra.
     */
    private void pilihDariLBC() {
        Intent formLbc = new Intent(context, NomorFavorit.class);
        startActivityForResult(formLbc, 99);
    }

    /**
     * Flips the side panel. opened takes the value ViewUtils.toggleState returns for the requested
     * state !opened, and the side views and panelMenu are then shown or hidden to match it.
     */
    private void expandPanel(View fab) {
        opened = ViewUtils.toggleState(fab, !opened);
        if (opened) {
            ViewUtils.expand(sideViewFirst);
            ViewUtils.expand(sideViewSecond);
            panelMenu.setVisibility(View.VISIBLE);
        } else {
            ViewUtils.collapse(sideViewFirst);
            ViewUtils.collapse(sideViewSecond);
            panelMenu.setVisibility(View.GONE);
        }
    }


    /**
     * Goes up to MainActivity rather than plainly finishing. CLEAR_TOP removes activities above an
     * existing MainActivity, and "issplash" is passed as true.
     */
    @Override
    public boolean onSupportNavigateUp() {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("issplash", true);
        startActivity(intent);
        return true;
    }

    /**
     * Opens the contact picker when access is already granted. Below Android M there is no runtime
     * check, so the picker opens directly.
     */
    public void requestContactPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // When a rationale should be shown, the request is only made once the explanation
                // dialog is dismissed. Both request paths use code 11, which is the code
                // onRequestPermissionsResult handles.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_CONTACTS)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Contacts access needed");
                    builder.setMessage("please confirm Contacts access");
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            requestPermissions(new String[]
                                    {
                                            Manifest.permission.READ_CONTACTS
                                    }, 11);

                        }
                    });
                    builder.show();
                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_CONTACTS}, 11);
                }
            } else {
                showContacts();
            }
        } else {
            showContacts();
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 11:
                // Only a grant of the first requested permission opens the picker. A denial or an
                // empty result array, which can occur when the request is interrupted, does
                // nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showContacts();
                }
                return;
        }
    }

    @SuppressLint("Range")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are told apart by resultCode, not requestCode: RESULT_OK is treated as a picked
        // contact URI, while 99 and 100 carry the number in the "NOMOR" extra.
        if (resultCode == Activity.RESULT_OK) {
            data.getData();
            Uri uri = data.getData();
            // Queries the same URI twice: once projected to the phone number, and once with all
            // columns for the display name.
            Cursor phone = getContentResolver().query(uri, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            Cursor name = getContentResolver().query(uri, null, null, null, null);

            phone.moveToFirst();
            name.moveToFirst();

            String phoneNo = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String contactName = name.getString(name.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            // Strip formatting and normalise the number to a local one starting with 0
            String withoutPlus = phoneNo.replace("+", "");
            // Worked example: "+62 812-3456" loses "+" to give "62 812-3456". Removing spaces
            // gives "62812-3456", and removing dashes gives "628123456".
            String withoutSpaces = withoutPlus.replace(" ", "");
            String normalized = withoutSpaces.replace("-", "");
            // "628123456" becomes "08123456". A number already starting with "62" now starts with
            // "0", so the next check does not apply to it.
            if (normalized.startsWith("62")) {
                normalized = "0" + normalized.substring(2);
            }
            // Covers numbers saved without any prefix, for example "8123456" becomes "08123456".
            if (normalized.startsWith("8")) {
                normalized = "0" + normalized;
            }
            // After these steps the field holds the normalized number, and the alert shows the
            // contact's display name. Each change to the field also passes through the delayed
            // text watcher.
            phoneInput.setText(normalized);
            phoneInput.setText("");
            AlertHelper alertHelper = new AlertHelper(context);
            alertHelper.show(contactName);
            if (!TextUtils.isEmpty(normalized)) {
                phoneInput.append(normalized);
            }
        } else if (resultCode == 99) {
            String number = data.getStringExtra("NOMOR");
            phoneInput.setText(number);
        } else if (resultCode == 100) {
            String number = data.getStringExtra("NOMOR");
            phoneInput.setText(number);
        }
    }

    /**
     * Binds the views and wires the input watcher, the side panel, the spinner and the price list.
     * It ends by writing the fixed session values the tasks send.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ApkProtector_dup_0x7f0c0082);
        context = this;
        session = AppConfig.getInstance(this);
        Toolbar toolbar = findViewById(R.id.ApkProtector_dup_0x7f090450);
        toolbar.setTitle(R.string.ApkProtector_dup_0x7f100122);
        toolbar.setNavigationIcon(R.drawable.ApkProtector_dup_0x7f080142);
        nominal = findViewById(R.id.ApkProtector_dup_0x7f0903d3);
        cardProduk = findViewById(R.id.ApkProtector_dup_0x7f0900e6);
        searchLayout = findViewById(R.id.ApkProtector_dup_0x7f09024f);
        loadingPanel = findViewById(R.id.ApkProtector_dup_0x7f090251);
        productRecycler = findViewById(R.id.ApkProtector_dup_0x7f090371);
        tidakDitemukan = findViewById(R.id.ApkProtector_dup_0x7f0900a8);
        llError = findViewById(R.id.ApkProtector_dup_0x7f09006f);
        progressBar = findViewById(R.id.ApkProtector_dup_0x7f09035f);
        dbpLoading = findViewById(R.id.ApkProtector_dup_0x7f09038e);
        messageTextView = findViewById(R.id.ApkProtector_dup_0x7f09046f);
        cardNominal = findViewById(R.id.ApkProtector_dup_0x7f0904a0);
        resultLayout = findViewById(R.id.ApkProtector_dup_0x7f090493);
        priceLayout = findViewById(R.id.ApkProtector_dup_0x7f0900a7);
        phoneInput = findViewById(R.id.ApkProtector_dup_0x7f090477);
        // Runs the product lookup from the text the watcher delivers through onDelayedTextChanged,
        // not from every raw keystroke.
        phoneInput.addTextChangedListener(new DelayedTextWatcher(1100) {
            @Override
            public void onDelayedTextChanged(Editable s) {

                // The typed number is stored through setDestinationNumber. ProductTask reads it back with
                // getDestinationNumber and sends it as "nomorTujuan".
                session.setDestinationNumber(s.toString());
                // Four or more characters starts a new search: "0812" triggers ProductTask, while
                // "081" falls into the clearing branch. Old products and prices are dropped first,
                // so stale rows are never shown.
                if (s.length() > 3) {
                    listNominal.clear();
                    listNews.clear();
                    // The recycler is told its data changed right after the shared list is
                    // emptied, so the rows on screen match the empty list.
                    if (productRecycler.getAdapter() != null) productRecycler.getAdapter().notifyDataSetChanged();
                    searchLayout.setVisibility(View.VISIBLE);
                    nominal.setVisibility(View.GONE);
                    tidakDitemukan.setVisibility(View.GONE);
                    // No product or number is passed here; ProductTask reads the destination
                    // number and product type id back from the session.
                    new ProductTask(
                            context,
                            nominal,
                            productRecycler,
                            cardProduk,
                            searchLayout,
                            loadingPanel,
                            tidakDitemukan,
                            llError,
                            progressBar,
                            progressBarTwo,
                            dbpLoading,
                            listNominal,
                            listNews,
                            newsAdapter,
                            cardNominal,
                            messageTextView
                    ).execute();
                } else if (s.length() < 4) {
                    // Below four characters the results are cleared and hidden, and no request is
                    // made.
                    listNominal.clear();
                    listNews.clear();
                    nominal.setVisibility(View.GONE);
                    tidakDitemukan.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.GONE);
                }
            }
        });
        // Shows the keyboard only if some view already holds focus at this point.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            imm.showSoftInput(view, 0);
        }
        panelMenu = findViewById(R.id.ApkProtector_dup_0x7f090087);
        final FloatingActionButton fabContact = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f09013f);
        final FloatingActionButton fabLastBuy = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f0901aa);
        final ImageView fabExpand = (ImageView) findViewById(R.id.ApkProtector_dup_0x7f0901a7);
        sideViewFirst = findViewById(R.id.ApkProtector_dup_0x7f090285);
        sideViewSecond = findViewById(R.id.ApkProtector_dup_0x7f090287);
        ViewUtils.reset(sideViewFirst);
        ViewUtils.reset(sideViewSecond);
        // The panel overlay starts hidden, in line with opened being false.
        panelMenu.setVisibility(View.GONE);
        fabExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandPanel(fabExpand);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
        // Tapping the overlay runs the same toggle as the expand button, so it closes an open
        // panel and hides the keyboard.
        panelMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandPanel(fabExpand);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
        fabContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is launched first and the panel is toggled afterwards, so the panel
                // closes when it was open.
                requestContactPermission();
                expandPanel(fabExpand);
            }
        });
        fabLastBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pilihDariLBC();
                expandPanel(fabExpand);
            }
        });

        // A "NOMOR" extra pre-fills the field. Through the text watcher, a number of four or more
        // characters starts a product search with no further input.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String number = bundle.getString("NOMOR");
            phoneInput.setText(number);
        }
        // Indonesian currency formatter, handed to PriceTask.
        format = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nominal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected product becomes the session's product. PriceTask sends
                // session.getProductId() as "idProduk", so these writes must precede execute.
                ProductItem item = listNominal.get(position);
                session.setProductName(item.getName());
                session.setProductId(item.getId());
                new PriceTask(
                        context,
                        productRecycler,
                        cardProduk,
                        searchLayout,
                        loadingPanel,
                        tidakDitemukan,
                        llError,
                        progressBar,
                        progressBar,
                        dbpLoading,
                        listNews,
                        newsAdapter,
                        format
                ).execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        productRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, productRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Stores the tapped row's id, link and date values in the session as price id,
                // nominal and price, for Checkout to use.
                NewsItem news = listNews.get(position);
                session.setPriceId(news.getId());
                session.setNominal(news.getLink());
                session.setPrice(news.getDate());
                // Only a row whose description exactly equals the green "Produk normal" markup can
                // proceed to Checkout. Any other description shows a disruption notice instead.
                if (news.getDescription().equals("<font color=#009900>Produk normal</font>")) {
                    startActivity(new Intent(context, Checkout.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("checkout", true));
                } else {
                    AlertHelper alertHelper = new AlertHelper(context);
                    alertHelper.show("Maaf produk ini sedang gangguan!");
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        // Product type "6" is what ProductTask sends as "idJenisProduk"; the confirm flag is reset
        // to "no" each time the screen is created.
        session.setProductTypeId("6");
        session.setConfirmFlag("no");
    }

    /**
     * Fetches the product list for the session's destination number and product type. On success
     * it loads the spinner, makes the first product the session's product, and chains a PriceTask
     * for it.
     */
    public class ProductTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private Spinner nominal;
        private RecyclerView productRecycler;
        private CardView cardProduk;
        private DottedProgressBar dbpLoading;

        List<NewsItem> listNews = new ArrayList<>();
        List<ProductItem> listNominal = new ArrayList<>();
        // Filled in the background; the list on screen takes its rows on the UI thread.
        private final List<ProductItem> loaded = new ArrayList<>();
        private String tag = "CekProduk",response = "";
        private LinearLayout recycler1;
        private RelativeLayout loadingPanel;
        private LinearLayout goksLayout;
        private RelativeLayout tidakDitemukan;
        private ProgressBar progressBar;
        private NewsAdapter newsAdapter;
        private AppConfig session;

        public ProductTask(Context context, Spinner nominal, RecyclerView productRecycler, CardView cardProduk,
                           LinearLayout searchLayout, RelativeLayout loadingPanel, RelativeLayout tidakDitemukan,
                           LinearLayout goksLayout,ProgressBar progressBar, ProgressBar progressBarTwo, DottedProgressBar dbpLoading,
                           List<ProductItem> listNominal,List<NewsItem> listNews, NewsAdapter newsAdapter, CardView cardNominal,MyTextView messageTextView) {
            PrefsHelper.getInstance();
            this.context = context;
            this.nominal = nominal;
            this.productRecycler = productRecycler;
            this.cardProduk = cardProduk;
            // searchLayout is kept as recycler1 and llError as goksLayout; later code uses these
            // names.
            this.recycler1 = searchLayout;
            this.loadingPanel = loadingPanel;
            this.tidakDitemukan = tidakDitemukan;
            this.goksLayout = goksLayout;
            this.progressBar = progressBar;
            this.dbpLoading = dbpLoading;
            this.listNews = listNews;
            this.newsAdapter = newsAdapter;
            this.listNominal = listNominal;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The request URL is the VPN base from PrefsHelper, then a path from string resources,
            // then the query "get=produk".
            String byHand = context.getString(R.string.ApkProtector_dup_0x7f100198);
            context = FormBeliVoucherGame.this;
            session = AppConfig.getInstance(context);
            String URL = PrefsHelper.getVpnUrl(context) + byHand + "?" + "get=produk";
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("username", PrefsHelper.getLoginUsername(context));
            params.put("idagen", PrefsHelper.getIdAgen(context));
            params.put("password", PrefsHelper.getLoginPassword(context));
            params.put("nomorTujuan", session.getDestinationNumber());
            params.put("idJenisProduk", session.getProductTypeId());
            params.put("merchant", PrefsHelper.getMerchant(context));
            params.put("session_key", PrefsHelper.getSessionKey(context));
            params.put("lisensikey", PrefsHelper.getLisensiKey(context));
            Log.d(tag,""+params.keySet());
            try {
                HttpClient httpClient = new HttpClient();
                response = httpClient.post(URL, params);
                JSONArray array = new JSONArray(response);
                // response turns into "ok" only after every item parsed. On a JSONException it keeps
                // the raw server body, so onPostExecute takes the warning path.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    // Product names are upper-cased with dashes turned into spaces, so "voucher-a"
                    // is shown as "VOUCHER A".
                    ProductItem item = new ProductItem(jsonObject.getInt("id"), jsonObject.getString("nama_produk").toUpperCase().replace("-", " "), jsonObject.getString("icon_produk"));
                    loaded.add(item);
                }

                response = "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // loaded is copied into the list even when parsing stopped partway, but the spinner is
            // only filled on the success branch.
            listNominal.clear();
            listNominal.addAll(loaded);
            // An empty JSON array still sets response to "ok", yet with no products it takes the
            // warning branch, because a product must exist for the price request.
            if (response == "ok" && !listNominal.isEmpty()) {
                context = FormBeliVoucherGame.this;
                session = AppConfig.getInstance(context);
                // The first product is written to the session before PriceTask starts, because
                // PriceTask reads the product id from the session, not from its arguments.
                ProductItem newsItem1 = listNominal.get(0);
                session.setProductName(newsItem1.getName());
                session.setProductId(newsItem1.getId());
                IconTextAdapter adapter = new IconTextAdapter(context, listNominal);
                nominal.setAdapter(adapter);
                nominal.setVisibility(View.VISIBLE);
                recycler1.setVisibility(View.GONE);
                new PriceTask(context, productRecycler, cardProduk, recycler1, loadingPanel, tidakDitemukan, goksLayout, progressBar,
                        progressBar, dbpLoading, listNews, newsAdapter, format)
                .execute();
            } else {
                // Reached on a parse failure or an empty list. The search and result views are
                // hidden and the spinner stays hidden.
                AlertHelper alertHelper = new AlertHelper(context);
                alertHelper.showWarning("WARNING!", "Produk tidak di temukan.");
                resultLayout.setVisibility(View.GONE);
                recycler1.setVisibility(View.GONE);
                nominal.setVisibility(View.GONE);
            }
        }

        /**
         * Clears the shared product list and shows the search indicator and the product card while
         * the request runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            listNominal.clear();
            recycler1.setVisibility(View.VISIBLE);
            cardProduk.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the price rows for the session's current product id and shows them in
     * productRecycler. On failure it shows the not-found and error views.
     */
    public class PriceTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private RecyclerView productRecycler;
        private DottedProgressBar dbpLoading;

        List<NewsItem> listNews = new ArrayList<>();
        // Filled in the background; the list on screen takes its rows on the UI thread.
        private final List<NewsItem> loaded = new ArrayList<>();
        private String tag = "CekNominal",response = "";
        private RelativeLayout loadingPanel;
        private LinearLayout goksLayout;
        private RelativeLayout tidakDitemukan;
        private NewsAdapter newsAdapter;
        private AppConfig session;
        private NumberFormat format;

        public PriceTask(Context context, RecyclerView productRecycler, CardView cardProduk,
                           LinearLayout searchLayout, RelativeLayout loadingPanel, RelativeLayout tidakDitemukan,
                           LinearLayout goksLayout,ProgressBar progressBar, ProgressBar progressBarTwo, DottedProgressBar dbpLoading,
                           List<NewsItem> listNews, NewsAdapter newsAdapter, NumberFormat format) {
            PrefsHelper.getInstance();
            this.context = context;
            this.productRecycler = productRecycler;
            this.loadingPanel = loadingPanel;
            this.tidakDitemukan = tidakDitemukan;
            this.goksLayout = goksLayout;
            this.dbpLoading = dbpLoading;
            this.listNews = listNews;
            this.newsAdapter = newsAdapter;
            this.format = format;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String byHand = context.getString(R.string.ApkProtector_dup_0x7f100198);
            context = FormBeliVoucherGame.this;
            session = AppConfig.getInstance(context);
            // Same endpoint as ProductTask, but with "get=price" and keyed by "idProduk" instead
            // of the destination number and product type.
            String URL = PrefsHelper.getVpnUrl(context) + byHand + "?" + "get=price";
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("username", PrefsHelper.getLoginUsername(context));
            params.put("idagen", PrefsHelper.getIdAgen(context));
            params.put("password", PrefsHelper.getLoginPassword(context));
            params.put("idProduk", String.valueOf(session.getProductId()));
            params.put("merchant", PrefsHelper.getMerchant(context));
            params.put("session_key", PrefsHelper.getSessionKey(context));
            params.put("lisensikey", PrefsHelper.getLisensiKey(context));
            Log.d(tag,""+params.keySet());
            try {
                HttpClient httpClient = new HttpClient();
                response = httpClient.post(URL, params);
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    // "nominal_produk" is passed to the NewsItem constructor twice, along with id,
                    // description, price and icon.
                    NewsItem courseItem = new NewsItem(jsonObject.getString("id"), jsonObject.getString("nominal_produk"), jsonObject.getString("keterangan_produk"), jsonObject.getString("harga_produk")
                            , jsonObject.getString("nominal_produk"), jsonObject.getString("icon_produk"));
                    loaded.add(courseItem);
                }

                // response becomes "ok" only once every row has parsed. A JSONException leaves the
                // raw body in place, which sends onPostExecute to the failure branch.
                response = "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The shared listNews is replaced with the parsed rows before the success check, so
            // the recycler click handler indexes into these rows.
            listNews.clear();
            listNews.addAll(loaded);
            if (response == "ok") {
                priceLayout.setVisibility(View.VISIBLE);
                context = FormBeliVoucherGame.this;
                session = AppConfig.getInstance(context);
                // Writes the activity's spanCount field, which is passed into the new NewsAdapter.
                spanCount = 2;
                // A new adapter is built over the shared listNews on each success. It is stored in
                // this task's own newsAdapter field, not the activity's.
                newsAdapter = new NewsAdapter(context, session, listNews, spanCount);
                productRecycler.setAdapter(newsAdapter);
                productRecycler.setHasFixedSize(true);
                productRecycler.setLayoutManager(new SpeedyLinearLayoutManager(getApplicationContext(), SpeedyLinearLayoutManager.VERTICAL, false));
                resultLayout.setVisibility(View.VISIBLE);
                dbpLoading.setVisibility(View.GONE);
                dbpLoading.stopProgress();
                loadingPanel.setVisibility(View.GONE);
                goksLayout.setVisibility(View.GONE);
            } else {
                // Failure leaves the shared list empty, hides the price and result areas, and
                // shows the not-found view along with llError, kept here as goksLayout.
                tidakDitemukan.setVisibility(View.VISIBLE);
                listNews.clear();
                dbpLoading.stopProgress();
                loadingPanel.setVisibility(View.GONE);
                priceLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                goksLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the old rows and notifies the adapter before the request starts, so no stale
            // prices can be tapped while loading.
            listNews.clear();
            if (productRecycler.getAdapter() != null) productRecycler.getAdapter().notifyDataSetChanged();
            tidakDitemukan.setVisibility(View.VISIBLE);
            loadingPanel.setVisibility(View.VISIBLE);
            dbpLoading.setVisibility(View.VISIBLE);
            // The dotted progress animation started here is stopped in onPostExecute on both
            // branches.
            dbpLoading.startProgress();
            priceLayout.setVisibility(View.GONE);
            goksLayout.setVisibility(View.GONE);
        }
    }
}
