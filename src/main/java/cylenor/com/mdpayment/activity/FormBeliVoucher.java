/*
 * Lets a user choose a voucher product and a price row for a destination phone number, then opens
 * Checkout. onCreate wires the views and listeners, writes the product type and the current number
 * into the AppConfig singleton, and starts ProductLoadTask. That task posts to the product
 * endpoint, fills productItems, stores the first product as the default and chains into
 * NominalLoadTask. NominalLoadTask posts the chosen product id and refills nominalItems, which
 * backs the price list. The spinner and row-click listeners index straight into these two shared
 * lists by position, and every step passes values through appData.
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

import cylenor.com.pulsajepara.R;

import app.model.IconTextAdapter;
import app.model.NewsAdapter;
import app.model.NewsItem;
import app.model.ProductItem;

import app.util.AppConfig;
import app.util.PrefsHelper;
import app.util.ViewUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.trncic.library.DottedProgressBar;

import customfonts.MyTextView;

import app.ui.AlertHelper;
import app.network.HttpClient;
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

public class FormBeliVoucher extends AppCompatActivity {
    private Context context;
    private AppConfig appData;
    private Spinner productSpinner;
    private CardView productCard, nominalCard;
    private LinearLayout productLayout, nominalLayout, priceLayout, emptyState;
    private RelativeLayout nominalLoading, productLoading;
    private ProgressBar productProgress, nominalProgress;
    private MyTextView messageText;
    private RecyclerView nominalList;
    private NewsAdapter nominalAdapter;
    /**
     * Shared with every NominalLoadTask, which empties and refills it. Each new NewsAdapter is
     * built on this same list, so a clicked row position indexes the matching item here.
     */
    private List<NewsItem> nominalItems = new ArrayList<>();
    private DottedProgressBar dottedProgress;
    private NumberFormat currencyFormat;
    private MaterialEditText phoneInput;
    /**
     * Handed to ProductLoadTask, which refills it in onPostExecute and builds the spinner's
     * IconTextAdapter on it. Spinner positions therefore index this list directly.
     */
    final List<ProductItem> productItems = new ArrayList<>();
    /**
     * Starts at 4. Each successful nominal load sets it to 2 before passing it to NewsAdapter.
     */
    private int spanCount = 4;
    private View overlay;
    private View panelTop;
    private View panelBottom;
    /**
     * Starts false to match the panels that onCreate collapses. togglePanel keeps it in step with
     * what is shown.
     */
    private boolean panelExpanded = false;

    /**
     * Non-static inner class. Besides its own fields it also uses the activity's nominalLayout and
     * NominalLoadTask, and it rebinds its context to the activity in the background step.
     */
    public class ProductLoadTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private Spinner productSpinner;
        private RecyclerView nominalList;
        private LinearLayout productLayout, emptyState;
        private RelativeLayout nominalLoading, productLoading;
        private ProgressBar progressBar;
        private DottedProgressBar dottedProgress;
        private NewsAdapter nominalAdapter;
        List<NewsItem> nominals;
        List<ProductItem> products;
        // Filled in the background; the list on screen takes its rows on the UI thread.
        private final List<ProductItem> loaded = new ArrayList<>();
        private String logTag = "CekProduk";
        /**
         * Holds "" or the raw reply until parsing reaches the end of the array, where it becomes
         * "ok". onPostExecute branches on that value.
         */
        private String response = "";
        private AppConfig appData;
        private CardView productCard;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Empties the shared product list before the request, so no rows from an earlier load
            // survive while this one runs.
            products.clear();
            productLayout.setVisibility(LinearLayout.VISIBLE);
            productCard.setVisibility(CardView.VISIBLE);
        }

        /**
         * The lists passed in replace the empty ArrayLists created first. When started from
         * onCreate, the task therefore fills the activity's own productItems and nominalItems
         * rather than private copies.
         */
        public ProductLoadTask(Context context, Spinner productSpinner, RecyclerView nominalList, CardView productCard, LinearLayout productLayout, RelativeLayout nominalLoading, RelativeLayout productLoading, LinearLayout emptyState, ProgressBar progressBar, ProgressBar progressBar1, DottedProgressBar dottedProgress, List<ProductItem> products, List<NewsItem> nominals, NewsAdapter nominalAdapter, CardView productCard1, MyTextView messageText) {
            PrefsHelper.getInstance();
            this.nominals = new ArrayList<>();
            this.products = new ArrayList<>();
            this.context = context;
            this.productSpinner = productSpinner;
            this.nominalList = nominalList;
            this.productCard = productCard;
            this.productLayout = productLayout;
            this.nominalLoading = nominalLoading;
            this.productLoading = productLoading;
            this.emptyState = emptyState;
            this.progressBar = progressBar;
            this.dottedProgress = dottedProgress;
            this.nominals = nominals;
            this.nominalAdapter = nominalAdapter;
            this.products = products;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The assignment inside the call points the task's context at the enclosing activity
            // before preferences and string resources are read.
            appData = AppConfig.getInstance(context = FormBeliVoucher.this);
            // Same endpoint as the price request. Only the get query differs: produk here, price
            // in NominalLoadTask.
            String urlString = PrefsHelper.getVpnUrl(context)
                    + context.getString(R.string.connection_url_produk)
                    + "?get=produk";
            HashMap<String, String> params = new HashMap<>();
            params.put("username", PrefsHelper.getLoginUsername(context));
            params.put("idagen", PrefsHelper.getIdAgen(context));
            params.put("password", PrefsHelper.getLoginPassword(context));
            // Sends the phone number that the text watcher stored with setDestinationNumber, and the "9"
            // that onCreate stored with setProductTypeId.
            params.put("nomorTujuan", appData.getDestinationNumber());
            params.put("idJenisProduk", appData.getProductTypeId());

            params.put("merchant", PrefsHelper.getMerchant(context));
            params.put("session_key", PrefsHelper.getSessionKey(context));
            params.put("lisensikey", PrefsHelper.getLisensiKey(context));

            // only the keys are logged, the values hold credentials
            Log.d(logTag, params.keySet()+"");

            try {
                HttpClient httpClient = new HttpClient();
                response = httpClient.post(urlString, params);
                // The reply must be a JSON array. Any other text throws JSONException, so response
                // keeps the raw reply and never becomes "ok".
                JSONArray arr = new JSONArray(response);
                for (int i=0; i<arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);

                    // The name is upper-cased and each hyphen turned into a space; for example
                    // "pulsa-xl" becomes "PULSA XL". A missing key, or an id that is not an int,
                    // throws and ends the loop.
                    ProductItem item = new ProductItem(
                            obj.getInt("id"),
                            obj.getString("nama_produk").toUpperCase().replace("-" , " "),
                            obj.getString("icon_produk")
                    );

                    loaded.add(item);
                }

                response = "ok";
            }
            catch (JSONException e) {
                // After a parse error, loaded keeps any rows added before the bad element, while
                // response stays unequal to "ok".
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            products.clear();
            // The rows are copied on the UI thread, where the spinner listener also reads this
            // list. Partial rows from a failed parse are copied too, but the else branch never
            // gives them to the spinner.
            products.addAll(loaded);
            // The comparison is against the same "ok" literal assigned in doInBackground. It
            // passes only when the whole array parsed and held at least one product.
            if (response=="ok" && !products.isEmpty()) {
                appData = AppConfig.getInstance(context = FormBeliVoucher.this);
                // The first product becomes the default selection. Its id and display name are
                // stored in appData before the nominal load, which reads the id back in its
                // background thread.
                ProductItem item = products.get(0);
                appData.setProductName(item.getName());
                appData.setProductId(item.getId());
                // The adapter is built on the shared products list, so spinner positions line up
                // with productItems in the selection listener.
                IconTextAdapter adapter = new IconTextAdapter(context, products);
                productSpinner.setAdapter(adapter);
                productSpinner.setVisibility(Spinner.VISIBLE);
                // Chains the first price load, using the same shared nominals list.
                // productProgress fills both progress-bar parameters.
                new NominalLoadTask(context, nominalList, productCard, productLayout, nominalLoading, productLoading, emptyState, progressBar, progressBar, dottedProgress, nominals, nominalAdapter, currencyFormat).execute();
                productLayout.setVisibility(LinearLayout.GONE);
            } else {
                // Reached for an empty array as well as for a failed parse. The alert shows, and
                // the product, nominal and spinner views are all hidden.
                new AlertHelper(context).showMessage("WARNING!", "Produk tidak di temukan.");
                nominalLayout.setVisibility(LinearLayout.GONE);
                productLayout.setVisibility(LinearLayout.GONE);
                productSpinner.setVisibility(Spinner.GONE);
            }
        }
    }

    /**
     * Loads the price rows for the product id held in appData. It is started both by a successful
     * product load and by each spinner selection.
     */
    public class NominalLoadTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private RecyclerView nominalList;
        /**
         * Holds the view passed as nominalLoading; it is shown while the request runs.
         */
        private RelativeLayout loadingPanel;
        /**
         * Holds the view passed as productLoading (R.id.emptypanel). It is shown at the start of
         * the load and again after a failure.
         */
        private RelativeLayout emptyPanel;
        private DottedProgressBar dottedProgress;
        private NewsAdapter nominalAdapter;
        List<NewsItem> nominals;
        // Filled in the background; the list on screen takes its rows on the UI thread.
        private final List<NewsItem> loaded = new ArrayList<>();
        private String logTag = "CekNominal";
        private String response = "";
        private AppConfig appData;
        private NumberFormat currencyFormat;
        /**
         * Holds the view passed as emptyState (R.id.panel_info_task). It is made visible only in
         * the failure branch.
         */
        private LinearLayout layout;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing the shared list and notifying any current adapter right away keeps the
            // RecyclerView from holding bound rows for items that no longer exist.
            nominals.clear();
            if (nominalList.getAdapter() != null) nominalList.getAdapter().notifyDataSetChanged();
            emptyPanel.setVisibility(RelativeLayout.VISIBLE);
            loadingPanel.setVisibility(RelativeLayout.VISIBLE);
            dottedProgress.setVisibility(DottedProgressBar.VISIBLE);
            dottedProgress.startProgress();
            // priceLayout belongs to the activity. It stays hidden until a load succeeds.
            priceLayout.setVisibility(LinearLayout.GONE);
            layout.setVisibility(LinearLayout.GONE);
        }

        /**
         * The constructor maps its parameters to new roles: nominalLoading becomes loadingPanel,
         * productLoading becomes emptyPanel, and emptyState becomes layout. The productCard,
         * productLayout and progress-bar parameters are not stored.
         */
        public NominalLoadTask(Context context, RecyclerView nominalList, CardView productCard, LinearLayout productLayout, RelativeLayout nominalLoading, RelativeLayout productLoading, LinearLayout emptyState, ProgressBar progressBar, ProgressBar progressBar1, DottedProgressBar dottedProgress, List<NewsItem> nominals, NewsAdapter nominalAdapter, NumberFormat currencyFormat) {
            PrefsHelper.getInstance();
            this.nominals = new ArrayList<>();
            this.context = context;
            this.nominalList = nominalList;
            this.loadingPanel = nominalLoading;
            this.emptyPanel = productLoading;
            this.layout = emptyState;
            this.dottedProgress = dottedProgress;
            this.nominals = nominals;
            this.nominalAdapter = nominalAdapter;
            this.currencyFormat = currencyFormat;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            appData = AppConfig.getInstance(context = FormBeliVoucher.this);
            String urlString = PrefsHelper.getVpnUrl(context)
                    + context.getString(R.string.connection_url_produk)
                    + "?get=price";
            HashMap<String, String> params = new HashMap<>();
            params.put("username", PrefsHelper.getLoginUsername(context));
            params.put("idagen", PrefsHelper.getIdAgen(context));
            params.put("password", PrefsHelper.getLoginPassword(context));
            // getProductId() holds the product name stored by setProductId, either from the first
            // product or from the spinner selection. It is sent here as idProduk.
            params.put("idProduk", String.valueOf(appData.getProductId()));

            params.put("merchant", PrefsHelper.getMerchant(context));
            params.put("session_key", PrefsHelper.getSessionKey(context));
            params.put("lisensikey", PrefsHelper.getLisensiKey(context));

            // only the keys are logged, the values hold credentials
            Log.d(logTag, params.keySet()+"");

            try {
                HttpClient httpClient = new HttpClient();
                response = httpClient.post(urlString, params);
                // As with products, the reply must be a JSON array. Anything else throws before
                // response is set to "ok".
                JSONArray arr = new JSONArray(response);

                for (int i=0; i<arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);

                    // nominal_produk is read twice and goes into two constructor arguments. A
                    // missing key throws JSONException and stops the loop.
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

                response = "ok";

            }
            catch (JSONException e) {
                // A parse error leaves response unequal to "ok", and the failure branch then
                // empties any rows already copied.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            nominals.clear();
            // The parsed rows reach the shared list only here, on the UI thread, where the click
            // listener reads nominalItems.
            nominals.addAll(loaded);
            // Unlike the product load, an empty array still counts as success. It shows the price
            // layout with an empty list.
            if (response=="ok") {
                priceLayout.setVisibility(LinearLayout.VISIBLE);
                appData = AppConfig.getInstance(context = FormBeliVoucher.this);
                // Writes the activity's spanCount, which is then handed to the adapter.
                spanCount = 2;
                // A new adapter is built on the shared nominals list on every successful load, so
                // click positions match nominalItems.
                nominalAdapter = new NewsAdapter(context, appData, nominals, spanCount);
                nominalList.setAdapter(nominalAdapter);
                nominalList.setHasFixedSize(true);
                // A new vertical, non-reversed SpeedyLinearLayoutManager is attached on each load,
                // replacing any previous one.
                RecyclerView.LayoutManager layoutManagerOfrecyclerView = new SpeedyLinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
                nominalList.setLayoutManager(layoutManagerOfrecyclerView);
                nominalLayout.setVisibility(LinearLayout.VISIBLE);
                dottedProgress.setVisibility(DottedProgressBar.GONE);
                dottedProgress.stopProgress();
                loadingPanel.setVisibility(RelativeLayout.GONE);
                layout.setVisibility(LinearLayout.GONE);
            } else {
                // The failure branch shows emptyPanel and the info layout, stops the dots, hides
                // the price and nominal views, and drops any partial rows.
                emptyPanel.setVisibility(RelativeLayout.VISIBLE);
                nominals.clear();
                dottedProgress.stopProgress();
                loadingPanel.setVisibility(RelativeLayout.GONE);
                priceLayout.setVisibility(LinearLayout.GONE);
                nominalLayout.setVisibility(LinearLayout.GONE);
                layout.setVisibility(LinearLayout.VISIBLE);
            }
        }
    }
    /**
     * Opens the contacts app restricted to phone entries. The chosen row comes back through
     * onActivityResult with RESULT_OK.
     */
    private void pickContact() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        // Request code 1 is never checked later; onActivityResult tells results apart by result
        // code alone.
        startActivityForResult(intent, 1);
    }

    /**
     * Opens NomorFavorit. Its number is read in onActivityResult when the result code is 99 or
     * 100.
     */
    private void openFavoriteNumbers() {
        Intent i = new Intent(context, NomorFavorit.class);
        startActivityForResult(i,99);
    }

    private void togglePanel(View fab) {
        // panelExpanded takes whatever ViewUtils.toggleState returns for the requested opposite
        // state, and that value picks the branch below.
        panelExpanded = ViewUtils.toggleState(fab, !panelExpanded);
        if (panelExpanded) {
            ViewUtils.showPanel(panelTop);
            ViewUtils.showPanel(panelBottom);
            // The overlay is visible only while the panels are expanded. Tapping it toggles them
            // closed again.
            overlay.setVisibility(View.VISIBLE);
        } else {
            ViewUtils.hidePanel(panelTop);
            ViewUtils.hidePanel(panelBottom);
            overlay.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation returns to MainActivity with CLEAR_TOP, which finishes activities above an
        // existing MainActivity in the task, and passes issplash as true. The toolbar's own
        // navigation click, set in onCreate, only calls finish().
        startActivity(new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("issplash", true));
        return true;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 11 is the request code used by requestContactPermission. Only READ_CONTACTS is
        // requested, so only the first result is checked, and a denial does nothing.
        switch (requestCode) {
            case 11:
                //If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickContact();
                }
                return;
        }
    }
    /**
     * On API 23 and later the contact picker opens only once READ_CONTACTS is granted, either now
     * or later through onRequestPermissionsResult. Below API 23 the picker opens at once.
     */
    public void requestContactPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) !=
                    PackageManager.PERMISSION_GRANTED) {
                // When a rationale is due, the dialog's dismiss listener makes the request. Any
                // way of closing the dialog therefore leads to the permission prompt.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.READ_CONTACTS)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Contacts access needed");
                    builder.setMessage("please confirm Contacts access");
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            requestPermissions(
                                    new String[]
                                            {Manifest.permission.READ_CONTACTS}, 11);
                        }
                    });
                    builder.show();
                } else {
                    // The cast relies on context being set to this activity in onCreate.
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.READ_CONTACTS}, 11);
                }
            } else {
                // The permission is already granted, so the picker opens without a prompt.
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

        // RESULT_OK is handled as a contact pick, whose data URI names the chosen phone row.
        // Result codes 99 and 100 carry a finished number in the NOMOR extra.
        if(resultCode == RESULT_OK){
            Uri uri = data.getData();
            Uri contactUri = data.getData();
            // query for the phone number
            Cursor cursorNomor = getContentResolver().query(uri, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            // query for name
            Cursor nameCursor = getContentResolver().query(contactUri, null, null, null, null);
            cursorNomor.moveToFirst();
            nameCursor.moveToFirst();
            // retrieve the data from the cursor
            String NomorHP = cursorNomor.getString(cursorNomor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String name = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

            // strip separators and turn a 62 or bare 8 prefix into a leading 0
            String withoutPlus = NomorHP.replace("+", "");
            String withoutSpaces = withoutPlus.replace(" ", "");
            String stripped = withoutSpaces.replace("-", "");
            String withLocalPrefix;
            String normalized;

            // Example: "+62 812-3456" is stripped to "628123456", and this step turns it into
            // "08123456".
            if (stripped.startsWith("62")) {
                withLocalPrefix = "0" + stripped.substring(2);
            } else {
                withLocalPrefix = stripped;
            }

            // Example: "812 3456" is stripped to "8123456" and becomes "08123456". A number
            // already cut from 62 starts with 0, so it never gets a second 0.
            if (withLocalPrefix.startsWith("8")) {
                normalized = "0" + withLocalPrefix;
            } else {
                normalized = withLocalPrefix;
            }

            // The field is set, cleared and then refilled by append, so it ends holding normalized. The
            // contact's display name is shown in the alert in between.
            phoneInput.setText(normalized);
            phoneInput.setText("");
            new AlertHelper(context).showMessage(name);
            //associate text view with received data
            if (!TextUtils.isEmpty(normalized)) {
                phoneInput.append(normalized);
            }
        } else if (resultCode == 99 || resultCode == 100){
            String NOMOR = data.getStringExtra("NOMOR");
            phoneInput.setText(NOMOR);
        }
    }

    /**
     * Binds the views, wires the panel, contact, favorite, spinner and row-click listeners, and
     * then starts the product load. The order matters: the listeners and the appData values must
     * be in place before ProductLoadTask runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_beli_voucher);
        // The tasks' constructors, the dialogs and the Activity cast in requestContactPermission
        // all use this field.
        context = this;
        appData = AppConfig.getInstance(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_form_beli_voucher);
        toolbar.setNavigationIcon(R.drawable.ic_app_bar_back_white);
        productSpinner = (Spinner) findViewById(R.id.tipe_produk);
        productCard = (CardView) findViewById(R.id.fcard_nominal);
        productLayout = (LinearLayout) findViewById(R.id.fcard_product);
        nominalLoading = (RelativeLayout) findViewById(R.id.loadingpanel_nominal);
        nominalList = (RecyclerView) findViewById(R.id.rv_nominal);
        productLoading = (RelativeLayout) findViewById(R.id.emptypanel);
        emptyState = (LinearLayout) findViewById(R.id.panel_info_task);
        productProgress = (ProgressBar) findViewById(R.id.ProgressBar02);
        dottedProgress = (DottedProgressBar) findViewById(R.id.ProgressBar03);
        messageText = (MyTextView) findViewById(R.id.tv_watoken);
        nominalCard = (CardView) findViewById(R.id.fcard_fill_nominal);
        nominalLayout = (LinearLayout) findViewById(R.id.ContentLayout);
        priceLayout = (LinearLayout) findViewById(R.id.layout_price);
        phoneInput = (MaterialEditText) findViewById(R.id.nomorHpInput);
        // appData's destination number is written only from this delayed callback and once
        // directly at the end of onCreate.
        phoneInput.addTextChangedListener(new DelayedTextWatcher(1200)
        {
            @Override
            public void onDelayedTextChanged(Editable s)
            {
                appData.setDestinationNumber(s.toString());
            }
        });

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view != null) {
            imm.showSoftInput(view, 0);
        }
        overlay = findViewById(R.id.overlay);
        FloatingActionButton addFab = findViewById(R.id.btnAddProfile);
        FloatingActionButton barcodeFab = findViewById(R.id.btnBarcode);
        ImageView fab = findViewById(R.id.fabProfile);
        panelTop = findViewById(R.id.panelTop);
        panelBottom = findViewById(R.id.panelBottom);
        // Both panels start collapsed and the overlay hidden, which matches panelExpanded starting
        // false.
        ViewUtils.collapsePanel(panelTop);
        ViewUtils.collapsePanel(panelBottom);
        overlay.setVisibility(View.GONE);

        // The profile button toggles the panels with itself as the view, then closes the keyboard
        // of the focused view, if any.
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                togglePanel(v);
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                //Find the currently focused view, so we can grab the correct window token from it.
                View view = getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
        // The overlay toggles through the same fab, so it always collapses panels that are open.
        overlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                togglePanel(fab);
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                //Find the currently focused view, so we can grab the correct window token from it.
                View view = getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        // Starts the contact flow, whose result arrives later in onActivityResult, and then
        // toggles the panels.
        addFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestContactPermission();
                togglePanel(fab);
            }
        });

        // Opens favorite numbers, then toggles the panels. The chosen number comes back with
        // result code 99 or 100.
        barcodeFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openFavoriteNumbers();
                togglePanel(fab);
            }
        });
        // A NOMOR extra prefills the field before the product load at the end of onCreate, which
        // sends that number.
        final Bundle intent = getIntent().getExtras();
        if (intent != null) {
            String NOMOR = intent.getString("NOMOR");
            phoneInput.setText(NOMOR);
        }
        // Indonesian-locale currency format, passed to each nominal load that a spinner selection
        // starts.
        final NumberFormat currencyInstance = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        productSpinner.setOnItemSelectedListener(
                new android.widget.AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                        // Spinner positions index productItems, the list the IconTextAdapter was
                        // built on. The chosen id is stored before the load that reads it.
                        ProductItem item = productItems.get(position);
                        appData.setProductName(item.getName());
                        appData.setProductId(item.getId());
                        // Each selection refills the shared nominalItems for the chosen product.
                        // productProgress fills both progress-bar parameters.
                        new NominalLoadTask(context, nominalList, productCard, productLayout, nominalLoading, productLoading, emptyState, productProgress, productProgress, dottedProgress, nominalItems, nominalAdapter, currencyInstance).execute();
                    }

                    @Override
                    public void onNothingSelected(android.widget.AdapterView<?> parent) {
                    }
                }
        );
        nominalList.addOnItemTouchListener(new RecyclerItemClickListener(FormBeliVoucher.this, nominalList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A price row cannot be chosen until the phone field holds some text.
                if (phoneInput.getText().toString().isEmpty()) {
                    new AlertHelper(context).showMessage("Isi nomor HP Pelanggan");
                } else {
                    // The three values go into appData before Checkout is started. The position
                    // indexes the same list the current adapter shows.
                    NewsItem item = nominalItems.get(position);
                    appData.setPriceId(item.getId());
                    appData.setNominal(item.getLink());
                    appData.setPrice(item.getDate());

                    // Only a row whose description is exactly this green HTML "Produk normal"
                    // string continues to Checkout. Any other text shows the disruption alert
                    // instead.
                    if (item.getDescription().equals("<font color=#009900>Produk normal</font>")) {
                        startActivity(new Intent(context, Checkout.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                .putExtra("checkout", true));
                    } else {
                        new AlertHelper(context).showMessage("Maaf produk ini sedang gangguan!");
                    }
                }

            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        // These values must be in appData before ProductLoadTask starts, because its background
        // thread reads getProductTypeId() as idJenisProduk.
        appData.setProductTypeId("9");
        appData.setConfirmFlag("no");
        // Stays hidden until ProductLoadTask succeeds and makes it visible.
        productSpinner.setVisibility(Spinner.GONE);
        // Starts the product load. A successful load chains into the first nominal load for the
        // first product.
        // The product request sends the number the field holds now, not one an earlier screen left.
        appData.setDestinationNumber(phoneInput.getText().toString());
        new ProductLoadTask(context, productSpinner, nominalList, productCard, productLayout, nominalLoading, productLoading, emptyState, productProgress, nominalProgress, dottedProgress, productItems, nominalItems, nominalAdapter, nominalCard, messageText).execute();
    }
}
