/*
 * Lets the user enter or pick a destination phone number, loads the matching products from the
 * server into a spinner, then loads their price list into a RecyclerView and opens checkout for a
 * chosen price. Data moves through the stored session. onCreate stores the product type id, the
 * delayed text watcher stores the number and starts ProductLoadTask, which stores the first
 * product's id and starts NominalLoadTask, which sends that id. Both tasks post credentials from
 * PrefsHelper, expect a JSON array back, fill a private list in the background and copy it into
 * the activity's shared lists on the UI thread. Picking another spinner entry reloads the prices,
 * and tapping a price row stores its values before Checkout opens.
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

/**
 * Holds the views and the two shared lists that the inner tasks write into. spinnerItems and
 * products are handed to the tasks by reference, so whatever a task clears or adds is what the
 * spinner listener and the item click listener see.
 */
@SuppressLint("Range")
public class FormBeliPaketData extends AppCompatActivity {

    private static final int CONTACT_PICK_RESULT = 1;
    /**
     * Used as the request code for the favourites screen and also compared against the result code
     * in onActivityResult, together with 100.
     */
    private static final int CONTACT_PICK_FAVORIT_RESULT = 99;
    /**
     * Passed to both permission request paths and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_READ_CONTACTS = 11;

    private DottedProgressBar dottedProgress;
    private View viewDetails, viewPanelOne, viewPanelTwo;
    private AppConfig session;
    /**
     * Backing list of the price rows. Tap positions from the RecyclerView index straight into it,
     * so it must stay in step with the adapter on screen.
     */
    private List<NewsItem> products = new ArrayList<>();
    private NewsAdapter adapter;
    /**
     * Starts at 4 and is set to 0 by NominalLoadTask just before it builds a NewsAdapter with it.
     */
    private int layoutMode = 4;
    private NumberFormat currencyFormat;
    private Context context;
    private MaterialEditText phoneInput;
    private LinearLayout layoutWarning, layoutNominal, layoutProducts, layoutSpinner;
    private ProgressBar progressBar, progressSecondary;
    private RelativeLayout layoutLoading, layoutPlaceholder;
    private String phonePrefix, pageTitle;
    private RecyclerView recyclerView;
    private Spinner spinner;
    private MyTextView textStatus;
    /**
     * Products shown in the spinner. The spinner listener indexes it by the selected position, so
     * it must hold the same rows as the adapter that ProductLoadTask sets.
     */
    final List<ProductItem> spinnerItems = new ArrayList<>();
    private CardView cardSpinner, cardProductList;
    /**
     * Whether the details panel is open. toggleDetails replaces it with whatever ViewUtils.rotate
     * returns.
     */
    private boolean toggleState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ApkProtector_dup_0x7f0c0078);

        context = this;

        session = AppConfig.getInstance(this);
        PrefsHelper.setSessionActivity(context, "FormBeliPaket");

        // The stored contact-phone value picks the title and the product type id. That id is
        // stored with setProductTypeId and sent by ProductLoadTask as idJenisProduk. If no value
        // matches, pageTitle stays null and the previously stored id is reused.
        if (session.getProductCategory().equals("paket_data_umroh")) {
            pageTitle = "Paket Data Telepon Umroh dan Haji";
            session.setProductTypeId("506");

        } else if (session.getProductCategory().equals("paket_data")) {
            pageTitle = "Telp/SMS";
            session.setProductTypeId("5");

        } else if (session.getProductCategory().equals("flash_sale")) {
            pageTitle = "Flash Sale";
            session.setProductTypeId("507");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.ApkProtector_dup_0x7f090450);
        toolbar.setTitle(pageTitle);
        toolbar.setNavigationIcon(R.drawable.ApkProtector_dup_0x7f080142);

        spinner = (Spinner) findViewById(R.id.ApkProtector_dup_0x7f0903d3);
        cardSpinner = (CardView) findViewById(R.id.ApkProtector_dup_0x7f0900e6);
        layoutSpinner = (LinearLayout) findViewById(R.id.ApkProtector_dup_0x7f09024f);
        layoutLoading = (RelativeLayout) findViewById(R.id.ApkProtector_dup_0x7f090251);
        recyclerView = (RecyclerView) findViewById(R.id.ApkProtector_dup_0x7f090371);
        layoutPlaceholder = (RelativeLayout) findViewById(R.id.ApkProtector_dup_0x7f0900a8);
        layoutWarning = (LinearLayout) findViewById(R.id.ApkProtector_dup_0x7f09006f);
        progressBar = (ProgressBar) findViewById(R.id.ApkProtector_dup_0x7f09035f);
        dottedProgress = (DottedProgressBar) findViewById(R.id.ApkProtector_dup_0x7f09038e);
        textStatus = (MyTextView) findViewById(R.id.ApkProtector_dup_0x7f09046f);
        cardProductList = (CardView) findViewById(R.id.ApkProtector_dup_0x7f0904a0);
        layoutProducts = (LinearLayout) findViewById(R.id.ApkProtector_dup_0x7f090493);
        layoutNominal = (LinearLayout) findViewById(R.id.ApkProtector_dup_0x7f0900a7);

        phoneInput = (MaterialEditText) findViewById(R.id.ApkProtector_dup_0x7f090477);
        phoneInput.addTextChangedListener(new DelayedTextWatcher(1100) {
            @Override
            public void onDelayedTextChanged(Editable s) {
                // The full number must be stored before ProductLoadTask starts, because that task
                // sends getDestinationNumber as nomorTujuan.
                session.setDestinationNumber(s.toString());

                // Five or more characters start a product load, and phonePrefix keeps the first
                // five, so 08123456 gives 08123. Both lists are cleared and the adapter is told
                // first, so the RecyclerView never shows rows that its backing list no longer
                // holds.
                if (s.length() > 4) {
                    phonePrefix = s.toString();
                    phonePrefix = phonePrefix.substring(0, 5);
                    spinnerItems.clear();
                    products.clear();
                    if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
                    layoutSpinner.setVisibility(View.VISIBLE);
                    spinner.setVisibility(View.GONE);
                    layoutPlaceholder.setVisibility(View.GONE);
                    // A new task is made for each qualifying change. The spinner stays hidden and
                    // layoutSpinner stays visible until the task's onPostExecute swaps them.
                    new ProductLoadTask(context, spinner, recyclerView, cardSpinner, layoutSpinner, layoutLoading,
                            layoutPlaceholder, layoutWarning, progressBar, progressSecondary, dottedProgress,
                            spinnerItems, products, adapter, cardProductList, textStatus).execute();

                } else if (s.length() < 5) {
                    spinnerItems.clear();
                    products.clear();
                    spinner.setVisibility(View.GONE);
                    layoutPlaceholder.setVisibility(View.GONE);
                    layoutProducts.setVisibility(View.GONE);
                }
            }
        });

        // getCurrentFocus may return null during onCreate, and in that case no keyboard is
        // requested.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v != null) {
            inputMethodManager.showSoftInput(v, 0);
        }

        viewDetails = findViewById(R.id.ApkProtector_dup_0x7f090087);

        FloatingActionButton fabContacts = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f09013f);
        FloatingActionButton fabFavorite = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f0901aa);
        ImageView toggleIcon = (ImageView) findViewById(R.id.ApkProtector_dup_0x7f0901a7);
        viewPanelOne = findViewById(R.id.ApkProtector_dup_0x7f090285);
        viewPanelTwo = findViewById(R.id.ApkProtector_dup_0x7f090287);

        // Both panels are prepared before the first toggle, and viewDetails starts hidden to match
        // toggleState being false.
        ViewUtils.init(viewPanelOne);
        ViewUtils.init(viewPanelTwo);
        viewDetails.setVisibility(View.GONE);

        // The icon itself is the view that gets rotated. The keyboard is hidden every time the
        // panel is toggled, whether from here or from the backdrop below.
        toggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDetails(v);
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                View v1 = getCurrentFocus();
                if (v1 != null) {
                    inputMethodManager.hideSoftInputFromWindow(v1.getWindowToken(), 0);
                }
            }
        });

        // Tapping the backdrop toggles with the icon as the view to rotate, so the icon angle and
        // toggleState stay in step.
        viewDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDetails(toggleIcon);
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                View v1 = getCurrentFocus();
                if (v1 != null) {
                    inputMethodManager.hideSoftInputFromWindow(v1.getWindowToken(), 0);

                }

            }
        });

        // Each button starts its flow and then flips the panel state with toggleDetails.
        fabContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestContactPermission();
                toggleDetails(toggleIcon);
            }
        });

        fabFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFavoriteNumbers();
                toggleDetails(toggleIcon);
            }
        });

        // setText fires the text watcher, so a passed NOMOR of five or more characters leads to a
        // product load, just as typed input does.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String phoneNumber = extras.getString("NOMOR");
            phoneInput.setText(phoneNumber);
        }

        // A rupiah formatter for the Indonesian locale, captured by the spinner listener below and
        // handed to NominalLoadTask.
        final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each selection stores the chosen product and reloads the prices. The position indexes
        // spinnerItems, which ProductLoadTask filled with the same rows it gave the spinner
        // adapter.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ProductItem item = spinnerItems.get(position);
                session.setProductName(item.getName());
                // The value stored with setProductId is what NominalLoadTask sends as idProduk, so
                // it must be set before that task starts.
                session.setProductId(item.getId());
                new NominalLoadTask(context, recyclerView, cardSpinner, layoutSpinner, layoutLoading,
                        layoutPlaceholder, layoutWarning, progressBar, progressBar, dottedProgress, products,
                        adapter, currencyFormat).execute();

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The position indexes products, which NominalLoadTask filled with the same rows its
        // adapter shows.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        final NewsItem item = products.get(position);
                        session.setPriceId(item.getId());
                        session.setNominal(item.getLink());
                        session.setPrice(item.getDate());

                        // Checkout opens only when the description equals this exact HTML string.
                        // Any other text shows the alert instead, and the price values stored just
                        // above stay in the session.
                        String error = item.getDescription();
                        if (error.equals("<font color=#009900>Produk normal</font>")) {
                            startActivity(new Intent(context, Checkout.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                    .putExtra("checkout", true));
                        } else {
                            new AlertHelper(context).showMessage("Maaf produk ini sedang gangguan!");
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                }));

        session.setConfirmFlag("no");
    }

    /**
     * The assignment inside the condition stores what ViewUtils.rotate returns when asked for the
     * opposite of the current state. A true result animates both panels in and shows the backdrop;
     * false animates them out and hides it.
     */
    private void toggleDetails(View v) {
        if (toggleState = ViewUtils.rotate(v, !toggleState)) {
            ViewUtils.showIn(viewPanelOne);
            ViewUtils.showIn(viewPanelTwo);
            viewDetails.setVisibility(View.VISIBLE);
        } else {
            ViewUtils.showOut(viewPanelOne);
            ViewUtils.showOut(viewPanelTwo);
            viewDetails.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Results are told apart by resultCode only. Any RESULT_OK result is treated as a contact
        // data URI, while a number from the favourites screen is read from the NOMOR extra under
        // result code 99 or 100.
        if (resultCode == RESULT_OK) {
            data.getData();
            Uri contactData = data.getData();
            // Two queries run on the picked URI: one for the phone number column, and one for all
            // columns, from which the display name is read. Both cursors are moved to their first
            // row before reading.
            Cursor phones = getContentResolver().query(contactData,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, null);
            Cursor cursor = getContentResolver().query(contactData,
                    null, null, null, null);
            phones.moveToFirst();
            cursor.moveToFirst();
            String rawNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

            String phoneNumber = null;
            String str = rawNumber;
            // Strips plus signs, spaces and hyphens, then rewrites the country prefix. For
            // example, +62 812-345 becomes 62812345 and then 0812345, and a bare 812345 becomes
            // 0812345.
            phoneNumber = str.replace("+", "")
                    .replace(" ", "")
                    .replace("-", "");

            if (phoneNumber.startsWith("62")) {
                phoneNumber = "0" + phoneNumber.substring(2);
            }
            // Runs after the 62 check, so a number rewritten there already starts with 0 and is
            // not prefixed again.
            if (phoneNumber.startsWith("8")) {
                phoneNumber = "0" + phoneNumber;
            }
            phoneInput.setText(phoneNumber);

            // The field is cleared, the contact name is shown, and the number is appended to the
            // now empty field; each of these text changes goes to the text watcher.
            phoneInput.setText("");
            new AlertHelper(context).showMessage(name);
            if (!TextUtils.isEmpty(phoneNumber)) {
                phoneInput.append(phoneNumber);
            }

        } else if (resultCode == CONTACT_PICK_FAVORIT_RESULT || resultCode == 100) {
            String stringExtra = data.getStringExtra("NOMOR");
            phoneInput.setText(stringExtra);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation starts MainActivity with CLEAR_TOP and the issplash extra, and returning
        // true reports it as handled. The toolbar's own click listener calls finish instead.
        startActivity(new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("issplash", true));

        return true;
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onRequestPermissionsResult(
            int requestCode, String[] strings, int[] grantResults) {
        // Only the contacts request code is handled. The picker opens only when the first result
        // is a grant; a denial does nothing.
        switch (requestCode) {
            case PERMISSION_REQUEST_READ_CONTACTS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openContactPicker();

                }
        }
    }

    /**
     * Asks for a contact with a phone number. The picked URI comes back to onActivityResult with
     * RESULT_OK.
     */
    private void openContactPicker() {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(contactPickerIntent, CONTACT_PICK_RESULT);
    }

    /**
     * onActivityResult reads the NOMOR extra when this screen's result code is 99 or 100.
     */
    private void openFavoriteNumbers() {
        Intent contactPickerIntent = new Intent(context, NomorFavorit.class);
        startActivityForResult(contactPickerIntent, CONTACT_PICK_FAVORIT_RESULT);
    }

    /**
     * Before Android M the picker opens directly. From M on it also opens directly if the
     * permission is already granted; otherwise the system request runs, after a rationale dialog
     * when the system says one should be shown.
     */
    public void requestContactPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_CONTACTS)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Contacts access needed");
                    builder.setMessage("please confirm Contacts access");
                    // The request runs when the dialog is dismissed, in whatever way it is
                    // dismissed.
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                                    PERMISSION_REQUEST_READ_CONTACTS);

                        }
                    });
                    builder.show();
                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_CONTACTS},
                            PERMISSION_REQUEST_READ_CONTACTS);
                }
            } else {
                openContactPicker();
            }
        } else {
            openContactPicker();
        }
    }

    /**
     * Loads the products for the stored number and type id, fills the spinner and starts
     * NominalLoadTask for the first product. Only onPreExecute and onPostExecute touch the views
     * and the shared lists.
     */
    public class ProductLoadTask extends AsyncTask<Void, Void, Void> {
        private AppConfig prefs;
        private Context context;
        private DottedProgressBar dottedProgress;
        private NewsAdapter adapter;
        private Spinner spinner;
        private RecyclerView recyclerView;
        private CardView cardView;
        private RelativeLayout layoutLoading, layoutPlaceholder;
        private LinearLayout layoutWarning, layoutSpinner;
        private ProgressBar progressBar;
        private String response = "", logTag = "CekProduk";
        List<NewsItem> products;
        List<ProductItem> nominals;
        // Filled in the background; the list on screen takes its rows on the UI thread.
        private final List<ProductItem> loaded = new ArrayList<>();

        public ProductLoadTask(Context context, Spinner spinner, RecyclerView recyclerView, CardView cardView,
                               LinearLayout layoutSpinner, RelativeLayout layoutLoading,
                               RelativeLayout layoutPlaceholder, LinearLayout layoutWarning,
                               ProgressBar progressBar, ProgressBar progress, DottedProgressBar dottedProgress,
                               List<ProductItem> nominals, List<NewsItem> products, NewsAdapter adapter,
                               CardView cardView2, MyTextView textStatus) {

            PrefsHelper.getInstance();
            this.products = new ArrayList<>();
            this.nominals = new ArrayList<>();
            this.context = context;
            this.spinner = spinner;
            this.recyclerView = recyclerView;
            this.cardView = cardView;
            this.layoutSpinner = layoutSpinner;
            this.layoutLoading = layoutLoading;
            this.layoutPlaceholder = layoutPlaceholder;
            this.layoutWarning = layoutWarning;
            this.progressBar = progressBar;
            this.dottedProgress = dottedProgress;
            // The lists passed in replace the empty ones made above, so nominals and products are
            // the activity's own lists.
            this.products = products;
            this.adapter = adapter;
            this.nominals = nominals;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // context is replaced by the activity here, whatever was passed to the constructor.
            prefs = AppConfig.getInstance(context = FormBeliPaketData.this);
            String url = PrefsHelper.getVpnUrl(context) + context.getString(R.string.ApkProtector_dup_0x7f100198) + "?get=produk";

            HashMap<String, String> requestBody = new HashMap<>();
            requestBody.put("username", PrefsHelper.getLoginUsername(context));
            requestBody.put("idagen", PrefsHelper.getIdAgen(context));
            requestBody.put("password", PrefsHelper.getLoginPassword(context));
            requestBody.put("nomorTujuan", prefs.getDestinationNumber());
            requestBody.put("idJenisProduk", prefs.getProductTypeId());
            requestBody.put("merchant", PrefsHelper.getMerchant(context));
            requestBody.put("session_key", PrefsHelper.getSessionKey(context));
            requestBody.put("lisensikey", PrefsHelper.getLisensiKey(context));

            // Only the key names are logged, not their values.
            Log.d(logTag, "" + requestBody.keySet());

            try {
                response = new HttpClient().post(url, requestBody);
                // The reply must be a JSON array whose elements each hold id as an int plus
                // nama_produk and icon_produk. The name is upper-cased and hyphens become spaces,
                // so xl-combo gives XL COMBO.
                JSONArray jsonArray = new JSONArray(response);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ProductItem item = new ProductItem(jsonObject.getInt("id"),
                            jsonObject.getString("nama_produk").toUpperCase().replace("-", " "),
                            jsonObject.getString("icon_produk")
                    );

                    loaded.add(item);
                }
                // Reached only when every element parsed. On a JSONException, response keeps the
                // raw reply, so the success test in onPostExecute fails, and rows parsed before
                // the error stay in loaded.
                response = "ok";

            } catch (JSONException e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The copy is made even on failure, so spinnerItems can then hold the rows parsed
            // before an error.
            nominals.clear();
            nominals.addAll(loaded);
            // Success needs the ok marker and at least one product, so an empty array counts as
            // not found. Both sides of == are the same string literal, so the test holds whenever
            // doInBackground set it.
            if (response == "ok" && !nominals.isEmpty()) {
                prefs = AppConfig.getInstance(context = FormBeliPaketData.this);
                // The first product is stored before the price load starts, because
                // NominalLoadTask reads getProductId for idProduk.
                ProductItem item = nominals.get(0);
                prefs.setProductName(item.getName());
                prefs.setProductId(item.getId());

                IconTextAdapter iconTextAdapter = new IconTextAdapter(context, nominals);
                spinner.setAdapter(iconTextAdapter);
                spinner.setVisibility(View.VISIBLE);
                layoutSpinner.setVisibility(View.GONE);

                new NominalLoadTask(context, recyclerView, cardView, layoutSpinner,
                        layoutLoading, layoutPlaceholder, layoutWarning, progressBar,
                        progressBar, dottedProgress, products, adapter, currencyFormat).execute();


            } else {
                // After the alert, the product area, the loader and the spinner are hidden.
                new AlertHelper(context).showAlert("WARNING!", "Produk tidak di temukan.");
                layoutProducts.setVisibility(View.GONE);
                layoutSpinner.setVisibility(View.GONE);
                spinner.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the spinner rows on the UI thread before the background fill starts, and
            // shows the loader card.
            nominals.clear();
            layoutSpinner.setVisibility(View.VISIBLE);
            cardView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the price list for the product stored with setProductId and shows it in the
     * RecyclerView. On failure it shows the error layout.
     */
    public class NominalLoadTask extends AsyncTask<Void, Void, Void> {
        private AppConfig prefs;
        private Context context;
        private DottedProgressBar dottedProgress;
        private NewsAdapter adapter;
        private RecyclerView recyclerView;
        private RelativeLayout layoutLoading, layoutContent;
        private LinearLayout layoutError;
        private String response = "", logTag = "CekNominal";
        List<NewsItem> products;
        // Filled in the background; the list on screen takes its rows on the UI thread.
        private final List<NewsItem> loaded = new ArrayList<>();
        NumberFormat currencyFormat;

        public NominalLoadTask(Context context, RecyclerView recyclerView, CardView cardView, LinearLayout layoutSpinner,
                               RelativeLayout layoutLoading, RelativeLayout layoutContent,LinearLayout layoutError,
                               ProgressBar progressBar, ProgressBar progress, DottedProgressBar dottedProgress,
                               List<NewsItem> products, NewsAdapter adapter, NumberFormat currencyFormat) {

            PrefsHelper.getInstance();
            this.products = new ArrayList<>();
            this.context = context;
            this.recyclerView = recyclerView;
            this.layoutLoading = layoutLoading;
            this.layoutContent = layoutContent;
            this.layoutError = layoutError;
            this.dottedProgress = dottedProgress;
            this.products = products;
            this.adapter = adapter;
            this.currencyFormat = currencyFormat;
        }

        @Override
        protected Void doInBackground(Void... params) {
            prefs = AppConfig.getInstance(context = FormBeliPaketData.this);
            String url = PrefsHelper.getVpnUrl(context) + context.getString(R.string.ApkProtector_dup_0x7f100198) + "?get=price";

            HashMap<String, String> requestBody = new HashMap<>();
            requestBody.put("username", PrefsHelper.getLoginUsername(context));
            requestBody.put("idagen", PrefsHelper.getIdAgen(context));
            requestBody.put("password", PrefsHelper.getLoginPassword(context));
            // The product id is read from the session when the task runs, so the last setProductId
            // made before execute is what gets sent.
            requestBody.put("idProduk", String.valueOf(prefs.getProductId()));
            requestBody.put("merchant", PrefsHelper.getMerchant(context));
            requestBody.put("session_key", PrefsHelper.getSessionKey(context));
            requestBody.put("lisensikey", PrefsHelper.getLisensiKey(context));
            Log.d(logTag, "" + requestBody.keySet());

            try {
                response = new HttpClient().post(url, requestBody);
                JSONArray jsonArray = new JSONArray(response);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Each element needs id, nominal_produk, keterangan_produk, harga_produk and
                    // icon_produk as strings. nominal_produk fills both the second and the fifth
                    // constructor slot.
                    NewsItem nominal = new NewsItem(jsonObject.getString("id"),
                            jsonObject.getString("nominal_produk"),
                            jsonObject.getString("keterangan_produk"),
                            jsonObject.getString("harga_produk"),
                            jsonObject.getString("nominal_produk"),
                            jsonObject.getString("icon_produk")
                    );
                    loaded.add(nominal);
                }
                // Unlike ProductLoadTask, an empty array still counts as success and shows an
                // empty list.
                response = "ok";

            } catch (JSONException e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The rows are copied on the UI thread and then handed to a fresh NewsAdapter below,
            // so no adapter sees the list change without being told.
            products.clear();
            products.addAll(loaded);
            if (response == "ok") {
                layoutNominal.setVisibility(View.VISIBLE);
                prefs = AppConfig.getInstance(context = FormBeliPaketData.this);
                layoutMode = 0;
                // A new adapter and a new layout manager are set on every successful load, and the
                // adapter is built with layoutMode 0.
                adapter = new NewsAdapter(context, prefs, products, layoutMode);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new SpeedyLinearLayoutManager(getApplicationContext(), SpeedyLinearLayoutManager.VERTICAL, false));
                layoutProducts.setVisibility(View.VISIBLE);
                dottedProgress.setVisibility(View.GONE);
                dottedProgress.stopProgress();
                layoutLoading.setVisibility(View.GONE);
                layoutError.setVisibility(View.GONE);

            } else {
                // On failure the list is emptied, the loader is stopped, the price and product
                // areas are hidden and the error layout is shown.
                layoutContent.setVisibility(View.VISIBLE);
                products.clear();
                dottedProgress.stopProgress();
                layoutLoading.setVisibility(View.GONE);
                layoutNominal.setVisibility(View.GONE);
                layoutProducts.setVisibility(View.GONE);
                layoutError.setVisibility(View.VISIBLE);

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The old rows are dropped and the current adapter is told at once, because the
            // RecyclerView keeps showing this list until onPostExecute sets a new adapter.
            products.clear();
            if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
            layoutContent.setVisibility(View.VISIBLE);
            layoutLoading.setVisibility(View.VISIBLE);
            dottedProgress.setVisibility(View.VISIBLE);
            dottedProgress.startProgress();
            layoutNominal.setVisibility(View.GONE);
            layoutError.setVisibility(View.GONE);
        }
    }
}
