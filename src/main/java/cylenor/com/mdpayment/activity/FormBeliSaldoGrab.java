/*
 * Runs the screen for buying a Grab balance top-up: the user enters or picks a destination number,
 * chooses a product and taps a nominal to go to Checkout. On start, onCreate stores the product
 * type, the confirm flag and the current number in the shared AppConfig session, then runs
 * ProductLoadTask. That task fills the product spinner, stores the first product and chains into
 * NominalLoadTask, which loads that product's prices into the RecyclerView. Choosing another
 * spinner entry stores that product and reruns NominalLoadTask. The number field can also be
 * filled from the contact picker (after the READ_CONTACTS permission flow) or from NomorFavorit,
 * and both answers arrive through onActivityResult.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cylenor.com.pulsajepara.R;

import app.model.IconTextAdapter;
import app.model.NewsAdapter;
import app.model.NewsItem;
import app.model.ProductItem;

import app.network.HttpClient;

import app.ui.AlertHelper;

import app.listener.DelayedTextWatcher;
import app.listener.RecyclerItemClickListener;

import androidx.core.app.ActivityCompat;

import app.util.AppConfig;
import app.util.PrefsHelper;
import app.util.ViewUtils;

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

public class FormBeliSaldoGrab extends AppCompatActivity {
    /**
     * Shared key-value store: the tasks read the product type, product id and destination number
     * from it, and the click handlers write the chosen price data for Checkout.
     */
    private AppConfig session;
    private Context context;

    /**
     * Holds the state returned by ViewUtils.toggleExpand, so the panels and overlay always follow
     * what the anchor view reports.
     */
    private boolean isPanelOpen = false;
    private MaterialEditText idpelanggan;
    private NumberFormat rupiah;
    /**
     * The same list instance is cleared and refilled by ProductLoadTask and shown by the spinner's
     * IconTextAdapter, so a spinner position is also an index into this list.
     */
    final List<ProductItem> productItems = new ArrayList<>();
    private Spinner productSpinner;
    /**
     * Shared with NominalLoadTask and NewsAdapter; a position from the nominal RecyclerView is
     * used as an index into this list.
     */
    private ArrayList<NewsItem> newsItems = new ArrayList<>();
    private NewsAdapter adapter;
    /**
     * Starts at 4, and NominalLoadTask sets it to 2 before each NewsAdapter it builds.
     */
    private int columnQty = 4;

    // Overlay & side panels
    private View overlay;
    private View panelKiri;
    private View panelKanan;


    /**
     * Opens the system picker limited to phone-number rows under request code 1; onActivityResult
     * handles the chosen row.
     */
    private void pickContact() {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(contactPickerIntent, 1);
    }

    /**
     * Request code 99 is not checked on return; onActivityResult accepts the favorite by its
     * result code of 99 or 100.
     */
    private void openFavoriteNumbers() {
        Intent intent = new Intent(context, NomorFavorit.class);
        startActivityForResult(intent, 99);
    }

    /**
     * Expanding both side panels also shows the overlay, so a tap outside the panels reaches the
     * overlay's listener, which toggles them closed again.
     */
    private void togglePanel(View anchor) {
        isPanelOpen = ViewUtils.toggleExpand(anchor, !isPanelOpen);
        if (isPanelOpen) {
            ViewUtils.expandPanel(panelKiri);
            ViewUtils.expandPanel(panelKanan);
            overlay.setVisibility(View.VISIBLE);
        } else {
            ViewUtils.collapsePanel(panelKiri);
            ViewUtils.collapsePanel(panelKanan);
            overlay.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // CLEAR_TOP removes the activities above an existing MainActivity, and the "issplash"
        // extra is passed along to it.
        startActivity(new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("issplash", true));
        return true;
    }

    /**
     * Below Android M the permission is granted at install, so the picker opens at once. From M
     * on, a missing permission is requested with code 11, after a rationale dialog if the system
     * asks for one. onRequestPermissionsResult opens the picker once the user grants it.
     */
    public void requestContactPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_CONTACTS)) {
                    AlertDialog.Builder customDialog = new AlertDialog.Builder(context);
                    customDialog.setTitle("Contacts access needed");
                    customDialog.setMessage("please confirm Contacts access");
                    customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @TargetApi(23)
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The request is made only when the rationale dialog is dismissed, so
                            // the system prompt never overlaps it.
                            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 11);
                        }
                    });
                    customDialog.show();
                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_CONTACTS}, 11);
                }
            } else {
                pickContact();
            }
        } else {
            pickContact();
        }
    }

    @SuppressLint("Range")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK answer is treated as a picked contact row. The favorites screen is told
        // apart only by its result codes of 99 or 100.
        if (resultCode == RESULT_OK) {
            data.getData();
            String contactNumber = "";
            String contactName = "";
            Uri contactData = data.getData();
            // Both queries run on the same picked Uri: the first is limited to the number column,
            // and the second reads all columns to get the display name.
            Cursor phoneCursor = getContentResolver().query(contactData, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            Cursor nameCursor = getContentResolver().query(contactData, null, null, null, null);
            phoneCursor.moveToFirst();
            nameCursor.moveToFirst();
            contactNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            contactName = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            // Strips plus signs, spaces and dashes, then turns the country prefix into a leading
            // zero. For example "+62 812-345" becomes "62812345" and then "0812345", and a bare
            // "812 345" becomes "812345" and then "0812345".
            contactNumber = contactNumber
                    .replace("+", "")
                    .replace(" ", "")
                    .replace("-", "");
            if (contactNumber.startsWith("62")) {
                contactNumber = "0" + contactNumber.substring(2);
            }
            // Also runs after the 62 rewrite, but a number that rewrite already gave a leading 0
            // no longer starts with 8.
            if (contactNumber.startsWith("8")) {
                contactNumber = "0" + contactNumber;
            }
            // The field is set, cleared and then appended to, so it ends up holding the normalized
            // number, or stays empty when the number is empty.
            idpelanggan.setText(contactNumber);
            idpelanggan.setText("");
            // Shows the picked contact's display name to the user as a message.
            new AlertHelper(context).showMessage(contactName);
            if (!TextUtils.isEmpty(contactNumber)) {
                idpelanggan.append(contactNumber);
            }
        } else if (resultCode == 99 || resultCode == 100) {
            // The favorites screen returns the number under the same "NOMOR" key that a launching
            // intent may use.
            String nomor = data.getStringExtra("NOMOR");
            idpelanggan.setText(nomor);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From here on, every view lookup depends on this layout being set; findViewById would
        // return null before it.
        setContentView(R.layout.ApkProtector_dup_0x7f0c007e);

        // Kept as a field because listeners, dialogs and the tasks use it as their Activity and
        // Context.
        context = this;

        session = AppConfig.getInstance(this);

        Toolbar toolbar = findViewById(R.id.ApkProtector_dup_0x7f090450);
        toolbar.setTitle(R.string.ApkProtector_dup_0x7f10011e);
        toolbar.setNavigationIcon(R.drawable.ApkProtector_dup_0x7f080142);

        productSpinner = findViewById(R.id.ApkProtector_dup_0x7f0903d3);
        cardServer = findViewById(R.id.ApkProtector_dup_0x7f0900e6);
        layoutContentServer = findViewById(R.id.ApkProtector_dup_0x7f09024f);
        layoutLoadingServer = findViewById(R.id.ApkProtector_dup_0x7f090251);
        nominalRecycler = findViewById(R.id.ApkProtector_dup_0x7f090371);
        layoutError = findViewById(R.id.ApkProtector_dup_0x7f0900a8);
        layoutRetry = findViewById(R.id.ApkProtector_dup_0x7f09006f);
        progressBarServer1 = findViewById(R.id.ApkProtector_dup_0x7f09035f);
        loadingView = findViewById(R.id.ApkProtector_dup_0x7f09038e);
        messageText = findViewById(R.id.ApkProtector_dup_0x7f09046f);
        cardNominal = findViewById(R.id.ApkProtector_dup_0x7f0904a0);
        layoutNominal = findViewById(R.id.ApkProtector_dup_0x7f090493);
        layoutNavNominal = findViewById(R.id.ApkProtector_dup_0x7f0900a7);
        // The two-panel layout and this number field are the inputs for the whole purchase flow.
        idpelanggan = findViewById(R.id.ApkProtector_dup_0x7f090477);
        // Whatever ends up in the field is stored through setDestinationNumber, and ProductLoadTask sends
        // it as "nomorTujuan".
        idpelanggan.addTextChangedListener(new DelayedTextWatcher(1200L) {
            @Override
            public void onDelayedTextChanged(Editable s) {
                // Runs only after the 1200L delay the watcher is built with, so each edit updates
                // the session's destination number through this one path.
                session.setDestinationNumber(s.toString());
            }
        });
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

        View currentFocusedView = getCurrentFocus();
        if (currentFocusedView != null) {
            inputMethodManager.showSoftInput(currentFocusedView, 0);
        }

        overlay = findViewById(R.id.ApkProtector_dup_0x7f090087);
        FloatingActionButton btnContact = findViewById(R.id.ApkProtector_dup_0x7f09013f);
        FloatingActionButton btnFavorite = findViewById(R.id.ApkProtector_dup_0x7f0901aa);
        final ImageView btnMore = findViewById(R.id.ApkProtector_dup_0x7f0901a7);
        panelKiri = findViewById(R.id.ApkProtector_dup_0x7f090285);
        panelKanan = findViewById(R.id.ApkProtector_dup_0x7f090287);

        // Both panels start in their reset state with the overlay hidden, which matches
        // isPanelOpen starting as false.
        ViewUtils.resetPanel(panelKiri);
        ViewUtils.resetPanel(panelKanan);
        overlay.setVisibility(View.GONE);

        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The soft keyboard is hidden after toggling so it does not cover the panels.
                togglePanel(v);

                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
        });

        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // btnMore is passed as the anchor so its expand state stays in step with
                // isPanelOpen, whichever view was tapped.
                togglePanel(btnMore);

                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
        });

        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the panel state after starting the action, so panels opened through
                // btnMore close once the user has chosen.
                requestContactPermission();
                togglePanel(btnMore);
            }
        });

        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFavoriteNumbers();
                togglePanel(btnMore);
            }
        });

        // A caller may preset the number through the "NOMOR" extra; it is copied into the session
        // later, before the product request.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String value = extras.getString("NOMOR");
            idpelanggan.setText(value);
        }

        // Indonesian-locale currency formatter, passed to each NominalLoadTask started from a
        // spinner selection.
        final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow only finishes this activity; it does not go through
                // onSupportNavigateUp.
                finish();
            }
        });
        productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected product's name and id go to the session, and NominalLoadTask reads
                // the id back through getProductId() as "idProduk". Positions index the activity's
                // productItems, the same list ProductLoadTask fills.
                ProductItem provider = productItems.get(position);

                session.setProductName(provider.getName());
                session.setProductId(provider.getId());

                // Clears newsItems and reloads prices for the product id stored just above.
                new NominalLoadTask(context, nominalRecycler, cardServer, layoutContentServer, layoutLoadingServer, layoutError, layoutRetry, progressBarServer1, progressBarServer1, loadingView, newsItems, adapter, currencyFormat).execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        nominalRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, nominalRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // Only an empty field is rejected; the number's format is not checked here.
                if (!idpelanggan.getText().toString().isEmpty()) {
                    NewsItem newsItem = newsItems.get(position);
                    // Stores the tapped price row's id, nominal and price in the session, which
                    // Checkout then uses.
                    session.setPriceId(newsItem.getId());
                    session.setNominal(newsItem.getLink());
                    session.setPrice(newsItem.getDate());
                    // Only an exact match of the whole description, markup included, counts as a
                    // normal product; any other text shows the disruption message instead of
                    // opening Checkout.
                    if (newsItem.getDescription().equals("<font color=#009900>Produk normal</font>")) {
                        // CLEAR_TOP reuses an existing Checkout in the task, and the "checkout"
                        // extra is set to true.
                        startActivity(new Intent(context, Checkout.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                .putExtra("checkout", true));
                    } else {
                        new AlertHelper(context).showMessage("Maaf produk ini sedang gangguan!");
                    }
                } else {
                    new AlertHelper(context).showMessage("Isi nomor HP Pelanggan");
                }


            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        // This must run before ProductLoadTask starts below, because that task sends
        // getProductTypeId() as "idJenisProduk".
        session.setProductTypeId("7");
        // Stored for later screens before any product is loaded.
        session.setConfirmFlag("no");

        // Hidden until the product list is loaded
        productSpinner.setVisibility(View.GONE);
        // The product request sends the number the field holds now, not one an earlier screen left.
        session.setDestinationNumber(idpelanggan.getText().toString());
        // The activity's own productItems and newsItems lists are passed in, so the task's results
        // fill what the spinner and RecyclerView display.
        new ProductLoadTask(context, productSpinner, nominalRecycler, cardServer, layoutContentServer, layoutLoadingServer, layoutError, layoutRetry, progressBarServer1, progressBarServer2, loadingView, productItems, newsItems, adapter, cardNominal, messageText).execute();

    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only request code 11, the contacts permission, is handled; other codes are ignored.
        switch (requestCode) {
            //req to access contacts
            case 11:
                // An empty result array means the request was interrupted, and a denial leaves the
                // picker closed; in both cases nothing happens.
                if (grantResults.length > 0) {
                    boolean allowed = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                    if (allowed) {
                        pickContact();
                    }
                }
                break;
        }
    }


    /**
     * Views shared by onCreate and both inner tasks; layoutNominal and layoutNavNominal are used
     * by the tasks through the outer instance rather than through constructor parameters.
     */
    private RecyclerView nominalRecycler;
    private MyTextView messageText;
    private CardView cardServer, cardNominal;
    private DottedProgressBar loadingView;
    private LinearLayout layoutContentServer, layoutNominal, layoutNavNominal, layoutRetry;
    private RelativeLayout layoutLoadingServer, layoutError;
    private ProgressBar progressBarServer1, progressBarServer2;

    /**
     * Loads the product list for the type stored through setProductTypeId, fills the spinner,
     * selects the first product and then starts the price load for it.
     */
    public class ProductLoadTask extends AsyncTask<Void, Void, Void> {

        List<NewsItem> newsItems;
        private String TAG = "CekProduk";
        private Context context;
        private Spinner provider;
        private AppConfig session;
        private String response = "";
        private RecyclerView recyclerView;
        private CardView cardServer;
        private LinearLayout layoutContentServer, layoutRetry;
        private RelativeLayout layoutLoadingServer, layoutError;
        private ProgressBar progressBar;
        private DottedProgressBar loadingView;
        private NewsAdapter adapter;
        List<ProductItem> productItems;
        // Filled in the background; the list on screen takes its rows on the UI thread.
        private final List<ProductItem> loaded = new ArrayList<>();

        /**
         * The fresh lists made first are replaced by the passed-in references, so the task works
         * directly on the activity's lists. Only some of the parameters are stored.
         */
        public ProductLoadTask(Context context, Spinner spinner, RecyclerView recyclerView, CardView cardServer, LinearLayout layoutContentServer, RelativeLayout layoutLoadingServer, RelativeLayout layoutError, LinearLayout layoutRetry, ProgressBar progressBar, ProgressBar progressBarServer2, DottedProgressBar loadingView, List<ProductItem> productItems, List<NewsItem> newsItems, NewsAdapter adapter, CardView cardNominal, MyTextView messageText) {
            PrefsHelper.getInstance();
            this.newsItems = new ArrayList<>();
            this.productItems = new ArrayList<>();
            this.context = context;
            this.provider = spinner;
            this.recyclerView = recyclerView;
            this.cardServer = cardServer;
            this.layoutContentServer = layoutContentServer;
            this.layoutLoadingServer = layoutLoadingServer;
            this.layoutError = layoutError;
            this.layoutRetry = layoutRetry;
            this.progressBar = progressBar;
            this.loadingView = loadingView;
            this.newsItems = newsItems;
            this.adapter = adapter;
            this.productItems = productItems;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Empties the spinner's backing list before the request, so products from an earlier
            // load are not kept.
            productItems.clear();
            layoutContentServer.setVisibility(View.VISIBLE);
            cardServer.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Points at the outer activity so AppConfig and PrefsHelper always read the same
            // stores the activity writes to.
            context = FormBeliSaldoGrab.this;
            session = AppConfig.getInstance(context);
            // The endpoint is the stored base URL plus a string resource; the "get=produk" query
            // picks the product list, and NominalLoadTask uses "get=price" on the same path.
            String url = PrefsHelper.getVpnUrl(context) + context.getString(R.string.ApkProtector_dup_0x7f100198) + "?get=produk";
            HashMap<String, String> params_request = new HashMap<>();
            params_request.put("username", PrefsHelper.getLoginUsername(context));
            params_request.put("idagen", PrefsHelper.getIdAgen(context));
            params_request.put("password", PrefsHelper.getLoginPassword(context));
            // Sends the destination number and product type that onCreate stored in the session
            // just before execute.
            params_request.put("nomorTujuan", session.getDestinationNumber());
            params_request.put("idJenisProduk", session.getProductTypeId());
            params_request.put("merchant", PrefsHelper.getMerchant(context));
            params_request.put("session_key", PrefsHelper.getSessionKey(context));
            params_request.put("lisensikey", PrefsHelper.getLisensiKey(context));
            // Only the parameter names are logged, never the credentials
            Log.d(TAG, "" + params_request.keySet());

            try {
                response = new HttpClient().post(url, params_request);

                // The body must be a JSON array of products; anything else throws JSONException,
                // and response then keeps the raw body instead of "ok".
                JSONArray getJsonArray = new JSONArray(response);

                // Parsing json
                for (int i = 0; i < getJsonArray.length(); i++) {
                    JSONObject getObj = getJsonArray.getJSONObject(i);
                    // Each element needs an integer "id" plus "nama_produk" and "icon_produk". The
                    // name is uppercased and dashes become spaces, so "grab-driver" shows as "GRAB
                    // DRIVER".
                    ProductItem provider = new ProductItem(getObj.getInt("id"), getObj.getString("nama_produk").toUpperCase().replace("-", " "), getObj.getString("icon_produk"));

                    // Adding product to the product array list
                    loaded.add(provider);
                }
                // Set only after the whole array parses; an exception partway leaves response
                // unchanged while loaded holds the items read so far.
                response = "ok";

            } catch (JSONException e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The list is replaced on the UI thread. A partly parsed array is copied too, but
            // response is not "ok", so the failure branch runs.
            productItems.clear();
            productItems.addAll(loaded);

            // Check if at least one product was parsed
            if (response == "ok" && !productItems.isEmpty()) {
                context = FormBeliSaldoGrab.this;
                session = AppConfig.getInstance(context);
                // Select the first product by default
                ProductItem product = productItems.get(0);
                //Save name & id product
                session.setProductName(product.getName());
                // The price request that follows reads this id back from the session as
                // "idProduk".
                session.setProductId(product.getId());

                IconTextAdapter productAdapter = new IconTextAdapter(context, productItems);
                provider.setAdapter(productAdapter);
                provider.setVisibility(View.VISIBLE);
                layoutContentServer.setVisibility(View.GONE);
                // Chains straight into the price load for the product just selected; the spinner
                // is already visible with its adapter set.
                new NominalLoadTask(context, recyclerView, cardServer, layoutContentServer, layoutLoadingServer, layoutError, layoutRetry, progressBar, progressBar, loadingView, newsItems, adapter, rupiah).execute();


            } else {
                // Shows alert when no products could be loaded
                AlertHelper alertHelper = new AlertHelper(context);
                alertHelper.showAlert("WARNING!", "Produk tidak di temukan.");
                // Hides the nominal section, the loading content and the spinner, so the screen is
                // left with only the alert.
                layoutNominal.setVisibility(View.GONE);
                layoutContentServer.setVisibility(View.GONE);
                provider.setVisibility(View.GONE);

            }

        }
    }

    /**
     * Loads the price list for the product id stored in the session and shows it as a two-column
     * NewsAdapter in the shared RecyclerView. The list is cleared before the request and refilled
     * on the UI thread when it ends. The error branch shows the retry layout.
     */
    public class NominalLoadTask extends AsyncTask<Void, Void, Void> {
        List<NewsItem> newsItems;
        // Filled in the background; the list on screen takes its rows on the UI thread.
        private final List<NewsItem> loaded = new ArrayList<>();
        private String TAG = "CekNominal";
        private Context context;
        private AppConfig session;
        private String response = "";
        private RecyclerView recyclerView;
        private LinearLayout layoutRetry;
        private RelativeLayout layoutLoadingServer, layoutError;
        private DottedProgressBar loadingView;
        private NumberFormat rupiah;
        private NewsAdapter adapter;

        /**
         * As with ProductLoadTask, newsItems ends up as the activity's shared list, and only some
         * of the parameters are stored.
         */
        public NominalLoadTask(Context context, RecyclerView recyclerView, CardView cardServer, LinearLayout layoutContentServer, RelativeLayout layoutLoadingServer, RelativeLayout layoutError, LinearLayout layoutRetry, ProgressBar progressBar, ProgressBar progressBarServer2, DottedProgressBar loadingView, List<NewsItem> newsItems, NewsAdapter adapter, NumberFormat rupiah) {
            PrefsHelper.getInstance();
            this.newsItems = new ArrayList<>();
            this.context = context;
            this.recyclerView = recyclerView;
            this.layoutLoadingServer = layoutLoadingServer;
            this.layoutError = layoutError;
            this.layoutRetry = layoutRetry;
            this.loadingView = loadingView;
            this.newsItems = newsItems;
            this.adapter = adapter;
            rupiah = rupiah;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the shared list that the current adapter may still be showing, then notifies
            // the adapter so the RecyclerView does not draw rows that are gone.
            newsItems.clear();
            if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
            layoutLoadingServer.setVisibility(View.VISIBLE);
            layoutError.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            // The dotted progress animation runs until onPostExecute stops it on either branch.
            loadingView.startProgress();
            layoutNavNominal.setVisibility(View.GONE);
            layoutRetry.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            context = FormBeliSaldoGrab.this;
            session = AppConfig.getInstance(context);
            String url = PrefsHelper.getVpnUrl(context) + context.getString(R.string.ApkProtector_dup_0x7f100198) + "?get=price";
            HashMap<String, String> params_request = new HashMap<>();
            params_request.put("username", PrefsHelper.getLoginUsername(context));
            params_request.put("idagen", PrefsHelper.getIdAgen(context));
            params_request.put("password", PrefsHelper.getLoginPassword(context));
            // Reads the product id that the spinner listener or ProductLoadTask stored just before
            // this task started.
            params_request.put("idProduk", String.valueOf(session.getProductId()));
            params_request.put("merchant", PrefsHelper.getMerchant(context));
            params_request.put("session_key", PrefsHelper.getSessionKey(context));
            params_request.put("lisensikey", PrefsHelper.getLisensiKey(context));
            // Only the parameter names are logged, never the credentials
            Log.d(TAG, "" + params_request.keySet());

            try {
                response = new HttpClient().post(url, params_request);

                JSONArray getJsonArray = new JSONArray(response);

                // Parsing json
                for (int i = 0; i < getJsonArray.length(); i++) {
                    JSONObject getObj = getJsonArray.getJSONObject(i);
                    // nominal_produk is passed in two positions; each row also needs id,
                    // keterangan_produk, harga_produk and icon_produk, or parsing stops with a
                    // JSONException.
                    NewsItem newsItem = new NewsItem(
                            getObj.getString("id"),
                            getObj.getString("nominal_produk"),
                            getObj.getString("keterangan_produk"),
                            getObj.getString("harga_produk"),
                            getObj.getString("nominal_produk"),
                            getObj.getString("icon_produk"));

                    // Adding product to the product array list
                    loaded.add(newsItem);

                }
                response = "ok";

            } catch (JSONException e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            newsItems.clear();
            // Done on the UI thread so the list the adapters read only changes there.
            newsItems.addAll(loaded);

            // Check if the nominal list was parsed
            if (response == "ok") {
                layoutNavNominal.setVisibility(View.VISIBLE);
                context = FormBeliSaldoGrab.this;
                session = AppConfig.getInstance(context);

                // Initialize the RecyclerView
                columnQty = 2;
                // A new adapter is built on each load and handed the session, so the RecyclerView
                // always shows the refilled shared list.
                adapter = new NewsAdapter(context, session, newsItems, columnQty);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                // Vertical orientation, not reversed, built on the application context.
                RecyclerView.LayoutManager layoutManager = new SpeedyLinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                layoutNominal.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                loadingView.stopProgress();
                layoutLoadingServer.setVisibility(View.GONE);
                layoutRetry.setVisibility(View.GONE);

            } else {
                // error occured
                layoutError.setVisibility(View.VISIBLE);
                // Clears any rows copied from a partly parsed response, so the failure state never
                // shows incomplete prices.
                newsItems.clear();
                loadingView.stopProgress();
                layoutLoadingServer.setVisibility(View.GONE);
                layoutNavNominal.setVisibility(View.GONE);
                layoutNominal.setVisibility(View.GONE);
                // Shows the retry layout only on failure; the success branch keeps it hidden.
                layoutRetry.setVisibility(View.VISIBLE);
            }
        }

    }

}
