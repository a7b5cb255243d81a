/*
 * Runs a purchase form where the user enters a destination phone number, picks a product and a
 * price row, and then opens the checkout screen with that choice. On creation it fills the number
 * from the launching intent, stores fixed request values in the shared AppConfig session, and
 * starts ProductLoadTask. That task posts to the server, fills the product spinner and starts
 * NominalLoadTask for the first product; choosing another product in the spinner starts
 * NominalLoadTask again. The number can also come from a contact picker, a favourites screen or a
 * scanner, and all three return through onActivityResult into the same input field. The session is
 * the shared state: the tasks read the number and product id from it, and the item click writes
 * the chosen price row into it before Checkout starts.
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

import app.model.IconTextAdapter;
import app.model.NewsAdapter;
import app.model.NewsItem;
import app.model.ProductItem;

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

import app.ui.AlertHelper;
import storage.ResultStore;
import app.network.HttpClient;
import androidx.core.app.ActivityCompat;
import app.listener.DelayedTextWatcher;
import app.listener.RecyclerItemClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views and lists that both inner tasks update. Because the tasks are inner classes,
 * they also reach resultLayout, nominalLayout, nominalColumns and currencyFormat directly instead
 * of through their constructors.
 */
public class FormBeliOvo extends AppCompatActivity {

    private Context context;
    private View panel, optionPanelTop, optionPanelMiddle, optionPanelBottom;

    /**
     * Shared price rows. NominalLoadTask refills this same list object, the adapter it builds
     * wraps it, and the item click indexes it by position, so it must stay one instance.
     */
    private List<NewsItem> nominals = new ArrayList<>();
    /**
     * Product rows shown in the spinner. The spinner listener indexes this list by the selected
     * position, so it must keep the order of the adapter built from it.
     */
    final List<ProductItem> products = new ArrayList<>();
    NewsAdapter nominalAdapter;

    private AppConfig session;

    private Spinner productSpinner;
    private RecyclerView productRecycler;

    private RelativeLayout productLoading, nominalLoading;
    private LinearLayout productLayout, nominalLayout, resultLayout, emptyLayout;
    private CardView productCard, nominalCard;
    private MaterialEditText phoneInput;

    private ProgressBar progressBar, secondProgressBar;

    private DottedProgressBar dottedProgress;
    private MyTextView infoText;
    private NumberFormat currencyFormat;

    /**
     * Request code 1 is not checked on return, because onActivityResult branches only on the
     * result code.
     */
    private void openContactPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, 1);
    }

    /**
     * The favourites screen has to answer with result code 99 or 100 and a NOMOR extra, since
     * those are what onActivityResult reads.
     */
    private void openNumberFavorite() {
        Intent intent = new Intent(context, NomorFavorit.class);
        startActivityForResult(intent, 99);
    }

    /**
     * The scanned value is not read from the returned intent: onActivityResult takes the last
     * entry of the stored result_list when the result code is 101.
     */
    private void openScanner() {
        Intent intent = new Intent(context, ScanActivity.class);
        startActivityForResult(intent, 101);
    }

    /**
     * Tracks whether the option panel is open. togglePanel flips it, and every button handler goes
     * through togglePanel so it stays in step with the views.
     */
    private boolean panelOpen = false;

    /**
     * Column count handed to NewsAdapter. NominalLoadTask sets it to 2 before each adapter it
     * builds, so the initial 4 never reaches an adapter.
     */
    private int nominalColumns = 4;

    /**
     * Asks ViewUtils.toggleView for the opposite state and stores whatever state it returns, then
     * shows or hides the three option rows and the backdrop panel to match. Calling it twice
     * returns the panel to where it started.
     */
    private void togglePanel(View toggleBtn) {
        panelOpen = ViewUtils.toggleView(toggleBtn, !panelOpen);
        if (panelOpen) {
            ViewUtils.show(optionPanelTop);
            ViewUtils.show(optionPanelMiddle);
            ViewUtils.show(optionPanelBottom);
            panel.setVisibility(View.VISIBLE);
        } else {
            ViewUtils.hide(optionPanelTop);
            ViewUtils.hide(optionPanelMiddle);
            ViewUtils.hide(optionPanelBottom);
            panel.setVisibility(View.GONE);
        }
    }

    /**
     * Returns to MainActivity, clearing the activities above it and passing issplash as true.
     * Returning true reports the navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        startActivity(new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("issplash", true)
        );
        return true;
    }

    /**
     * Opens the contact picker directly when the device is below API 23 or the permission is
     * already granted. Otherwise it asks for READ_CONTACTS, first through an explanatory dialog
     * when the system says a rationale should be shown. In that case the picker opens from
     * onRequestPermissionsResult, and only if the user grants access.
     */
    public void requestContactPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_CONTACTS)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    builder.setTitle("Contacts access needed");
                    builder.setMessage("please confirm Contacts access");
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        @TargetApi(23)
                        public void onDismiss(DialogInterface dialog) {
                            // The request is sent when the dialog is dismissed, however it is
                            // closed, so the explanation always comes before the system prompt.
                            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
                        }
                    });
                    builder.show();
                } else {
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]
                                    {Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
                }
            } else {
                openContactPicker();
            }
        } else {
            openContactPicker();//direct call
        }
    }

    /**
     * Both request paths use this code, and onRequestPermissionsResult must check the same value.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 11;

    @Override
    @SuppressLint("MissingSuperCall")
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Checking only the first result is enough because a single permission is requested. A
        // denial leaves the screen unchanged.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACTS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openContactPicker();
                }
        }
    }

    @Override
    @SuppressLint("Range")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Branches on the result code set by the returning screen, not on the request code, so a
        // RESULT_OK from any launched screen is handled as a contact pick.
        if (resultCode == Activity.RESULT_OK) {
            data.getData();
            Uri contactData = data.getData();
            String nomor = "";
            String nama = "";
            // The phone query asks only for the NUMBER column, while the second query returns all
            // columns so the display name can be read. Both cursors are read at their first row
            // only.
            Cursor cph = getContentResolver().query(contactData, new String[]{
                    ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            Cursor cnama = getContentResolver().query(contactData, null, null, null, null);
            cph.moveToFirst();
            cnama.moveToFirst();
            nomor = cph.getString(cph.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            nama = cnama.getString(cnama.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

            // Normalise the number to the local form starting with 0
            String hasil = nomor.replace("+", "").replace(" ", "").replace("-", "");
            // For example, "+62 812-3456" is stripped to "628123456" and becomes "08123456".
            if (hasil.startsWith("62")) {
                hasil = "0" + hasil.substring(2);
            }
            // This check runs after the prefix check, so a number already rewritten to start with
            // 0 is untouched. A bare local number such as 8123 becomes 08123.
            if (hasil.startsWith("8")) {
                hasil = "0" + hasil;
            }

            // After these steps the field holds the normalised number, or stays blank when
            // normalising left an empty string.
            phoneInput.setText(hasil);
            phoneInput.setText("");

            AlertHelper alert = new AlertHelper(context);
            // Shows the contact's display name, so the user sees whose number was filled in.
            alert.showMessage(nama);

            if (!TextUtils.isEmpty(hasil)) {
                phoneInput.append(hasil);
            }
        } else if (resultCode == 99 || resultCode == 100) {
            String number = "";

            // The favourites screen returns the chosen number in the NOMOR extra under either
            // result code.
            number = data.getStringExtra("NOMOR");

            phoneInput.setText(number);
        } else if (resultCode == 101) {
            // The last scanned value is the newest one
            String number = "";
            // The scanned result comes from the stored list named result_list in ResultStore, not
            // from the returned intent.
            ArrayList<String> list = ResultStore.getInstance(context)
                    .getList("result_list");
            number = list.get(list.size() - 1);

            phoneInput.setText(number);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_beli_ovo);

        context = this;
        // The same session singleton is read and written by both tasks and by the item click.
        session = AppConfig.getInstance(this);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.transfer);
        toolbar.setNavigationIcon(R.drawable.ic_white_back_24dp);

        productSpinner = (Spinner) findViewById(R.id.spinner_product);
        productCard = (CardView) findViewById(R.id.productCard);
        productLayout = (LinearLayout) findViewById(R.id.productLayout);
        productLoading = (RelativeLayout) findViewById(R.id.productLoading);
        productRecycler = (RecyclerView) findViewById(R.id.productsView);

        nominalLoading = (RelativeLayout) findViewById(R.id.nominalLoading);
        emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        dottedProgress = (DottedProgressBar) findViewById(R.id.dottedProgress);
        infoText = (MyTextView) findViewById(R.id.infoText);
        nominalCard = (CardView) findViewById(R.id.nominalCard);
        nominalLayout = (LinearLayout) findViewById(R.id.nominalLayout);
        resultLayout = (LinearLayout) findViewById(R.id.resultLayout);
        phoneInput = (MaterialEditText) findViewById(R.id.phoneNumber);

        // The number is saved only after 1200 ms without typing.
        phoneInput.addTextChangedListener(new DelayedTextWatcher(1200L) {
            @Override
            public void onDelayedTextChanged(Editable s) {
                String nomor = s.toString();
                // ProductLoadTask sends this value as nomorTujuan, but typing after the products
                // have loaded does not start a new product request.
                session.setDestinationNumber(nomor);
            }
        });

        // The keyboard is shown only if some view already has focus at this point; with no focused
        // view nothing happens.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();

        if (view != null) {
            imm.showSoftInput(view, 0);
        }

        // Find our views!
        panel = findViewById(R.id.menuView);
        FloatingActionButton btnContact = findViewById(R.id.fab1);
        FloatingActionButton btnFavorite = findViewById(R.id.fab2);
        FloatingActionButton btnScan = findViewById(R.id.fab3);
        ImageView btnToggle = findViewById(R.id.fab);

        optionPanelTop = findViewById(R.id.linear1);
        optionPanelMiddle = findViewById(R.id.linear2);

        // The option rows and the panel start hidden without animation, which matches panelOpen
        // starting as false.
        ViewUtils.hideImmediately(optionPanelTop);
        ViewUtils.hideImmediately(optionPanelMiddle);
        optionPanelBottom = findViewById(R.id.linear3);
        ViewUtils.hideImmediately(optionPanelBottom);
        panel.setVisibility(View.GONE);

        // Toggles the panel and also hides the keyboard from the focused view, if there is one.
        btnToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePanel(view);
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                View focused = FormBeliOvo.this.getCurrentFocus();
                if (focused != null) {
                    imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                }
            }
        });

        // Passes btnToggle rather than the panel, because togglePanel hands its argument to
        // ViewUtils.toggleView.
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePanel(btnToggle);
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                View focused = FormBeliOvo.this.getCurrentFocus();
                if (focused != null) {
                    imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                }
            }
        });

        // Each option starts its action and then closes the panel. The contact action may show a
        // dialog or the system permission prompt before the picker.
        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestContactPermission();
                togglePanel(btnToggle);
            }
        });

        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNumberFavorite();
                togglePanel(btnToggle);
            }
        });

        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openScanner();
                togglePanel(btnToggle);
            }
        });

        // A number passed by the caller in NOMOR pre-fills the field. It is read before the
        // session number is set at the end of onCreate, so the first product request uses it.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String number = extras.getString("NOMOR");
            phoneInput.setText(number);
        }

        // Indonesian-locale currency format, passed to every NominalLoadTask that the spinner
        // starts.
        final NumberFormat rupiahFormat = NumberFormat
                .getCurrencyInstance(new Locale("in", "ID"));

        // This listener replaces the toolbar's navigation handling, so the back arrow just closes
        // this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes products, which ProductLoadTask filled before building the
                // spinner adapter from it, so the two stay aligned.
                ProductItem selected = products.get(position);
                String name = selected.getName();
                int route = selected.getId();

                // The product id stored through setProductId is what NominalLoadTask sends as
                // idProduk. It must be set before the task starts.
                session.setProductName(name);
                session.setProductId(route);

                // Each selection starts a new price load. Its onPreExecute clears the shared
                // nominals and hides the result layout first.
                new NominalLoadTask(context, productRecycler,
                        productCard, productLayout, productLoading,
                        nominalLoading, emptyLayout,
                        progressBar, progressBar, dottedProgress,
                        nominals, nominalAdapter,
                        rupiahFormat).execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        productRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, productRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View views, int position) {
                // A price row can be chosen only once a destination number is present; otherwise a
                // prompt asks for it.
                if(!phoneInput.getText().toString().isEmpty()){
                    NewsItem selected = nominals.get(position);

                    // The row's values are written to the session before the checkout decision, so
                    // they are stored even when the product is reported as disrupted.
                    session.setPriceId(selected.getId());
                    session.setNominal(selected.getLink());
                    session.setPrice(selected.getDate());


                    // Only rows whose description equals this exact HTML string open Checkout. Any
                    // other text, including a different colour or spacing, shows an error message
                    // instead.
                    if(selected.getDescription().equals("<font color=#009900>Produk normal</font>")){
                        startActivity(new Intent(context, Checkout.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                .putExtra("checkout", true)
                        );
                    } else {
                        AlertHelper alert = new AlertHelper(context);
                        alert.showMessage("Maaf produk ini sedang gangguan!");
                    }

                } else {
                    AlertHelper alert = new AlertHelper(context);
                    alert.showMessage("Isi nomor HP Pelanggan");
                }
            }

            @Override
            public void onItemLongClick(View views, int position) {

            }
        }));


        // ProductLoadTask sends the product type id as idJenisProduk, so it must be stored before
        // that task starts.
        session.setProductTypeId("12");
        session.setConfirmFlag("no");

        // The spinner stays hidden until ProductLoadTask has products to show.
        productSpinner.setVisibility(View.GONE);

        // ProductLoadTask is the entry point; the nominals load only after it succeeds.
        // The product request sends the number the field holds now, not one an earlier screen left.
        session.setDestinationNumber(phoneInput.getText().toString());
        new ProductLoadTask(context, productSpinner,
                productRecycler, productCard, productLayout, productLoading,
                nominalLoading, emptyLayout,
                progressBar, secondProgressBar, dottedProgress,
                products, nominals, nominalAdapter,
                nominalCard, infoText).execute();


    }

    /**
     * Loads the price rows for the product id stored in the session and shows them in the
     * recycler. onPreExecute clears the shared list and shows the loading views, and
     * doInBackground posts the request and parses the rows into its own list. onPostExecute then
     * copies those rows into the shared list and shows either the results or the empty layout.
     */
    public class NominalLoadTask extends AsyncTask<Void, Void, Void> {
        private RecyclerView recycler;

        /**
         * Replaced by the caller's list in the constructor, so clearing or filling it changes the
         * activity's list.
         */
        List<NewsItem> nominals = new ArrayList<>();
        // Filled in the background; the list on screen takes its rows on the UI thread.
        private final List<NewsItem> loaded = new ArrayList<>();
        private NewsAdapter adapter;
        private DottedProgressBar progress;

        /**
         * Both callers pass the product loading view as loadingLayout and the nominal loading view
         * as errorLayout.
         */
        private RelativeLayout loadingLayout, errorLayout;
        private LinearLayout emptyLayout;
        private Context context;

        private String tag = "CekNominal";
        /**
         * Holds the raw response until parsing finishes, then becomes "ok". onPostExecute uses it
         * as the success flag.
         */
        private String response = "";

        private NumberFormat currencyFormat;
        private AppConfig session;

        public NominalLoadTask(final Context context, RecyclerView recycler,
                               CardView productCard, LinearLayout productLayout,
                               RelativeLayout loadingLayout,
                               RelativeLayout errorLayout,
                               LinearLayout emptyLayout,
                               ProgressBar progressBar, ProgressBar secondProgressBar,
                               DottedProgressBar progress,
                               List<NewsItem> nominals,
                               NewsAdapter adapter,
                               NumberFormat currencyFormat) {

            PrefsHelper.getInstance();

            this.context = context;
            this.recycler = recycler;
            this.loadingLayout = loadingLayout;
            this.errorLayout = errorLayout;
            this.emptyLayout = emptyLayout;
            this.progress = progress;
            this.nominals = nominals;
            this.adapter = adapter;
            this.currencyFormat = currencyFormat;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Uses the outer activity as the context, not the one given to the constructor.
            context = FormBeliOvo.this;
            session = AppConfig.getInstance(context);

            // The address is the stored VPN url followed by the base_url resource, and the
            // get=price query selects the price list.
            String url = PrefsHelper.getVpnUrl(context)
                    + context.getString(R.string.base_url)
                    + "?get=price";

            // Passing value to parameter
            HashMap<String, String> params = new HashMap<>();
            params.put("username", PrefsHelper.getLoginUsername(context));
            params.put("idagen", PrefsHelper.getIdAgen(context));
            params.put("password", PrefsHelper.getLoginPassword(context));
            // The id is read when the task runs, so a selection made after this point does not
            // change this request.
            params.put("idProduk", String.valueOf(session.getProductId()));
            params.put("merchant", PrefsHelper.getMerchant(context));
            params.put("session_key", PrefsHelper.getSessionKey(context));
            params.put("lisensikey", PrefsHelper.getLisensiKey(context));
            // Only the parameter names are logged, not their values.
            Log.d(tag, "" + params.keySet());

            try {
                HttpClient client = new HttpClient();
                response = client.post(url, params);
                // The response must be a JSON array. Anything else throws JSONException, which
                // leaves response holding the raw body instead of "ok".
                JSONArray jsonArray = new JSONArray(response);

                // The rows go to this task's own list; onPostExecute puts them in the shared one.

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject obj = jsonArray.getJSONObject(i);

                    // nominal_produk is passed twice, as the second and the fifth constructor
                    // argument.
                    NewsItem item = new NewsItem(
                            obj.getString("id"),
                            obj.getString("nominal_produk"),
                            obj.getString("keterangan_produk"),
                            obj.getString("harga_produk"),
                            obj.getString("nominal_produk"),
                            obj.getString("icon_produk"));

                    //adding the nominal to the nominal list
                    loaded.add(item);
                }

                // Reached only when every row parsed. A JSONException part way through leaves the
                // rows parsed so far in loaded.
                response = "ok";

            } catch (JSONException e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The shared list is refilled on the UI thread even after a failure; the failure
            // branch then empties it again.
            nominals.clear();
            nominals.addAll(loaded);
            if (response == "ok") {
                resultLayout.setVisibility(View.VISIBLE);
                context = FormBeliOvo.this;
                session = AppConfig.getInstance(context);

                // The adapter is rebuilt on each success from the shared list with two columns, so
                // item clicks index the same rows that are shown.
                nominalColumns = 2;

                adapter = new NewsAdapter(context, session, nominals, nominalColumns);
                recycler.setAdapter(adapter);
                recycler.setHasFixedSize(true);
                recycler.setLayoutManager(new SpeedyLinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));

                nominalLayout.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);

                progress.stopProgress();
                loadingLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                // On failure the loading layout, results and nominal layout are hidden, while
                // errorLayout and the empty layout are shown.
                errorLayout.setVisibility(View.VISIBLE);

                nominals.clear();

                progress.stopProgress();
                loadingLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                nominalLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            nominals.clear();
            // Notifies the current adapter right after the clear, so it does not keep showing rows
            // the list no longer has.
            if (recycler.getAdapter() != null) recycler.getAdapter().notifyDataSetChanged();
            errorLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            progress.setVisibility(View.VISIBLE);
            progress.startProgress();
            resultLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the products for the stored product type and destination number, fills the spinner and
     * makes the first product the default. On success it stores that product in the session and
     * starts NominalLoadTask for it. On failure or an empty list it shows a warning and hides the
     * product, price and spinner views.
     */
    public class ProductLoadTask extends AsyncTask<Void, Void, Void> {
        private Spinner spinner;
        private RecyclerView recycler;

        private CardView productCard;

        private LinearLayout productLayout;
        private RelativeLayout productLoading, nominalLoading;
        private LinearLayout emptyLayout;

        private ProgressBar progressBar;
        private DottedProgressBar progress;

        private Context context;

        private String tag = "CekProduk";
        /**
         * Works as the same success flag as in NominalLoadTask.
         */
        private String response = "";

        private AppConfig session;
        List<NewsItem> nominals = new ArrayList<>();
        private NewsAdapter adapter;

        /**
         * Replaced by the activity's products list in the constructor; the spinner listener reads
         * that same list.
         */
        List<ProductItem> products = new ArrayList<>();
        // Filled in the background; the list on screen takes its rows on the UI thread.
        private final List<ProductItem> loaded = new ArrayList<>();

        public ProductLoadTask(final Context context,
                               Spinner spinner,
                               RecyclerView recycler,
                               CardView productCard,
                               LinearLayout productLayout,
                               RelativeLayout productLoading,
                               RelativeLayout nominalLoading,
                               LinearLayout emptyLayout,
                               ProgressBar progressBar, ProgressBar secondProgressBar,
                               DottedProgressBar progress,
                               List<ProductItem> products,
                               List<NewsItem> nominals,
                               NewsAdapter adapter, CardView nominalCard,
                               MyTextView textView) {
            PrefsHelper.getInstance();

            this.context = context;
            this.spinner = spinner;
            this.recycler = recycler;
            this.productCard = productCard;
            this.productLayout = productLayout;
            this.productLoading = productLoading;
            this.nominalLoading = nominalLoading;
            this.emptyLayout = emptyLayout;

            this.progressBar = progressBar;
            this.progress = progress;

            this.nominals = nominals;
            this.adapter = adapter;

            this.products = products;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            context = FormBeliOvo.this;
            session = AppConfig.getInstance(context);

            String mBaseUrl = PrefsHelper.getVpnUrl(context)
                    + context.getString(R.string.base_url)
                    + "?get=produk";

            //Passing value to parameter
            HashMap<String, String> params = new HashMap<>();
            params.put("username", PrefsHelper.getLoginUsername(context));
            params.put("idagen", PrefsHelper.getIdAgen(context));
            params.put("password", PrefsHelper.getLoginPassword(context));
            // The destination number and product type come from the session, stored at the end of
            // onCreate or by the delayed input watcher.
            params.put("nomorTujuan", session.getDestinationNumber());
            params.put("idJenisProduk", session.getProductTypeId());
            params.put("merchant", PrefsHelper.getMerchant(context));
            params.put("session_key", PrefsHelper.getSessionKey(context));
            params.put("lisensikey", PrefsHelper.getLisensiKey(context));
            Log.d(tag, "" + params.keySet());

            try {
                HttpClient client = new HttpClient();
                response = client.post(mBaseUrl, params);
                JSONArray jsonArray = new JSONArray(response);


                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject obj = jsonArray.getJSONObject(i);

                    int id = obj.getInt("id");
                    String nama_produk = obj.getString("nama_produk");
                    // Names are upper-cased and hyphens become spaces, so top-up is shown as TOP
                    // UP.
                    nama_produk = nama_produk.toUpperCase().replace("-", " ");

                    ProductItem item = new ProductItem(
                            id,
                            nama_produk,
                            obj.getString("icon_produk"));

                    //adding the product to products list
                    loaded.add(item);
                }

                // As in NominalLoadTask, this is set only after all rows have parsed.
                response = "ok";

            } catch (JSONException e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            products.clear();
            // Rows parsed before a failure are still copied in, but the failure branch hides the
            // spinner that would show them.
            products.addAll(loaded);
            // An empty array also counts as failure, so the warning covers both a bad response and
            // a product list with no entries.
            if (response == "ok" && !products.isEmpty()) {
                context = FormBeliOvo.this;
                session = AppConfig.getInstance(context);

                // The first product becomes the default choice. It is stored in the session before
                // NominalLoadTask starts, because that task sends the stored id.
                ProductItem selected = products.get(0);
                String name = selected.getName();
                int route = selected.getId();

                session.setProductName(name);
                session.setProductId(route);

                IconTextAdapter iconTextAdapter = new IconTextAdapter(context, products);
                spinner.setAdapter(iconTextAdapter);
                spinner.setVisibility(View.VISIBLE);
                // productLayout is visible only while loading: onPreExecute shows it and both
                // outcomes hide it.
                productLayout.setVisibility(View.GONE);

                // currencyFormat resolves to the activity's field, since this task declares none
                // of its own.
                new NominalLoadTask(context, recycler, productCard, productLayout,
                        productLoading, nominalLoading, emptyLayout,
                        progressBar, progressBar, progress,
                        nominals, adapter,
                        currencyFormat).execute();
            } else {
                AlertHelper alert = new AlertHelper(context);
                alert.showAlert("WARNING!", "Produk tidak di temukan.");

                // nominalLayout is the activity's field, reachable because this is an inner class.
                nominalLayout.setVisibility(View.GONE);
                productLayout.setVisibility(View.GONE);
                spinner.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Empties the shared products list and shows the product views while the request runs.
            products.clear();
            productLayout.setVisibility(View.VISIBLE);
            productCard.setVisibility(View.VISIBLE);
        }
    }
}
