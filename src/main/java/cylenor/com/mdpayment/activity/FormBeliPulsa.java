/*
 * Runs the phone-credit purchase screen. A destination number is typed, picked from contacts or
 * chosen from favorites into phoneInput. When the delayed watcher fires, the number is stored in
 * AppConfig and ProductLoadTask posts it to the server to get the operator's products.
 * ProductLoadTask fills the shared nominals list behind the spinner, stores the first product's id
 * and starts PriceLoadTask, which posts that id and fills the shared products list behind the
 * RecyclerView; picking another spinner entry repeats only the price step. The tasks and click
 * handlers share state only through AppConfig values (destination number, product type, product
 * id) and the two activity lists, which are cleared and refilled on the UI thread.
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
import android.widget.ImageButton;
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

import app.ui.AlertHelper;
import app.network.HttpClient;
import androidx.core.app.ActivityCompat;
import app.listener.DelayedTextWatcher;
import app.listener.RecyclerItemClickListener;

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
 * Both inner task classes are non-static, so besides their constructor arguments they also read
 * priceLayout, resultLayout, viewMode and currencyFormat straight from these activity fields.
 */
public class FormBeliPulsa extends AppCompatActivity {
    private RecyclerView productList;
    private LinearLayout resultLayout, loadingLayout, priceLayout, emptyLayout;
    private RelativeLayout progressLayout, spinnerLayout;
    private ProgressBar progressBar, progressBarSecond;
    private DottedProgressBar dottedProgress;
    private MaterialEditText phoneInput;
    private MyTextView warningText;
    private CardView spinnerCard;
    private AppConfig prefs;
    private Spinner nominalSpinner;
    private String phonePrefix;
    private Context context;
    private CardView productCard;
    private View sideViewFirst, sideViewSecond, detailView;
    /**
     * Tracks whether the side buttons and the detail overlay are shown; toggleDetails is the only
     * method that assigns it.
     */
    private boolean detailsVisible = false;
    private NewsAdapter productAdapter;

    /**
     * The same list object is handed to every PriceLoadTask and to the NewsAdapter it builds, so a
     * row position in the RecyclerView indexes straight into this list in the click handler.
     */
    private List<NewsItem> products = new ArrayList<NewsItem>();
    /**
     * Backs the spinner through IconTextAdapter, and the spinner's selected position is used as an
     * index into it, so the list and the spinner's adapter have to stay in step.
     */
    final List<ProductItem> nominals = new ArrayList<ProductItem>();
    private NumberFormat currencyFormat;
    /**
     * Starts at 4 and is set to 0 when a price list is shown; the value is passed to NewsAdapter
     * as its mode.
     */
    private int viewMode = 4;

    // Launch phone picker.
    private void pickContact() {
        // The type limits the picker to phone entries, so the returned URI points at rows with a
        // NUMBER column; the result is handled by the RESULT_OK branch of onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, 1);
    }

    private void openFavoriteNumbers() {
        Intent favoriteIntent = new Intent(context, NomorFavorit.class);
        // The favorites screen is expected to answer with result code 99 and the chosen number in
        // a NOMOR extra, which onActivityResult reads.
        startActivityForResult(favoriteIntent, 99);
    }

    private void toggleDetails(View view) {
        // The new state is whatever ViewUtils.toggle returns when asked for the opposite of the
        // current one, and the branch below shows or hides both side buttons and the overlay to
        // match it.
        detailsVisible = ViewUtils.toggle(view, !detailsVisible);

        if (detailsVisible) {
            ViewUtils.show(sideViewFirst);
            ViewUtils.show(sideViewSecond);
            detailView.setVisibility(View.VISIBLE);
        } else {
            ViewUtils.hide(sideViewFirst);
            ViewUtils.hide(sideViewSecond);
            detailView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation returns to MainActivity with the activities above it cleared and issplash
        // set, while the toolbar's own navigation listener set in onCreate calls finish() instead.
        startActivity(new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("issplash", true));
        return true;
    }

    @SuppressLint("Range")
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // The branch is chosen by resultCode alone: RESULT_OK is read as a contact pick, while the
        // favorites screen's code 99 is read as a number in the NOMOR extra.
        if (resultCode == Activity.RESULT_OK) {
            data.getData();
            Uri contactData = data.getData();
            // Two queries run on the picked URI: the first projects only the phone number, and the
            // second returns full rows so the display name can be read. Both rely on the URI
            // yielding at least one row.
            Cursor c = getContentResolver().query(contactData, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            Cursor c1 = getContentResolver().query(contactData, null, null, null, null);
            c.moveToFirst();
            c1.moveToFirst();
            String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String name = c1.getString(c1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

            // Plus signs, spaces and dashes are stripped before the prefix rules below, so "+62
            // 812-3456" becomes "628123456".
            String normalized_nomor = number.replace("+", "").replace(" ", "").replace("-", "");

            // Convert the 62 country code or a bare 8 prefix to the local 0 prefix
            if(normalized_nomor.startsWith("62")){
                // Continuing the example, "628123456" becomes "08123456"; since the result now
                // starts with 0, the bare-8 rule below no longer applies.
                normalized_nomor = "0" + normalized_nomor.substring(2, normalized_nomor.length());}
            if(normalized_nomor.startsWith("8")){
                // A number saved without any prefix, such as "812345", becomes "0812345".
                normalized_nomor = "0"+normalized_nomor;}

            // Setting the text, clearing it and then appending leaves the normalized number in the
            // field, with the contact's name shown in a message in between. When the number is
            // empty the append is skipped and the field stays blank.
            phoneInput.setText(normalized_nomor);
            phoneInput.setText("");
            new AlertHelper(context).showMessage(name);
            if (!TextUtils.isEmpty(normalized_nomor)) {
                phoneInput.append(normalized_nomor);
            }
        } else if (resultCode == 99) {
            // data is dereferenced directly, so the favorites screen must return an Intent
            // together with code 99.
            String nomorfavoritnya = data.getStringExtra("NOMOR");
            phoneInput.setText(nomorfavoritnya);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beli_pulsa);
        // Kept as a field because the listeners and tasks use it to build intents, dialogs and
        // adapters.
        context = this;
        prefs = AppConfig.getInstance(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.beli_pulsa);
        toolbar.setNavigationIcon(R.drawable.ic_keyboard_arrow_left);

        nominalSpinner = (Spinner) findViewById(R.id.nominalProduct);
        spinnerCard = (CardView) findViewById(R.id.cardViewSpinner);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_data);
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);

        productList = (RecyclerView) findViewById(R.id.recycler_view);
        spinnerLayout = (RelativeLayout) findViewById(R.id.layoutSpinner);
        emptyLayout = (LinearLayout) findViewById(R.id.list_info);

        progressBar=  findViewById(R.id.progressBar);
        dottedProgress= findViewById(R.id.progress);
        warningText = findViewById(R.id.warningText);
        productCard = (CardView) findViewById(R.id.productCard);
        resultLayout = (LinearLayout) findViewById(R.id.layoutResult);
        priceLayout = (LinearLayout) findViewById(R.id.priceProduct);

        phoneInput = (MaterialEditText) findViewById(R.id.numberInput);
        phoneInput.addTextChangedListener(new DelayedTextWatcher(1100L) {
            @Override
            public void onDelayedTextChanged(Editable value) {
                // ProductLoadTask reads the number back from prefs.getDestinationNumber() as
                // "nomorTujuan", so it has to be stored before the task is started.
                prefs.setDestinationNumber(value.toString());
                // Look up the operator's products once the first five digits are known
                if (value.length() > 4) {
                    phonePrefix = value.toString();
                    // The prefix is the first five characters, so "08123456" gives "08123"; the
                    // length test above keeps substring(0, 5) in range.
                    phonePrefix = phonePrefix.substring(0, 5);
                    // Both shared lists are emptied, the recycler is told and the spinner is
                    // hidden, so entries from the previous number are gone while the new lookup
                    // runs.
                    nominals.clear();
                    products.clear();
                    if (productList.getAdapter() != null) productList.getAdapter().notifyDataSetChanged();
                    loadingLayout.setVisibility(View.VISIBLE);
                    nominalSpinner.setVisibility(View.GONE);
                    spinnerLayout.setVisibility(View.GONE);
                    // The task receives spinnerCard as its cardView and the loading_data layout as
                    // its layout, which it shows before the request starts.
                    new ProductLoadTask(context, phonePrefix, nominalSpinner, productList, spinnerCard,
                            loadingLayout, progressLayout, spinnerLayout, emptyLayout, progressBar, progressBarSecond,
                            dottedProgress, nominals,products, productAdapter, productCard,warningText).execute();
                } else if(value.length()<5){
                    nominals.clear();
                    products.clear();
                    nominalSpinner.setVisibility(View.GONE);
                    spinnerLayout.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.GONE);
                }
            }
        });

        InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view1 = getCurrentFocus();
        // The keyboard is requested only when some view already has focus at this point; otherwise
        // nothing happens.
        if (view1 != null) { inputMgr.showSoftInput(view1, 0); }

        detailView= findViewById(R.id.view_detail);

        ImageButton callSupport = (FloatingActionButton) findViewById(R.id.fab_mail);
        ImageButton serviceFavorit = (FloatingActionButton) findViewById(R.id.fab_phone);
        final ImageView detailsToggle = (ImageView) findViewById(R.id.detailsToggle);

        sideViewFirst = findViewById(R.id.viewFirst);
        sideViewSecond= findViewById(R.id.viewSecond);
        ViewUtils.reset(sideViewFirst);
        ViewUtils.reset(sideViewSecond);
        // The overlay starts GONE to match detailsVisible being false, so the first toggle shows
        // it.
        detailView.setVisibility(View.GONE);

        detailsToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the panel and then closes the soft keyboard for whichever view
                // has focus.
                toggleDetails(view);
                InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) { inputMgr.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0); }
            }
        });

        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the overlay toggles through detailsToggle, so the same view is passed
                // to ViewUtils.toggle whichever control was tapped.
                toggleDetails(detailsToggle);
                InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) { inputMgr.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0); }
            }
        });

        callSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact picker opens only once READ_CONTACTS is available, while the panel
                // is toggled right away in either case.
                checkContactsPermission();
                toggleDetails(detailsToggle);
             }
        });

        serviceFavorit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening favorites and toggling the panel happen together, and the chosen number
                // comes back later through onActivityResult.
                openFavoriteNumbers();
                toggleDetails(detailsToggle);
            }
        });
        // A NOMOR extra prefills the number; setText notifies the text watcher registered above,
        // just as typed input does.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String nomorYgDipilih = extras.getString("NOMOR");
            phoneInput.setText(nomorYgDipilih);
        }

        // Rupiah formatting for the Indonesian locale, handed to every PriceLoadTask started from
        // the spinner listener.
        final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nominalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
                // The position indexes nominals directly, which works because the spinner's
                // IconTextAdapter was built from this same list in ProductLoadTask.
                ProductItem selectedProduct = nominals.get(i);

                // PriceLoadTask sends prefs.getProductId() as "idProduk", so the selected id is
                // stored before the task runs.
                prefs.setProductName(selectedProduct.getName());
                prefs.setProductId(selectedProduct.getId());
                // Inside the task, progressLayout arrives as its loadingLayout and spinnerLayout
                // as its errorLayout, so those are the two RelativeLayouts it shows and hides.
                new PriceLoadTask(context, productList, spinnerCard,
                        loadingLayout, progressLayout, spinnerLayout, emptyLayout,
                        progressBar, progressBar, dottedProgress,
                        products, productAdapter, currencyFormat).execute();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) { }
        });

        productList.addOnItemTouchListener(new RecyclerItemClickListener(this, productList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                NewsItem selectedProduct = products.get(position);
                // The clicked row's id, link and date values are stored as price id, nominal and
                // price before the check below, whether or not checkout opens.
                prefs.setPriceId(selectedProduct.getId());
                prefs.setNominal(selectedProduct.getLink());
                prefs.setPrice(selectedProduct.getDate());

                // Only a description equal to this exact markup string counts as a working
                // product. Any other text, including the same words with different formatting,
                // shows the disruption message instead.
                if(selectedProduct.getDescription().equals("<font color=#009900>Produk normal</font>")){
                    startActivity(new Intent(context, Checkout.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                            .putExtra("checkout", true));
                }else{
                    new AlertHelper(context).showMessage("Maaf produk ini sedang gangguan!");
                }
            }
            @Override
            public void onItemLongClick(View view, int position) { }
        }));

        // ProductLoadTask sends prefs.getProductTypeId() as "idJenisProduk", so this screen's
        // product type is stored here.
        prefs.setProductTypeId("1");
        prefs.setConfirmFlag("no");
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request code 11 is used by both permission requests in checkContactsPermission. The
        // picker opens only when the first result is a grant; a denial does nothing.
        switch (requestCode) {
            case 11:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickContact();
                }
                break;
            default:
                break;
        }
    }

    public void checkContactsPermission() {
        // Below API 23 permissions are granted at install time, so the picker opens directly.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // When the system says a rationale is due, the request is sent only after the
                // explanatory dialog is dismissed; otherwise it is requested immediately.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_CONTACTS)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context)
                            .setTitle("Contacts access needed")
                            .setMessage("please confirm Contacts access")
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @TargetApi(23)
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                                            11);
                                }
                            });
                    builder.show();
                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_CONTACTS},
                            11);
                }
            } else {
                pickContact();
            }
        } else {
            pickContact();
        }
    }

    /**
     * Fetches prices for the product id stored through setProductId and fills the shared products
     * list. On success it shows that list with a NewsAdapter in view mode 0.
     */
    public class PriceLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Set to "ok" only after every array element has been parsed, and onPostExecute chooses
         * its branch from that.
         */
        private String response = "";
        private AppConfig prefs;
        private Context context;
        private String logTag = "CekNominal";
        private RelativeLayout loadingLayout, errorLayout;
        private LinearLayout emptyLayout;
        private DottedProgressBar dottedProgress;
        /**
         * Replaced in the constructor by the activity's products list, so clearing and refilling
         * it here changes what the RecyclerView shows.
         */
        List<NewsItem> products = new ArrayList<>();
        // Filled in the background; the list on screen takes its rows on the UI thread.
        private final List<NewsItem> loaded = new ArrayList<>();
        private NewsAdapter adapter;
        private RecyclerView recyclerView;
        private NumberFormat format;

        /**
         * Both callers pass the activity's progressLayout as loadingLayout and spinnerLayout as
         * errorLayout, so those names here refer to those views.
         */
        public PriceLoadTask(Context context, RecyclerView recyclerView, CardView cardView, LinearLayout layout,
                             RelativeLayout loadingLayout, RelativeLayout errorLayout, LinearLayout emptyLayout,
                             ProgressBar progressBar, ProgressBar progressBar0, DottedProgressBar dottedProgress,
                             List<NewsItem> products, NewsAdapter adapter, NumberFormat currencyFormat){
            super();
            PrefsHelper.getInstance();
            this.context=context;
            this.recyclerView=recyclerView;
            this.loadingLayout=loadingLayout;
            this.errorLayout=errorLayout;
            this.emptyLayout=emptyLayout;
            this.dottedProgress=dottedProgress;
            this.products=products;
            this.adapter=adapter;
            format = format;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // context is reset to the enclosing activity here, whatever the constructor received.
            context = FormBeliPulsa.this;
            prefs = AppConfig.getInstance(context);
            // The endpoint is the stored base URL plus the full_url string resource, with
            // get=price as the query.
            String url = PrefsHelper.getVpnUrl(context) + context.getString(R.string.full_url) + "?get=price";
            HashMap<String, String> data = new HashMap<>();
            data.put("username", PrefsHelper.getLoginUsername(context));
            data.put("idagen", PrefsHelper.getIdAgen(context));
            data.put("password", PrefsHelper.getLoginPassword(context));
            // idProduk is read from prefs at request time, so it is whichever id was stored last:
            // the spinner selection or the first product set by ProductLoadTask.
            data.put("idProduk", String.valueOf(prefs.getProductId()));
            data.put("merchant", PrefsHelper.getMerchant(context));
            data.put("session_key" ,PrefsHelper.getSessionKey(context));
            data.put("lisensikey" ,PrefsHelper.getLisensiKey(context));

            // Only the seven parameter names are logged, not their values.
            Log.d(logTag, ""+data.keySet());
            try {
                HttpClient client = new HttpClient();
                response = client.post(url, data);
                // A response that is not a JSON array, or an element missing any of the five keys
                // read below, throws JSONException. The catch then skips the line that sets
                // response to "ok", so onPostExecute takes its failure branch.
                JSONArray jsonArray = new JSONArray(response);
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonRes = jsonArray.getJSONObject(i);
                    // nominal_produk is read twice, filling both the second and the fifth
                    // constructor slot.
                    NewsItem product= new NewsItem(
                            jsonRes.getString("id"),
                            jsonRes.getString("nominal_produk"),
                            jsonRes.getString("keterangan_produk"),
                            jsonRes.getString("harga_produk"),
                            jsonRes.getString("nominal_produk"),
                            jsonRes.getString("icon_produk"));
                    loaded.add(product);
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
            // The shared list takes the parsed rows on the UI thread before the branch is chosen.
            products.clear();
            products.addAll(loaded);
            // Success means parsing reached its end, so an empty array still counts and shows an
            // empty price list.
            if (response == "ok") {
                priceLayout.setVisibility(View.VISIBLE);
                prefs = AppConfig.getInstance(context);
                viewMode = 0;
                // A new adapter is built over the shared list on every success, after viewMode is
                // set to 0.
                adapter = new NewsAdapter(context, prefs,
                        products, viewMode);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                RecyclerView.LayoutManager layoutManager = new SpeedyLinearLayoutManager(getApplicationContext(),
                        SpeedyLinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);

                resultLayout.setVisibility(View.VISIBLE);
                dottedProgress.setVisibility(View.GONE);
                dottedProgress.stopProgress();
                loadingLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                // On failure the list is emptied, the loading views and result area are hidden and
                // the empty-state layout is shown, while the spinner container stays visible.
                errorLayout.setVisibility(View.VISIBLE);
                products.clear();
                dottedProgress.stopProgress();
                loadingLayout.setVisibility(View.GONE);
                priceLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list is cleared and the current adapter notified before the request, so rows of
            // the previous product are not shown while prices load.
            products.clear();
            if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
            // Shows the spinner container (passed as errorLayout) along with the progress layout
            // and the dotted progress bar, and hides the price and empty layouts.
            errorLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            dottedProgress.setVisibility(View.VISIBLE);
            dottedProgress.startProgress();
            priceLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the operator's products for the number in prefs.getDestinationNumber() and the type in
     * prefs.getProductTypeId(), then fills the shared nominals list used by the spinner.
     */
    public class ProductLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Stays null unless parsing completes, in which case it becomes "ok".
         */
        private String response;
        private AppConfig prefs;
        private Context context;
        private Spinner spinner;
        private String logTag = "CekProduk";
        private RelativeLayout progressLayout, spinnerLayout;
        private LinearLayout loadingLayout, emptyLayout;
        private ProgressBar progressBar;
        private DottedProgressBar dottedProgress;
        /**
         * Both lists are replaced in the constructor by the activity's products and nominals
         * lists.
         */
        List<NewsItem> products = new ArrayList<NewsItem>();
        List<ProductItem> nominals = new ArrayList<>();
        // Filled in the background; the list on screen takes its rows on the UI thread.
        private final List<ProductItem> loaded = new ArrayList<>();
        private RecyclerView recyclerView;
        private NewsAdapter adapter;
        private CardView cardView;

        /**
         * layout becomes loadingLayout, the view shown while products load, and cardView is the
         * spinner card made visible in onPreExecute.
         */
        public ProductLoadTask(Context context, String phonePrefix,
                               Spinner spinner, RecyclerView recyclerView,
                               CardView cardView, LinearLayout layout,
                               RelativeLayout progressLayout,RelativeLayout spinnerLayout,
                               LinearLayout emptyLayout, ProgressBar progressBar, ProgressBar progressBar0,
                               DottedProgressBar dottedProgress, List<ProductItem> nominals,
                               List<NewsItem> products, NewsAdapter adapter, CardView productCard, MyTextView warningText){
            super();
            PrefsHelper.getInstance();
            this.context = context;
            this.spinner = spinner;
            this.recyclerView= recyclerView;
            this.cardView = cardView;
            this.loadingLayout= layout;
            this.progressLayout = progressLayout;
            this.spinnerLayout = spinnerLayout;
            this.emptyLayout = emptyLayout;
            this.progressBar=progressBar;
            this.dottedProgress = dottedProgress;
            this.products = products;
            this.adapter = adapter;
            this.nominals = nominals;
        }

        @Override
        protected Void doInBackground(Void... params) {
            context = FormBeliPulsa.this;
            prefs = AppConfig.getInstance(context);
            String url = PrefsHelper.getVpnUrl(context)+ context.getString(R.string.full_url) + "?get=produk";

            HashMap<String, String> data = new HashMap<String, String>();
            data.put("username", PrefsHelper.getLoginUsername(context));
            data.put("idagen", PrefsHelper.getIdAgen(context));
            data.put("password", PrefsHelper.getLoginPassword(context));
            // The full stored number is sent rather than the five-character prefix, and
            // idJenisProduk is the type set to "1" in onCreate.
            data.put("nomorTujuan", prefs.getDestinationNumber());
            data.put("idJenisProduk", prefs.getProductTypeId());
            data.put("merchant", PrefsHelper.getMerchant(context));
            data.put("session_key" ,PrefsHelper.getSessionKey(context));
            data.put("lisensikey" ,PrefsHelper.getLisensiKey(context));
            // Only the eight parameter names are logged, not their values.
            Log.d(logTag, ""+data.keySet());

            try {
                HttpClient client = new HttpClient();
                response = client.post(url, data);
                JSONArray jsonArray = new JSONArray(response);
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonRes = jsonArray.getJSONObject(i);
                    // Names are uppercased with dashes turned to spaces, so "telkomsel-10k"
                    // becomes "TELKOMSEL 10K". getInt throws JSONException for an id that cannot
                    // be read as an integer, which skips setting response to "ok".
                    ProductItem product= new ProductItem(
                            jsonRes.getInt("id"),
                            jsonRes.getString("nama_produk").toUpperCase().replace("-"," "),
                            jsonRes.getString("icon_produk"));
                    loaded.add(product);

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
            nominals.clear();
            nominals.addAll(loaded);
            // An empty array parses successfully but still takes the warning branch because of the
            // isEmpty test.
            if (response == "ok" && !nominals.isEmpty()) {

                prefs = AppConfig.getInstance(context);
                // The first product is stored as the current one before the spinner gets its
                // adapter, so the price request below can read its id from prefs.
                ProductItem selectedProduct = nominals.get(0);
                prefs.setProductName(selectedProduct.getName());
                prefs.setProductId(selectedProduct.getId());

                IconTextAdapter adapter = new IconTextAdapter(context, nominals);
                spinner.setAdapter(adapter);
                spinner.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                // Prices for that first product load right away, using the same view roles as the
                // spinner listener and this task's shared products list.
                new PriceLoadTask(context, recyclerView,
                        cardView, loadingLayout, progressLayout, spinnerLayout, emptyLayout, progressBar,
                        progressBar, dottedProgress, products, this.adapter, currencyFormat).execute();
            } else {
                // When no products arrive, the user is warned and the result area, the loading
                // layout and the spinner are hidden.
                AlertHelper alb = new AlertHelper(context);
                alb.showDialog("WARNING!", "Produk tidak di temukan.");
                resultLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                spinner.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // nominals is cleared before the request, and the new rows are added only in
            // onPostExecute.
            nominals.clear();
            loadingLayout.setVisibility(View.VISIBLE);
            cardView.setVisibility(View.VISIBLE);
        }
    }
}
