/*
 * Shows a form where the user enters a destination number, picks a product and a price, and then
 * goes on to Checkout. onCreate wires the views, stores product type "11" and the field's current
 * number in the shared AppConfig session, and starts ProductLoadTask. When the products arrive,
 * that task fills the spinner and starts a PriceLoadTask, and each spinner selection starts
 * another one. Both tasks send stored login values and session values to a server, parse the JSON
 * array reply in the background into a private list, and copy it into a list shared with the
 * activity on the UI thread. The number field can also be filled from the contact picker, the
 * favourites screen, the scanner or a "NOMOR" launch extra.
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

import app.util.AppConfig;
import app.util.PrefsHelper;
import app.util.ViewUtils;

import app.network.HttpClient;
import app.ui.AlertHelper;
import storage.ResultStore;
import androidx.core.app.ActivityCompat;
import app.listener.DelayedTextWatcher;
import app.listener.RecyclerItemClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormTransferAntarBank extends AppCompatActivity {
    /**
     * Shared with every PriceLoadTask, which clears and refills it. Row clicks index into it by
     * adapter position, so it must match what the current adapter shows.
     */
    private List<NewsItem> priceItems = new ArrayList<>();
    /**
     * Shared with ProductLoadTask, which refills it. onItemSelected indexes it by spinner
     * position.
     */
    final List<ProductItem> productItems = new ArrayList<>();
    private Spinner productSpinner;
    private CardView productCard;
    private RecyclerView productList;
    private RelativeLayout headerLayout;
    private RelativeLayout detailLayout;
    private LinearLayout productLayout;
    private ProgressBar loadingBar;
    private ProgressBar secondaryLoadingBar;
    private DottedProgressBar dottedLoader;
    private LinearLayout emptyLayout;
    private CardView priceCard;
    private LinearLayout priceLayout;
    private LinearLayout priceContainer;
    private NewsAdapter priceAdapter;
    /**
     * Layout style given to NewsAdapter. PriceLoadTask sets it to 2 just before it builds the
     * adapter, so the starting 4 is never what an adapter built here receives.
     */
    private int layoutMode = 4;
    private MaterialEditText phoneInput;
    private MyTextView titleText;
    private NumberFormat currencyFormat;
    private AppConfig session;
    private Context context;
    private View favoriteButtonView;
    private View optionViewOne;
    private View optionViewTwo;
    private View optionViewThree;
    /**
     * Open or closed state of the option buttons. toggleDetails keeps it in step with the toggle
     * icon's rotation.
     */
    private boolean detailsVisible = false;
    /**
     * Request code for the contact picker. onActivityResult branches on the result code instead,
     * so this value only tags the request.
     */
    public int RESULT_PICK_CONTACT = 1;
    public static final int REQUEST_CODE_CONTACTS = 11;
    /**
     * Besides being request codes, these values are case labels in onActivityResult's switch on
     * the result code. A returning screen therefore picks a branch by setting 99, 100 or 101 as
     * its result.
     */
    public static final int FAVORITE_CODE = 99;
    public static final int FAVORITE_CODE_ALT = 100;
    public static final int SCANNER_CODE = 101;

    /**
     * Limits the system picker to phone entries, so the returned URI points at a phone data row
     * that onActivityResult can query for NUMBER.
     */
    private void pickContact() {
        final Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        contactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(contactIntent, RESULT_PICK_CONTACT);
    }

    /**
     * NomorFavorit is started for a result. onActivityResult reads its "NOMOR" extra when the
     * result code is 99 or 100.
     */
    private void openFavorites() {
        Intent in = new Intent(context, NomorFavorit.class);
        startActivityForResult(in, FAVORITE_CODE);
    }

    /**
     * The scanned value does not come back in the intent. onActivityResult reads it from
     * ResultStore's "result_list" when the result code equals SCANNER_CODE.
     */
    private void openScanner() {
        Intent in = new Intent(context, ScanActivity.class);
        startActivityForResult(in, SCANNER_CODE);
    }

    /**
     * rotate is asked for the opposite of the current state, and its return value becomes the new
     * state. The three option views and the favourite button then follow that state: they animate
     * in and show when open, and animate out and hide when closed.
     */
    private void toggleDetails(View v) {
        detailsVisible = ViewUtils.rotate(v, !detailsVisible);
        if (!detailsVisible) {
            ViewUtils.animateOut(optionViewOne);
            ViewUtils.animateOut(optionViewTwo);
            ViewUtils.animateOut(optionViewThree);
            favoriteButtonView.setVisibility(View.GONE);
        } else {
            ViewUtils.animateIn(optionViewOne);
            ViewUtils.animateIn(optionViewTwo);
            ViewUtils.animateIn(optionViewThree);
            favoriteButtonView.setVisibility(View.VISIBLE);
        }
    }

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
     * Opens the picker directly when READ_CONTACTS is already granted, or on API levels below 23,
     * where it is granted at install. Otherwise it asks for the permission and leaves the picking
     * to onRequestPermissionsResult.
     */
    public void requestContactsPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS};
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // If the user has denied the permission before, a dialog explains it first. The
                // request is sent only when that dialog is dismissed, with the same request code,
                // so the answer arrives in onRequestPermissionsResult.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_CONTACTS)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Contacts access needed");
                    builder.setMessage("please confirm Contacts access");
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @TargetApi(23)
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE_CONTACTS);
                        }
                    });
                    builder.show();
                } else {
                    ActivityCompat.requestPermissions((Activity) context, PERMISSIONS, REQUEST_CODE_CONTACTS);
                }
            } else {
                pickContact();
            }
        } else {
            pickContact();
        }
    }

    @Override
    @SuppressLint("Range")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String strResultData = "";
        // The branch is chosen by the result code that the returning screen sets
        switch (resultCode) {
            case Activity.RESULT_OK:
                data.getData();
                Uri result = data.getData();
                // Two queries run on the same picked URI. The first projects only the phone
                // number; the second takes all columns so the display name can be read.
                Cursor cursor = getContentResolver().query(result, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
                Cursor cursor1 = getContentResolver().query(result, null, null, null, null);
                // The reads below expect the picked URI to return a row in each cursor.
                cursor.moveToFirst();
                cursor1.moveToFirst();
                String phoneNo = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                String name = cursor1.getString(cursor1.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                // Removes plus signs, spaces and hyphens before the prefix checks, so those checks
                // see digits only.
                if (phoneNo.contains("+")) phoneNo = phoneNo.replace("+", "");
                if (phoneNo.contains(" ")) phoneNo = phoneNo.replace(" ", "");
                if (phoneNo.contains("-")) phoneNo = phoneNo.replace("-", "");
                // A number with country code 62 loses it and gains a leading 0, and a number
                // starting with 8 also gains the 0. For example, "+62 812-3456" becomes
                // "628123456" after the removals and then "08123456". "812 345" becomes "0812345".
                if (phoneNo.startsWith("62")) {
                    phoneNo = "0" + phoneNo.substring(2);
                }
                if (phoneNo.startsWith("8")) {
                    phoneNo = "0" + phoneNo;
                }
                // The field is set and then cleared, the contact's name is shown, and the cleaned
                // number is appended. The field ends up holding only that number, and stays empty
                // if the number is empty.
                phoneInput.setText(phoneNo);
                phoneInput.setText("");
                new AlertHelper(context).showMessage(name);
                if (!TextUtils.isEmpty(phoneNo)) {
                    phoneInput.append(phoneNo);
                }
                break;
            case FAVORITE_CODE:
            case FAVORITE_CODE_ALT:
                // Takes the number from the returning screen's "NOMOR" extra.
                strResultData = data.getStringExtra("NOMOR");
                phoneInput.setText(strResultData);
                break;
            case SCANNER_CODE:
                // The newest scan is the last element of the stored list.
                ArrayList<String> resultRead = ResultStore.getInstance(context).getList("result_list");
                strResultData = resultRead.get(resultRead.size() - 1);
                phoneInput.setText(strResultData);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ApkProtector_dup_0x7f0c007f);
        // context and session are assigned first because the helper methods, listeners and tasks
        // below read them.
        context = this;
        session = AppConfig.getInstance(this);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.ApkProtector_dup_0x7f090450);
        toolbar.setTitle(R.string.ApkProtector_dup_0x7f10011f);
        toolbar.setNavigationIcon(R.drawable.ApkProtector_dup_0x7f080142);
        productSpinner = (Spinner) findViewById(R.id.ApkProtector_dup_0x7f0903d3);
        productCard = (CardView) findViewById(R.id.ApkProtector_dup_0x7f0900e6);
        productLayout = (LinearLayout) findViewById(R.id.ApkProtector_dup_0x7f09024f);
        headerLayout = (RelativeLayout) findViewById(R.id.ApkProtector_dup_0x7f090251);
        productList = (RecyclerView) findViewById(R.id.ApkProtector_dup_0x7f090371);
        detailLayout = (RelativeLayout) findViewById(R.id.ApkProtector_dup_0x7f0900a8);
        emptyLayout = (LinearLayout) findViewById(R.id.ApkProtector_dup_0x7f09006f);
        loadingBar = (ProgressBar) findViewById(R.id.ApkProtector_dup_0x7f09035f);
        dottedLoader = (DottedProgressBar) findViewById(R.id.ApkProtector_dup_0x7f09038e);
        titleText = (MyTextView) findViewById(R.id.ApkProtector_dup_0x7f09046f);
        priceCard = (CardView) findViewById(R.id.ApkProtector_dup_0x7f0904a0);
        priceLayout = (LinearLayout) findViewById(R.id.ApkProtector_dup_0x7f090493);
        priceContainer = (LinearLayout) findViewById(R.id.ApkProtector_dup_0x7f0900a7);
        phoneInput = (MaterialEditText) findViewById(R.id.ApkProtector_dup_0x7f090477);
        // The typed number reaches the session through this callback. ProductLoadTask later
        // sends session.getDestinationNumber() as "nomorTujuan".
        phoneInput.addTextChangedListener(new DelayedTextWatcher(1200) {
            @Override
            public void onDelayedTextChanged(Editable s) {
                session.setDestinationNumber(s.toString());
            }
        });
        // Shows the keyboard only if some view already has focus at this point.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View activeView = this.getCurrentFocus();
        if (activeView != null) {
            inputMethodManager.showSoftInput(activeView, 0);
        }
        favoriteButtonView = findViewById(R.id.ApkProtector_dup_0x7f090087);
        FloatingActionButton contactPickerButton = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f09013f);
        FloatingActionButton favoritesButton = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f0901aa);
        FloatingActionButton scanButton = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f09039a);
        final ImageView detailToggle = (ImageView) findViewById(R.id.ApkProtector_dup_0x7f0901a7);
        optionViewOne = findViewById(R.id.ApkProtector_dup_0x7f090285);
        optionViewTwo = findViewById(R.id.ApkProtector_dup_0x7f090287);
        optionViewThree = findViewById(R.id.ApkProtector_dup_0x7f090290);
        // The option views are prepared by ViewUtils and the favourite button is hidden, which
        // matches detailsVisible starting as false.
        ViewUtils.initView(optionViewOne);
        ViewUtils.initView(optionViewTwo);
        ViewUtils.initView(optionViewThree);
        favoriteButtonView.setVisibility(View.GONE);
        // Opens or closes the options, then hides the keyboard if a view has focus.
        detailToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleDetails(v);
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View activeView = FormTransferAntarBank.this.getCurrentFocus();
                if (activeView != null) {
                    inputMethodManager.hideSoftInputFromWindow(activeView.getWindowToken(), 0);
                }
            }
        });
        // Acts as a second close control. It toggles through detailToggle so the icon's rotation
        // stays in step, then hides the keyboard.
        favoriteButtonView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleDetails(detailToggle);
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View activeView = FormTransferAntarBank.this.getCurrentFocus();
                if (activeView != null) {
                    inputMethodManager.hideSoftInputFromWindow(activeView.getWindowToken(), 0);
                }
            }
        });
        // Each action button starts its flow and then toggles the options. Clicked from the open
        // menu, this closes it.
        contactPickerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                requestContactsPermission();
                toggleDetails(detailToggle);
            }
        });
        favoritesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openFavorites();
                toggleDetails(detailToggle);
            }
        });
        scanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openScanner();
                toggleDetails(detailToggle);
            }
        });
        // Pre-fills the field from the launching intent's "NOMOR" extra, before the session's
        // destination number is taken further down.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String value = extras.getString("NOMOR");
            phoneInput.setText(value);
        }
        String languageToLoad  = "in";
        String countryToLoad  = "ID";
        // Indonesian rupiah currency format, passed to each PriceLoadTask that a spinner selection
        // starts.
        NumberFormat rupiah = NumberFormat.getCurrencyInstance(new Locale(languageToLoad, countryToLoad));
        // The toolbar's navigation icon just closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes the shared productItems list, which ProductLoadTask fills
                // before it gives the spinner its adapter.
                ProductItem produk = productItems.get(position);
                session.setProductName(produk.getName());
                // PriceLoadTask reads session.getProductId() as "idProduk", so the product id must
                // be stored before the task is started below.
                session.setProductId(produk.getId());
                // Each selection starts its own price load, using this screen's views and the
                // shared priceItems list.
                new PriceLoadTask(context,
                        productList,
                        productCard,
                        productLayout,
                        headerLayout,
                        detailLayout,
                        emptyLayout,
                        loadingBar,
                        loadingBar,
                        dottedLoader,
                        priceItems,
                        priceAdapter,
                        rupiah).execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        productList.addOnItemTouchListener(new RecyclerItemClickListener(this, productList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A price row opens Checkout only when the number field is not empty. The chosen
                // row reaches Checkout through the session; the intent carries only the "checkout"
                // flag.
                if (!phoneInput.getText().toString().isEmpty()) {
                    // position indexes priceItems, the same list the current NewsAdapter was built
                    // from.
                    NewsItem priceItem = priceItems.get(position);
                    session.setPriceId(priceItem.getId());
                    session.setNominal(priceItem.getLink());
                    session.setPrice(priceItem.getDate());
                    startActivity(new Intent(context, Checkout.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                            .putExtra("checkout", true)
                    );
                } else {
                    new AlertHelper(context).showMessage("Isi nomor HP Pelanggan");
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        // Fixed product type, sent as "idJenisProduk", and the confirm flag reset to "no". The
        // spinner stays hidden until products arrive.
        session.setProductTypeId("11");
        session.setConfirmFlag("no");
        productSpinner.setVisibility(View.GONE);
        // The product request sends the number the field holds now, not one an earlier screen left.
        session.setDestinationNumber(phoneInput.getText().toString());
        // Starts the loading chain: products first, then, in the task's onPostExecute, the prices
        // of the first product.
        new ProductLoadTask(context,
                productSpinner,
                productList,
                productCard,
                productLayout,
                headerLayout,
                detailLayout,
                emptyLayout,
                loadingBar,
                secondaryLoadingBar,
                dottedLoader,
                productItems,
                priceItems,
                priceAdapter,
                priceCard,
                titleText).execute();
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_CONTACTS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickContact();
                }
            }
        }
    }

    /**
     * Loads the products for the session's product type and destination number. On success it
     * fills the shared productItems and the spinner, stores the first product in the session and
     * starts a PriceLoadTask for it. When the reply does not fully parse or the list is empty, it
     * shows a warning and hides the product and price areas.
     */
    public class ProductLoadTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private String logTag = "CekProduk";
        private String responseText = "";
        private RecyclerView productList;
        private CardView productCard;
        private LinearLayout productLayout;
        private RelativeLayout headerLayout;
        private RelativeLayout detailLayout;
        private LinearLayout emptyLayout;
        private ProgressBar loadingBar;
        private DottedProgressBar dottedLoader;
        private Spinner productSpinner;
        private NewsAdapter priceAdapter;
        private AppConfig session;
        List<NewsItem> priceItems = new ArrayList<>();
        List<ProductItem> productItems = new ArrayList<>();
        // Filled in the background; the list on screen takes its rows on the UI thread.
        private final List<ProductItem> loaded = new ArrayList<>();

        /**
         * Keeps references to the activity's views and lists, so onPreExecute and onPostExecute
         * change them directly.
         */
        public ProductLoadTask(Context context, Spinner productSpinner, RecyclerView productList, CardView productCard,
                               LinearLayout productLayout, RelativeLayout headerLayout, RelativeLayout detailLayout,
                               LinearLayout emptyLayout, ProgressBar loadingBar, ProgressBar secondaryLoadingBar,
                               DottedProgressBar dottedLoader, List<ProductItem> productItems,
                               List<NewsItem> priceItems, NewsAdapter priceAdapter, CardView priceCard, MyTextView titleText) {
            PrefsHelper.getInstance();
            this.context = context;
            this.productSpinner = productSpinner;
            this.productList = productList;
            this.productCard = productCard;
            this.productLayout = productLayout;
            this.detailLayout = detailLayout;
            this.headerLayout = headerLayout;
            this.emptyLayout = emptyLayout;
            this.loadingBar = loadingBar;
            this.dottedLoader = dottedLoader;
            this.priceItems = priceItems;
            this.priceAdapter = priceAdapter;
            this.productItems = productItems;
        }

        @Override
        protected Void doInBackground(Void... params) {
            context = FormTransferAntarBank.this;
            session = AppConfig.getInstance(context);
            // The endpoint is the stored base URL plus a string resource, with get=produk
            // selecting the product list.
            String urlJsonArray = PrefsHelper.getVpnUrl(context) + getString(R.string.ApkProtector_dup_0x7f100198) + "?get=produk";
            HashMap<String, String> parameter = new HashMap<>();
            parameter.put("username", PrefsHelper.getLoginUsername(context));
            parameter.put("idagen", PrefsHelper.getIdAgen(context));
            parameter.put("password", PrefsHelper.getLoginPassword(context));
            parameter.put("nomorTujuan", session.getDestinationNumber());
            parameter.put("idJenisProduk", session.getProductTypeId());
            parameter.put("merchant", PrefsHelper.getMerchant(context));
            parameter.put("session_key", PrefsHelper.getSessionKey(context));
            parameter.put("lisensikey", PrefsHelper.getLisensiKey(context));
            // Logs only the parameter names, not their values.
            Log.d(logTag, "" + parameter.keySet());
            try {
                HttpClient httpClient = new HttpClient();
                responseText = httpClient.sendRequest(urlJsonArray, parameter);
                JSONArray initResult = new JSONArray(responseText);
                for (int i = 0; i < initResult.length(); i++) {
                    JSONObject jsonObject = initResult.getJSONObject(i);
                    // Names are upper-cased and hyphens become spaces, so "abc-def" shows as "ABC
                    // DEF".
                    ProductItem product = new ProductItem(
                            jsonObject.getInt("id"),
                            jsonObject.getString("nama_produk").toUpperCase().replace("-", " "),
                            jsonObject.getString("icon_produk")
                    );
                    loaded.add(product);
                }
                responseText = "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            productItems.clear();
            productItems.addAll(loaded);
            // Matches only when doInBackground reached its assignment of the "ok" literal after a
            // full parse. An empty array also parses, but the emptiness check sends it to the
            // warning branch.
            if (responseText == "ok" && !productItems.isEmpty()) {
                context = FormTransferAntarBank.this;
                session = AppConfig.getInstance(context);
                // The first product is stored as the selection before the spinner is filled, so
                // the PriceLoadTask started below sends its id. Setting the adapter can also fire
                // onItemSelected for position 0, which starts a second price load for the same
                // product.
                ProductItem produk = productItems.get(0);
                session.setProductName(produk.getName());
                session.setProductId(produk.getId());
                IconTextAdapter productSpinnerAdapter = new IconTextAdapter(context, productItems);
                productSpinner.setAdapter(productSpinnerAdapter);
                productSpinner.setVisibility(View.VISIBLE);
                productLayout.setVisibility(View.GONE);
                // Passes the activity's currencyFormat field here, not the rupiah format created
                // in onCreate.
                new PriceLoadTask(context,
                        productList,
                        productCard,
                        productLayout,
                        headerLayout,
                        detailLayout,
                        emptyLayout,
                        loadingBar,
                        loadingBar,
                        dottedLoader,
                        priceItems,
                        priceAdapter,
                        currencyFormat).execute();
            } else {
                // The failure path hides the price list, the product area and the spinner.
                new AlertHelper(context).showDialog("WARNING!", "Produk tidak di temukan.");
                priceLayout.setVisibility(View.GONE);
                productLayout.setVisibility(View.GONE);
                productSpinner.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            productItems.clear();
            productLayout.setVisibility(View.VISIBLE);
            productCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the price rows for the session's product id, fills the shared priceItems and builds a
     * fresh NewsAdapter for the RecyclerView. It shows the empty state when the reply does not
     * parse. Besides its own fields, it writes the activity's priceContainer, priceLayout and
     * layoutMode.
     */
    public class PriceLoadTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private String logTag = "CekNominal";
        private String responseText = "";
        private RecyclerView productList;
        private RelativeLayout headerLayout;
        private RelativeLayout detailLayout;
        private LinearLayout emptyLayout;
        private DottedProgressBar dottedLoader;
        private NewsAdapter priceAdapter;
        private AppConfig session;
        private NumberFormat currencyFormat;
        List<NewsItem> priceItems = new ArrayList<>();
        // Filled in the background; the list on screen takes its rows on the UI thread.
        private final List<NewsItem> loaded = new ArrayList<>();

        public PriceLoadTask(Context context, RecyclerView productList, CardView productCard, LinearLayout productLayout,
                             RelativeLayout headerLayout, RelativeLayout detailLayout, LinearLayout emptyLayout,
                             ProgressBar loadingBar, ProgressBar loadingBar1, DottedProgressBar dottedLoader,
                             List<NewsItem> priceItems, NewsAdapter priceAdapter, NumberFormat currencyFormat) {
            PrefsHelper.getInstance();
            this.context = context;
            this.productList = productList;
            // The detailLayout argument is kept as headerLayout and the headerLayout argument as
            // detailLayout. Inside this task, each field name therefore refers to the other view
            // than the same name in the activity. Both call sites pass the views in the same
            // order.
            this.headerLayout = detailLayout;
            this.detailLayout = headerLayout;
            this.emptyLayout = emptyLayout;
            this.dottedLoader = dottedLoader;
            this.priceItems = priceItems;
            this.priceAdapter = priceAdapter;
            this.currencyFormat = currencyFormat;
        }

        @Override
        protected Void doInBackground(Void... params) {
            context = FormTransferAntarBank.this;
            session = AppConfig.getInstance(context);
            String urlJsonArray = PrefsHelper.getVpnUrl(context) + getString(R.string.ApkProtector_dup_0x7f100198) + "?get=price";
            HashMap<String, String> parameter = new HashMap<>();
            parameter.put("username", PrefsHelper.getLoginUsername(context));
            parameter.put("idagen", PrefsHelper.getIdAgen(context));
            parameter.put("password", PrefsHelper.getLoginPassword(context));
            parameter.put("idProduk", String.valueOf(session.getProductId()));
            parameter.put("merchant", PrefsHelper.getMerchant(context));
            parameter.put("session_key", PrefsHelper.getSessionKey(context));
            parameter.put("lisensikey", PrefsHelper.getLisensiKey(context));
            Log.d(logTag, "" + parameter.keySet());
            try {
                HttpClient httpClient = new HttpClient();
                responseText = httpClient.sendRequest(urlJsonArray, parameter);
                JSONArray initResult = new JSONArray(responseText);
                for (int i = 0; i < initResult.length(); i++) {
                    JSONObject jsonObject = initResult.getJSONObject(i);
                    // nominal_produk is passed in both the second and the fifth position of the
                    // item.
                    NewsItem tag = new NewsItem(
                            jsonObject.getString("id"),
                            jsonObject.getString("nominal_produk"),
                            jsonObject.getString("keterangan_produk"),
                            jsonObject.getString("harga_produk"),
                            jsonObject.getString("nominal_produk"),
                            jsonObject.getString("icon_produk")
                    );
                    loaded.add(tag);
                }
                responseText = "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Copies the results on the UI thread, then shows either the list with a new adapter
            // in layout mode 2 or the empty state.
            super.onPostExecute(result);
            priceItems.clear();
            priceItems.addAll(loaded);
            if (responseText == "ok") {
                priceContainer.setVisibility(View.VISIBLE);
                context = FormTransferAntarBank.this;
                session = AppConfig.getInstance(context);
                // layoutMode is the activity's field, since this task has none of its own.
                layoutMode = 2;
                // The adapter goes into this task's own priceAdapter field. The activity's field
                // with the same name is not changed.
                priceAdapter = new NewsAdapter(context, session, priceItems, layoutMode);
                productList.setAdapter(priceAdapter);
                productList.setHasFixedSize(true);
                productList.setLayoutManager(new SpeedyLinearLayoutManager(getApplicationContext(), SpeedyLinearLayoutManager.VERTICAL, false));
                priceLayout.setVisibility(View.VISIBLE);
                this.dottedLoader.setVisibility(View.GONE);
                this.dottedLoader.stopProgress();
                this.detailLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                // Failure path: the view held in headerLayout is shown, the list is emptied again,
                // and the loader, the view held in detailLayout, the price container and the price
                // list give way to the empty state.
                headerLayout.setVisibility(View.VISIBLE);
                priceItems.clear();
                dottedLoader.stopProgress();
                detailLayout.setVisibility(View.GONE);
                priceContainer.setVisibility(View.GONE);
                priceLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            priceItems.clear();
            if (productList.getAdapter() != null) productList.getAdapter().notifyDataSetChanged();
            headerLayout.setVisibility(View.VISIBLE);
            detailLayout.setVisibility(View.VISIBLE);
            dottedLoader.setVisibility(View.VISIBLE);
            dottedLoader.startProgress();
            priceContainer.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

}
