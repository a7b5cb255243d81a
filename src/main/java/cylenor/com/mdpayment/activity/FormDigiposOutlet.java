/*
 * Lets the user enter a destination number, choose a product from a spinner and choose a price
 * that opens Checkout. onCreate stores a product type on the shared AppConfig singleton and starts
 * ProductLoadTask, which posts that type and the current number to the API. On success it fills
 * the spinner, makes the first product the default and chains a PriceLoadTask that lists prices in
 * the RecyclerView; every later spinner pick starts another PriceLoadTask. The number can be typed
 * or filled from contacts, a favorites screen, the scanner or a "NOMOR" extra. A price tap writes
 * its values to AppConfig before Checkout starts.
 */
package cylenor.com.mdpayment.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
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
import app.util.AppConfig;
import app.util.PrefsHelper;
import app.util.ViewUtils;
import app.listener.DelayedTextWatcher;
import app.listener.RecyclerItemClickListener;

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
 * Holds the views, the two shared item lists and the AppConfig reference that both inner tasks
 * read and write.
 */
public class FormDigiposOutlet extends AppCompatActivity {
    /**
     * The panel and its three option rows are always shown or hidden together by toggleOptions.
     */
    private View optionsPanel, contactOption, favoriteOption, scanOption;

    private RecyclerView recyclerView;
    /**
     * Shared with PriceLoadTask, which clears and refills this same list instance, so the price
     * tap handler's get(position) matches what the adapter shows.
     */
    private List<NewsItem> priceItems;
    /**
     * ProductLoadTask copies its parsed rows into this instance and the spinner adapter is built
     * over it, so a spinner position indexes the same product here.
     */
    final List<ProductItem> productItems;
    /**
     * Starts at 4 but PriceLoadTask sets it to 2 before building its adapter, so the grid value
     * used on screen is 2.
     */
    private int spanCount;
    private LinearLayout detailLayout,nominalLayout;
    private Spinner spinner;
    private LinearLayout progressLayout,emptyLayout;
    private RelativeLayout loadingRelativeLayout,errorLayout;
    private ProgressBar progressBar,secondaryProgressBar;

    private CardView productCard;
    private CardView nominalCard;
    private NewsAdapter nominalAdapter;
    private String pageTitle;
    private Context context;
    /**
     * AppConfig singleton shared with the tasks and the Checkout screen; it carries product type,
     * product id and name, destination number and the chosen price.
     */
    private AppConfig transactionManager;

    private NumberFormat currencyFormat;
    private MyTextView infoText;
    private MaterialEditText phoneInput;

    private DottedProgressBar dottedProgressBar;

    /**
     * The lists are created here so they exist before onCreate runs and before either task
     * receives them.
     */
    public FormDigiposOutlet() {
        priceItems = new ArrayList<>();  // inisialisasi di sini
        productItems = new ArrayList<>();  // inisialisasi di sini
        spanCount = 4;                   // inisialisasi di sini
    }
    /**
     * Narrowing the type to phone entries makes the picker return a phone-row URI, which is why
     * onActivityResult can query the NUMBER column on it; request code 1.
     */
    private void openContactPicker() {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(contactPickerIntent, 1);
    }

    /**
     * Request code 99; onActivityResult reads the "NOMOR" extra when the result code is 99 or 100.
     */
    private void openFavoritePicker() {
        Intent favoriteIntent = new Intent(context, NomorFavorit.class);
        startActivityForResult(favoriteIntent, 99);
    }

    /**
     * Request code 101; a result code of 101 makes onActivityResult take the last entry of the
     * "result_list" kept in ResultStore.
     */
    private void openScanner() {
        Intent scanIntent = new Intent(context, ScanActivity.class);
        startActivityForResult(scanIntent, 101);
    }

    /**
     * Starts false to match the panel being set GONE in onCreate.
     */
    private boolean optionsVisible = false;

    /**
     * Passes the wanted state (the inverse of the current one) to ViewUtils.toggle and keeps what
     * it returns, then shows or hides the three options and the panel to match. Each option button
     * also calls this after starting its picker, so choosing one closes the panel.
     */
    private void toggleOptions(View mainFab) {
        optionsVisible = ViewUtils.toggle(mainFab, !optionsVisible);

        if (optionsVisible) {
            ViewUtils.show(contactOption);
            ViewUtils.show(favoriteOption);
            ViewUtils.show(scanOption);
            optionsPanel.setVisibility(View.VISIBLE);
        } else {
            ViewUtils.hide(contactOption);
            ViewUtils.hide(favoriteOption);
            ViewUtils.hide(scanOption);

            optionsPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Starts MainActivity with CLEAR_TOP, so an existing MainActivity below in the task comes to
     * the top, and passes "issplash" true; returning true marks the up navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        Intent i = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("issplash", true);
        startActivity(i);
        return true;
    }

    /**
     * From API 23 the permission is runtime-granted: if granted the picker opens at once,
     * otherwise the system prompt is requested with code 11, after an explanation dialog when a
     * rationale is due. Below API 23 the picker opens directly. onRequestPermissionsResult opens
     * the picker once code 11 is granted.
     */
    public void requestContactPermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheckss = ContextCompat.checkSelfPermission(context,
                    android.Manifest.permission.READ_CONTACTS);
            if (permissionCheckss != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, android.Manifest.permission.READ_CONTACTS)) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    dialog.setTitle("Contacts access needed");
                    dialog.setMessage("please confirm Contacts access");
                    // The request fires on dismiss, so closing the dialog in any way, including
                    // back or an outside tap, leads to the system prompt.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.M)
                        public void onDismiss(DialogInterface dialog) {
                            requestPermissions(new String[]
                                            {android.Manifest.permission.READ_CONTACTS}
                                    , 11);
                        }
                    });
                    dialog.show();
                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.READ_CONTACTS}, 11);
                }
            }else {
                openContactPicker();
            }
        }else {
            openContactPicker();
        }
    }
    /**
     * The branch is chosen by resultCode alone: RESULT_OK reads a contact through the returned
     * URI, 99 or 100 reads the "NOMOR" extra, and 101 reads the newest stored scan result.
     */
    @SuppressLint("Range")
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            data.getData();
            Uri contactData = data.getData();

            ContentResolver cr = getContentResolver();
            // Two queries on the same URI: one projected to the phone NUMBER, one with all columns
            // so DISPLAY_NAME can be read; both read only the first row.
            Cursor cur1 = cr.query(contactData, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            Cursor cur2 = cr.query(contactData, null, null, null, null);

            cur1.moveToFirst();
            cur2.moveToFirst();

            String phone = cur1.getString(cur1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String name = cur2.getString(cur2.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            // Removing "+" first is what lets a "+62" number match the startsWith("62") test
            // below.
            String number = phone.replace("+","");

            // Normalize the number to the local 0-prefixed form
            number = number.replace(" ","");
            number = number.replace("-","");
            // For example, "+62 812-345-678" loses its "+", spaces and dashes to become "62812345678",
            // and the leading 62 is then swapped for 0, giving "0812345678". A bare "812345678"
            // gets its leading 0 in the next step instead.
            if (number.startsWith("62")) {
                number = number.substring(2);
                number = "0" + number;
            }
            if (number.startsWith("8")) {
                number = "0" + number;
            }
            // The field is set and then cleared, the contact name is shown in an alert, and the
            // normalized number is appended only if it is not empty.
            phoneInput.setText(number);
            phoneInput.setText("");
            new AlertHelper(context).show(name);
            if (!TextUtils.isEmpty(number)) {
                phoneInput.append(number);
            }
        } else if(resultCode == 99 || resultCode == 100)
        {
            // The favorites screen returns the chosen number in the "NOMOR" extra.
            String nomor = data.getStringExtra("NOMOR");
            phoneInput.setText(nomor);
        } else if(resultCode == 101)
        {
            // The scanner leaves its results in the "result_list" of ResultStore; the last entry
            // is taken as the scanned value.
            ResultStore rs = ResultStore.getInstance(context);
            ArrayList<String> list = rs.getList("result_list");
            String nomor = list.get(list.size()-1);
            phoneInput.setText(nomor);
        }
    }
    /**
     * Order matters here: the product type goes to AppConfig first, listeners are attached next,
     * and ProductLoadTask starts only at the end with the number then held by the field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.digipost_outlet_form);
        context = this;

        transactionManager = AppConfig.getInstance(this);
        // ProductLoadTask sends this value as "idJenisProduk", so it must be stored before that
        // task starts.
        transactionManager.setProductTypeId("508");

        pageTitle = "Digipost Outlet";

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(pageTitle);
        toolbar.setNavigationIcon(R.drawable.ic_close);

        spinner = findViewById(R.id.ym_select_supplier);
        productCard = findViewById(R.id.card_product);
        progressLayout = findViewById(R.id.layout_progress);
        loadingRelativeLayout = findViewById(R.id.layout_loading);
        recyclerView = findViewById(R.id.rv_product);
        errorLayout = findViewById(R.id.rl_error_layout);
        emptyLayout = findViewById(R.id.layout_empty);
        progressBar = findViewById(R.id.progressBar);
        dottedProgressBar = findViewById(R.id.dotted_progress);
        infoText = findViewById(R.id.keterangan);
        nominalCard = findViewById(R.id.nominal_card);
        detailLayout = findViewById(R.id.layout_detail_produk);
        nominalLayout = findViewById(R.id.nominal_layout);
        phoneInput = findViewById(R.id.phone_menu_mobile_pulsa_new);


        // After 1.2 s without typing, the number is stored through setDestinationNumber. ProductLoadTask
        // reads it back with getDestinationNumber and sends it as "nomorTujuan".
        phoneInput.addTextChangedListener(new DelayedTextWatcher(1200L) {
            @Override
            public void onDelayedTextChanged(Editable s) {
                transactionManager.setDestinationNumber(s.toString());
            }
        });
        // If a view already holds focus, the soft keyboard is opened for it.
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentFocus = ((Activity) context).getCurrentFocus();
        if (currentFocus != null) {
            inputMethodManager.showSoftInput(currentFocus, 0);
        }

        optionsPanel = findViewById(R.id.options_content);
        FloatingActionButton fabMainPulsa = findViewById(R.id.fab_main_pulsa);
        FloatingActionButton fabFavoritePulsa = findViewById(R.id.ic_favorite_pulsa);
        FloatingActionButton fabScanPulsa = findViewById(R.id.ic_scan_pulsa);
        ImageView icAdditional = findViewById(R.id.ic_additional_options_pulsa);

        contactOption = findViewById(R.id.ic_contact_pulsa);
        favoriteOption = findViewById(R.id.layout_favorite_pulsa);
        ViewUtils.prepare(contactOption);
        ViewUtils.prepare(favoriteOption);

        scanOption = findViewById(R.id.layout_scan_pulsa);
        ViewUtils.prepare(scanOption);

        // Hidden at start so the view matches optionsVisible being false; toggleOptions is the
        // only place that changes both.
        optionsPanel.setVisibility(View.GONE);

        // Toggle options visibility and hide keyboard on icAdditional click
        icAdditional.setOnClickListener(view -> {
            toggleOptions(icAdditional);

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            View currentFocuss = this.getCurrentFocus();
            if (currentFocuss != null) {
                imm.hideSoftInputFromWindow(currentFocuss.getWindowToken(), 0);
            }
        });

        // Toggle options and hide keyboard when optionsPanel is clicked
        optionsPanel.setOnClickListener(view -> {
            toggleOptions(icAdditional);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            View currentFocuss = this.getCurrentFocus();
            if (currentFocuss != null) {
                imm.hideSoftInputFromWindow(currentFocuss.getWindowToken(), 0);
            }
        });

        // Starts the permission check or contact picker, then closes the options panel.
        fabMainPulsa.setOnClickListener(view -> {
            requestContactPermission();
            toggleOptions(icAdditional);
        });

        fabFavoritePulsa.setOnClickListener(view -> {
            openFavoritePicker();
            toggleOptions(icAdditional);
        });

        fabScanPulsa.setOnClickListener(view -> {
            openScanner();
            toggleOptions(icAdditional);
        });


        // A number passed by the calling screen prefills the field; the direct store before
        // ProductLoadTask below makes the first product request use it without waiting for the
        // typing delay.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String nomor = extras.getString("NOMOR");
            phoneInput.setText(nomor);
        }

        // Indonesian locale currency formatter, handed to each PriceLoadTask started from the
        // spinner.
        NumberFormat currencyInstance = NumberFormat.getCurrencyInstance(new Locale("in","ID"));

        // The toolbar icon only finishes this screen, unlike onSupportNavigateUp, which starts
        // MainActivity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });



        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes productItems because the spinner adapter is built over that
                // same list.
                final ProductItem clickedItem = productItems.get(position);
                String kategori2 = clickedItem.getName();
                // The selected entry's name and id are stored on the shared AppConfig before
                // PriceLoadTask starts, because that task sends getProductId() as "idProduk".
                // Starting the task first would request prices for the previous selection.
                transactionManager.setProductName(kategori2);
                int namadepo = clickedItem.getId();
                transactionManager.setProductId(namadepo);
                new PriceLoadTask(context,recyclerView,productCard,progressLayout,loadingRelativeLayout,errorLayout,emptyLayout,progressBar,progressBar,dottedProgressBar,priceItems,nominalAdapter,currencyInstance).execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A price tap needs non-empty text in the field itself; the AppConfig number is not
        // checked here. The item's id, link and date values are stored as price id, nominal and
        // price before any navigation.
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, recyclerView,  new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        if (!phoneInput.getText().toString().isEmpty()) {
                            final NewsItem clickedItem = priceItems.get(position);
                            transactionManager.setPriceId(clickedItem.getId());
                            transactionManager.setNominal(clickedItem.getLink());
                            transactionManager.setPrice(clickedItem.getDate());
                            // Only a description exactly equal to this markup string opens
                            // Checkout; any other text, even with another colour or spacing, shows
                            // the out-of-service alert.
                            if (clickedItem.getDescription().equals("<font color=#009900>Produk normal</font>")) {
                                // Checkout starts with CLEAR_TOP and a "checkout" extra of true,
                                // after the price values are already on AppConfig.
                                Intent i = new Intent(context, Checkout.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("checkout", true);
                                startActivity(i);
                            } else {
                                new AlertHelper(context).show("Maaf produk ini sedang gangguan!");
                            }
                        } else {
                            new AlertHelper(context).show("Isi nomor ID Pelanggan");
                        }
                    }
                    @Override public void onItemLongClick(View view, int position) {
                    }
                })
        );

        // The confirmation flag on the shared AppConfig is reset to "no" each time this screen is
        // created.
        transactionManager.setConfirmFlag("no");
        spinner.setVisibility(View.GONE);
        // The spinner stays hidden until ProductLoadTask has products. The task runs after every
        // listener above is attached.
        // The product request sends the number the field holds now, not one an earlier screen left.
        transactionManager.setDestinationNumber(phoneInput.getText().toString());
        new ProductLoadTask(context,spinner,recyclerView,productCard,progressLayout,loadingRelativeLayout,errorLayout,emptyLayout,progressBar,secondaryProgressBar,dottedProgressBar,productItems,priceItems,nominalAdapter,nominalCard,infoText).execute();
    }


    /**
     * Only request code 11 is handled, and the picker opens only when the first result is granted;
     * a denial or an empty result array does nothing.
     */
    @SuppressLint("MissingSuperCall")
    @Override
public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
        case 11: {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openContactPicker();
            }
            return;
        }
    }
}

    /**
     * Posts login fields, the destination number and the product type to the "?get=produk"
     * endpoint, parses a JSON array into ProductItem rows in the background, then on the UI thread
     * copies them into the activity list. On success it fills the spinner, makes the first product
     * the current one and chains a PriceLoadTask; otherwise it shows a warning and hides the
     * product views.
     */
    public class ProductLoadTask extends AsyncTask<Void,Void,Void> {

        List<ProductItem> productItems;
        // Filled in the background; the list on screen takes its rows on the UI thread.
        private final List<ProductItem> loaded = new ArrayList<>();
        List<NewsItem> priceItems;
        private String tag = "CekProduk";
        private Context context;
        private Spinner spinner;
        private RecyclerView recyclerView;
        private CardView cardView;
        private LinearLayout loadingLayout;
        private RelativeLayout progressRelativeLayout;
        private RelativeLayout emptyRelativeLayout;
        private DottedProgressBar dottedProgressBar;
        private LinearLayout contentLayout;
        private ProgressBar progressBar;
        private NewsAdapter adapter;
        private String response = "";
        private AppConfig paymentManager;

        /**
         * The lists passed in are the activity's own, so filling them here changes what the
         * activity's listeners index. With the activity's call, loadingLayout receives
         * progressLayout, progressRelativeLayout receives loadingRelativeLayout,
         * emptyRelativeLayout receives errorLayout and contentLayout receives emptyLayout.
         */
        public ProductLoadTask(Context context, Spinner spinner, RecyclerView recyclerView, CardView cardView, LinearLayout loadingLayout, RelativeLayout progressRelativeLayout, RelativeLayout emptyRelativeLayout, LinearLayout contentLayout, ProgressBar progressBar, ProgressBar secondaryProgressBar, DottedProgressBar dottedProgressBar, List<ProductItem> productItems, List<NewsItem> priceItems, NewsAdapter adapter, CardView detailCard, MyTextView infoText) {
            PrefsHelper.getInstance();
            this.priceItems = new ArrayList<>();
            this.productItems = new ArrayList<>();
            this.context = context;
            this.spinner = spinner;
            this.recyclerView = recyclerView;
            this.cardView = cardView;
            this.loadingLayout = loadingLayout;
            this.progressRelativeLayout = progressRelativeLayout;
            this.emptyRelativeLayout = emptyRelativeLayout;
            this.contentLayout = contentLayout;
            this.progressBar = progressBar;
            this.dottedProgressBar = dottedProgressBar;
            this.priceItems = priceItems;
            this.adapter = adapter;
            this.productItems = productItems;
        }
        @Override
        protected Void doInBackground(Void... voids) {
            // The outer activity is used as context, and AppConfig is read here so the number and
            // type sent are those stored when the task runs.
            context = FormDigiposOutlet.this;
            paymentManager = AppConfig.getInstance(context);
            // The URL is the stored VPN base plus the api_endpoint string resource plus the
            // product query.
            String url = PrefsHelper.getVpnUrl(context) + context.getString(R.string.api_endpoint) + "?get=produk";

            HashMap<String,String> params = new HashMap<String, String>();

            params.put("username", PrefsHelper.getLoginUsername(context));
            params.put("idagen", PrefsHelper.getIdAgen(context));
            params.put("password", PrefsHelper.getLoginPassword(context));
            params.put("nomorTujuan", paymentManager.getDestinationNumber());
            params.put("idJenisProduk", paymentManager.getProductTypeId());
            params.put("merchant", PrefsHelper.getMerchant(context));
            params.put("session_key",PrefsHelper.getSessionKey(context));
            params.put("lisensikey",PrefsHelper.getLisensiKey(context));

            // Log the request without credentials
            HashMap<String,String> logParams = new HashMap<String, String>(params);
            logParams.remove("password");
            logParams.remove("session_key");
            logParams.remove("lisensikey");
            Log.d(tag,""+logParams);

            try {
                // A reply that is not a JSON array throws JSONException here, so response keeps
                // the raw reply text and never becomes "ok".
                response = new HttpClient().post(url,params);
                JSONArray array = new JSONArray(response);

                // If a row fails to parse, response stays the raw reply, so onPostExecute takes
                // the warning branch.

                for (int i = 0; i < array.length(); i++) {
                    JSONObject row = array.getJSONObject(i);
                    // Names are uppercased and hyphens become spaces, so "abc-def" is shown as
                    // "ABC DEF".
                    String alias = row.getString("nama_produk").toUpperCase();
                    alias = alias.replace("-", " ");

                    loaded.add(new ProductItem(row.getInt("id"),alias, row.getString("icon_produk")));
                }
                // Set only after every row parsed, so a failing row anywhere leaves the task in
                // the failure state.
                response = "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            productItems.clear();
            productItems.addAll(loaded);
            // Success needs both the "ok" marker and at least one product; an empty array parses
            // cleanly but still takes the warning branch.
            if (response == "ok" && !productItems.isEmpty()) {
                context = FormDigiposOutlet.this;
                paymentManager = AppConfig.getInstance(context);
                // The first product becomes the current selection on AppConfig, so the
                // PriceLoadTask chained below sends its id without waiting for a spinner event.
                ProductItem clickedItem = productItems.get(0);
                String devkey = clickedItem.getName();
                paymentManager.setProductName(devkey);
                int padlen = clickedItem.getId();
                paymentManager.setProductId(padlen);

                // Built over productItems, the same list the spinner listener indexes by position.
                IconTextAdapter adapter = new IconTextAdapter(context, productItems);
                spinner.setAdapter(adapter);
                spinner.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                // Arguments are passed in the same slot order as received, so the price task gets
                // the same activity views as one started from the spinner.
                new PriceLoadTask(context,recyclerView,cardView,loadingLayout,progressRelativeLayout,emptyRelativeLayout,contentLayout,progressBar,progressBar,dottedProgressBar,priceItems,this.adapter,currencyFormat).execute();
            } else {
                // On failure the alert is shown and the detail layout, loading layout and spinner
                // are all hidden.
                AlertHelper alertHelper = new AlertHelper(context);
                alertHelper.alert("WARNING!","Produk tidak di temukan.");
                detailLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                spinner.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            productItems.clear();
            loadingLayout.setVisibility(View.VISIBLE);
            cardView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Posts login fields and the current product id to the "?get=price" endpoint and turns each
     * JSON row into a NewsItem. On success the RecyclerView gets a fresh adapter over the shared
     * price list and the nominal and detail layouts appear; on failure they are hidden and the
     * error and empty layouts shown. Started by ProductLoadTask and by each spinner selection.
     */
    public class PriceLoadTask extends AsyncTask<Void,Void,Void> {
        List<NewsItem> priceItems;
        // Filled in the background; the list on screen takes its rows on the UI thread.
        private final List<NewsItem> loaded = new ArrayList<>();
        private String tag = "CekNominal";
        private Context context;
        private RecyclerView recyclerView;
        private RelativeLayout loadingRelativeLayout;
        private RelativeLayout errorRelativeLayout;
        private LinearLayout emptyLayout;
        private DottedProgressBar dottedProgressBar;
        private NewsAdapter adapter;
        private String response = "";
        private AppConfig paymentManager;
        private NumberFormat currencyFormat;

        /**
         * Tracing both call sites, loadingRelativeLayout, errorRelativeLayout and emptyLayout end
         * up as the activity's loadingRelativeLayout, errorLayout and emptyLayout.
         */
        public PriceLoadTask(Context context, RecyclerView recyclerView, CardView cardView, LinearLayout loadingLayout, RelativeLayout loadingRelativeLayout, RelativeLayout errorRelativeLayout, LinearLayout emptyLayout, ProgressBar progressBar, ProgressBar secondaryProgressBar, DottedProgressBar dottedProgressBar, List<NewsItem> priceItems, NewsAdapter adapter, NumberFormat currencyFormat) {
            PrefsHelper.getInstance();
            this.priceItems = new ArrayList<>();
            this.context = context;
            this.recyclerView = recyclerView;
            this.loadingRelativeLayout = loadingRelativeLayout;
            this.errorRelativeLayout = errorRelativeLayout;
            this.emptyLayout = emptyLayout;
            this.dottedProgressBar = dottedProgressBar;
            this.priceItems = priceItems;
            this.adapter = adapter;
            this.currencyFormat = this.currencyFormat;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            context = FormDigiposOutlet.this;
            paymentManager = AppConfig.getInstance(context);
            // Same base URL as the product request, with the price query.
            String url = PrefsHelper.getVpnUrl(context) + context.getString(R.string.api_endpoint) + "?get=price";

            HashMap<String,String> params = new HashMap<String, String>();
            params.put("username", PrefsHelper.getLoginUsername(context));
            params.put("idagen", PrefsHelper.getIdAgen(context));
            params.put("password", PrefsHelper.getLoginPassword(context));
            // Read from AppConfig when the task runs; callers store the product id just before
            // starting the task.
            params.put("idProduk", String.valueOf(paymentManager.getProductId()));
            params.put("merchant", PrefsHelper.getMerchant(context));
            params.put("session_key",PrefsHelper.getSessionKey(context));
            params.put("lisensikey",PrefsHelper.getLisensiKey(context));

            // Log the request without credentials
            HashMap<String,String> logParams = new HashMap<String, String>(params);
            logParams.remove("password");
            logParams.remove("session_key");
            logParams.remove("lisensikey");
            Log.d(tag,""+logParams);
            try {
                response = new HttpClient().post(url,params);
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject row = array.getJSONObject(i);
                    // Each row must carry every field read here; a missing key throws
                    // JSONException and keeps the task out of the "ok" state.
                    loaded.add(new NewsItem(row.getString("id"), row.getString("nominal_produk"),row.getString("keterangan_produk"),
                            row.getString("harga_produk"), row.getString("nominal_produk"),row.getString("icon_produk")));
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
            // Replaces the shared list's contents on the UI thread, so the tap handler's
            // get(position) sees the same rows as the new adapter.
            priceItems.clear();
            priceItems.addAll(loaded);
            if (response == "ok") {
                nominalLayout.setVisibility(View.VISIBLE);
                context = FormDigiposOutlet.this;
                paymentManager = AppConfig.getInstance(context);
                // The outer spanCount is changed here and then passed to the adapter, so later
                // runs also use 2.
                spanCount = 2;
                // Each run makes a new adapter over the same list and replaces the one the
                // RecyclerView held.
                adapter = new NewsAdapter(context,paymentManager,priceItems,spanCount);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                // A vertical, non-reversed layout manager is set on every run.
                recyclerView.setLayoutManager(new SpeedyLinearLayoutManager(getApplicationContext(), SpeedyLinearLayoutManager.VERTICAL, false));
                detailLayout.setVisibility(View.VISIBLE);
                dottedProgressBar.setVisibility(View.GONE);
                dottedProgressBar.stopProgress();
                loadingRelativeLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                errorRelativeLayout.setVisibility(View.VISIBLE);
                priceItems.clear();
                dottedProgressBar.stopProgress();
                loadingRelativeLayout.setVisibility(View.GONE);
                nominalLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Clears the shared list and notifies any existing adapter, so old prices vanish before
         * the request. The loading layout and progress animation appear while the nominal and
         * empty layouts are hidden.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            priceItems.clear();
            if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
            errorRelativeLayout.setVisibility(View.VISIBLE);
            loadingRelativeLayout.setVisibility(View.VISIBLE);
            dottedProgressBar.setVisibility(View.VISIBLE);
            dottedProgressBar.startProgress();
            nominalLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        }
    }
}
