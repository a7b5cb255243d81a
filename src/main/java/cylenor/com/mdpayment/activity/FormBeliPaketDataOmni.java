/*
 * Lets the user pick a data package for a phone number and move on to checkout. The number is
 * typed in, picked from contacts, chosen from the favourites screen or passed in as the "NOMOR"
 * extra. Once the text settles at five or more characters, ProductFetchTask asks the server for
 * products and fills the spinner. It then selects the first product and chains a PriceFetchTask,
 * which fills the RecyclerView with prices. The AppConfig session is the shared state: the
 * activity writes the destination number, product type id and product id, and the background tasks
 * read them back when building requests. Tapping a price stores its id, nominal and price in the
 * session, then opens Checkout only when the price's description marks the product as normal.
 */
package cylenor.com.mdpayment.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.widget.Button;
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

import customfonts.MyTextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.ui.AlertHelper;
import app.network.HttpClient;
import androidx.core.app.ActivityCompat;
import app.listener.DelayedTextWatcher;
import app.listener.RecyclerItemClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class   FormBeliPaketDataOmni extends AppCompatActivity{
    private MaterialEditText editNomor;
    private Button exitButton;
    private View viewBackdrop;
    private View viewPanelTop, viewPanelBottom;
    private AppConfig session;
    private Context context;
    /**
     * Backs the price RecyclerView; both tasks get this same list by reference and refill it on
     * the UI thread.
     */
    private List<NewsItem> priceItems = new ArrayList<>();
    /**
     * Backs the product spinner; spinner positions index straight into this list.
     */
    final List<ProductItem> productItems = new ArrayList<>();

    private Spinner spinnerProduk;
    private LinearLayout layoutLoadingProduk;
    private CardView cardProduk, cardPrice;
    private RelativeLayout layoutPriceProgress, layoutPriceEmpty;
    private ProgressBar progressBar;
    private MyTextView textEmptyMessage;

    private LinearLayout layoutPriceRetry, layoutPriceContent, layoutPriceCard;
    private RecyclerView recyclerPrices;
    private NewsAdapter priceAdapter;

    private String  nomorTujuan;

    /**
     * Passed to NewsAdapter; a successful PriceFetchTask sets it to 0 before building the adapter,
     * so 4 lasts only until the first price load.
     */
    private int spanCount = 4;
    /**
     * Counts automatic price retries: reset to 0 on each spinner selection and raised by a failed
     * PriceFetchTask until it reaches 3.
     */
    public int retryCount = 0;
    private NumberFormat currencyFormat;
    /**
     * Mirrors whether the contact/favourite panel is open; it starts false to match the hidden
     * panels prepared in onCreate.
     */
    private boolean panelVisible = false;

    /**
     * Uses request code 1 and limits the picker to phone entries; onActivityResult treats any
     * RESULT_OK as a returned contact.
     */
    private void  pickContact(){
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, 1);
    }

    /**
     * Uses request code 99; onActivityResult reads the "NOMOR" extra when the result code, not the
     * request code, is 99 or 100.
     */
    private void openFavoriteNumber() {
        startActivityForResult(new Intent(context, NomorFavorit.class), 99);
    }

    /**
     * Forces the header visible and fully opaque in case the layout starts it hidden or faded.
     */
    private void showHeaderLayout() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.ApkProtector_dup_0x7f09028f);
        layout.setVisibility(View.VISIBLE);
        layout.setAlpha(1.0f);
    }

    private void togglePanel(View view) {
        // Asks ViewUtils.toggleState for the opposite of the current state; its return value is
        // stored in panelVisible and also picks the branch, so the flag and the views stay in
        // step.
        if (panelVisible = ViewUtils.toggleState(view, !panelVisible)) {
            ViewUtils.showView(viewPanelTop);
            ViewUtils.showView(viewPanelBottom);
            // The backdrop appears with the panel so that tapping outside the panel closes it.
            viewBackdrop.setVisibility(View.VISIBLE);
        } else {
            ViewUtils.hideView(viewPanelTop);
            ViewUtils.hideView(viewPanelBottom);
            viewBackdrop.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returns to MainActivity, clearing activities above it, with "issplash" set; returning
        // true marks the up action as handled.
        startActivity(new Intent(context,
                MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("issplash", true));
        return true;
    }

    public void requestContactsPermission() {
        // Below API 23 permissions are granted at install, so the picker opens directly; on newer
        // versions it opens only when READ_CONTACTS is already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                // Provide an additional rationale to the user if the permission was not granted
                // and the user would benefit from additional context for the use of the permission.
                // For example if the user has previously denied the permission.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        FormBeliPaketDataOmni.this, Manifest.permission.READ_CONTACTS)) {
                    // The permission request is sent from the dismiss listener, so the user sees
                    // the explanation before the system prompt; the return stops a second request
                    // below.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Contacts access needed");
                    builder.setMessage("please confirm Contacts access");
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            FormBeliPaketDataOmni.this.requestPermissions(
                                    new String[]{Manifest.permission.READ_CONTACTS},
                                    11);
                        }
                    });
                    builder.show();
                    return;
                }
                // Request code 11 is the only code onRequestPermissionsResult acts on, which then
                // opens the picker.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        11);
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
        // The branch is chosen by result code: RESULT_OK is treated as a contact pick, while 99 or
        // 100 come back from the favourites screen.
        if (resultCode == RESULT_OK) {
            Uri result = data.getData();
            result = data.getData();
            // The same contact URI is queried twice: once projecting only the phone number, once
            // with all columns so the display name can be read.
            Cursor c1 = getContentResolver().query(result, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            Cursor c2 = getContentResolver().query(result, null, null, null, null);

            // Only the first row of each cursor is read.
            c1.moveToFirst();
            c2.moveToFirst();

            String nomor = c1.getString(c1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String nama = c2.getString(c2.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            // Strips "+", spaces and dashes, then rewrites the country prefix; for example "+62
            // 812-3456-789" becomes "628123456789", then "08123456789".
            nomor = nomor.replace("+", "").replace(" ", "").replace("-", "");

            if (nomor.startsWith("62")) {
                nomor = "0" + nomor.substring(2);
            }

            // Covers numbers stored without any prefix, e.g. "8123456789" becomes "08123456789".
            if (nomor.startsWith("8")) {
                nomor = "0" + nomor;
            }
            // The field ends up holding nomor either way; clearing and appending makes each pick a
            // fresh text change for the delayed watcher.
            editNomor.setText(nomor);
            editNomor.setText("");
            // Shows the picked contact's display name to the user.
            new AlertHelper(context).showMessage(nama);
            if (!TextUtils.isEmpty(nomor)) {
                editNomor.append(nomor);
            }

        } else if (resultCode == 99 || resultCode == 100) {
            String phoneNumber = data.getStringExtra("NOMOR");
            editNomor.setText(phoneNumber);
        }

    }

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.ApkProtector_dup_0x7f0c0079);

        // The activity itself serves as context for the session, the dialogs and both fetch tasks.
        context = FormBeliPaketDataOmni.this;
        session = AppConfig.getInstance(context);

        PrefsHelper.setSessionActivity(context, "FormBeliPaket");
        Toolbar toolbar = (Toolbar) findViewById(R.id.ApkProtector_dup_0x7f090450);
        toolbar.setTitle(R.string.ApkProtector_dup_0x7f100119);
        toolbar.setNavigationIcon(R.drawable.ApkProtector_dup_0x7f080142);

        spinnerProduk = (Spinner) findViewById(R.id.ApkProtector_dup_0x7f0903d3);
        cardProduk = (CardView) findViewById(R.id.ApkProtector_dup_0x7f0900e6);
        layoutLoadingProduk  = (LinearLayout) findViewById(R.id.ApkProtector_dup_0x7f09024f);
        layoutPriceProgress = (RelativeLayout) findViewById(R.id.ApkProtector_dup_0x7f090251);
        recyclerPrices = (RecyclerView) findViewById(R.id.ApkProtector_dup_0x7f090371);
        layoutPriceEmpty = (RelativeLayout) findViewById(R.id.ApkProtector_dup_0x7f0900a8);
        layoutPriceRetry = (LinearLayout) findViewById(R.id.ApkProtector_dup_0x7f09006f);
        progressBar = (ProgressBar) findViewById(R.id.ApkProtector_dup_0x7f09035f);
        textEmptyMessage = (MyTextView) findViewById(R.id.ApkProtector_dup_0x7f09046f);
        cardPrice = (CardView) findViewById(R.id.ApkProtector_dup_0x7f0904a0);
        layoutPriceContent = (LinearLayout) findViewById(R.id.ApkProtector_dup_0x7f090493);
        layoutPriceCard = (LinearLayout) findViewById(R.id.ApkProtector_dup_0x7f0900a7);

        editNomor = (MaterialEditText) findViewById(R.id.ApkProtector_dup_0x7f090477);
        showHeaderLayout();
        // The delayed callback runs with the debounce argument of 1100, so fast typing does not
        // start a fetch per keystroke.
        editNomor.addTextChangedListener(new DelayedTextWatcher(1100) {

            @Override
            public void onDelayedTextChanged(Editable editable) {
                // The whole typed text is stored through setDestinationNumber. Both fetch tasks send it
                // back as nomorTujuan, so the server gets the full number, not the five-character
                // prefix.
                session.setDestinationNumber(editable.toString());
                // Five or more characters start a product fetch; e.g. "08123456789" leaves "08123"
                // in nomorTujuan.
                if (editable.length() > 4) {
                    // ambil edit text nomor tujuan
                    nomorTujuan = editable.toString();
                    nomorTujuan = nomorTujuan.substring(0, 5);

                    // Both lists are emptied before the fetch so rows from the previous number do
                    // not stay on screen, and the adapter is told the price list changed.
                    productItems.clear();
                    priceItems.clear();
                    if (recyclerPrices.getAdapter() != null) recyclerPrices.getAdapter().notifyDataSetChanged();

                    // The loading row replaces the spinner until ProductFetchTask has products to
                    // show.
                    layoutLoadingProduk.setVisibility(View.VISIBLE);
                    spinnerProduk.setVisibility(View.GONE);
                    layoutPriceEmpty.setVisibility(View.GONE);

                    // Fetch data produk
                    new ProductFetchTask(context, spinnerProduk, recyclerPrices,  cardProduk,
                            layoutLoadingProduk, layoutPriceProgress, layoutPriceEmpty, layoutPriceRetry,
                            progressBar, productItems, priceItems, priceAdapter, cardPrice, textEmptyMessage).execute();

                } else if (editable.length() < 5) {
                    productItems.clear();
                    priceItems.clear();

                    spinnerProduk.setVisibility(View.GONE);
                    layoutPriceEmpty.setVisibility(View.GONE);
                    layoutPriceContent.setVisibility(View.GONE);
                }
            }
        });

        // Opens the keyboard only if some view already has focus at this point; getCurrentFocus
        // can return null.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            imm.showSoftInput(view, 0);
        }
        //final kontak
        viewBackdrop = (View) findViewById(R.id.ApkProtector_dup_0x7f090087);
        FloatingActionButton ftnContact = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f09013f);
        FloatingActionButton favorite_number = (FloatingActionButton) findViewById(R.id.ApkProtector_dup_0x7f0901aa);
        ImageView toggle_panel = (ImageView) findViewById(R.id.ApkProtector_dup_0x7f0901a7);
        viewPanelTop = (View) findViewById(R.id.ApkProtector_dup_0x7f090285);
        viewPanelBottom = (View) findViewById(R.id.ApkProtector_dup_0x7f090287);

        // Panels start hidden and the backdrop gone, matching panelVisible being false.
        ViewUtils.prepareHidden(viewPanelTop);
        ViewUtils.prepareHidden(viewPanelBottom);
        viewBackdrop.setVisibility(View.GONE);

        // Besides toggling the panel, hides the keyboard so it does not cover the opened panel.
        toggle_panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel(v);

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        // The toggle is passed the toggle_panel view, not the backdrop, so it acts on the same
        // view as the toggle button.
        viewBackdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel(toggle_panel);

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        //button exit
        exitButton = (Button) findViewById(R.id.ApkProtector_dup_0x7f090116);
        // finish closes the screen, then System.exit(1) ends the whole process, not just this
        // activity.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                System.exit(1);
            }
        });

        // Starts the contact pick, or the permission flow, and toggles the panel in the same tap.
        ftnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestContactsPermission();
                togglePanel(toggle_panel);
            }
        });

        favorite_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFavoriteNumber();
                togglePanel(toggle_panel);
            }
        });


        // A "NOMOR" extra pre-fills the field; this goes through the text watcher like typing, so
        // five or more characters start a product fetch.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            String phoneNumber = extras.getString("NOMOR");
            editNomor.setText(phoneNumber);
        }

        // An Indonesian-locale currency formatter, handed to every PriceFetchTask started from the
        // spinner.
        NumberFormat rupiahFormat = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));

        // The toolbar's back arrow exits the process the same way the exit button does.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                System.exit(1);
            }
        });

        // Pilihan Produk → otomatis ambil nominal/harga
        spinnerProduk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes productItems, the same list the spinner's IconTextAdapter was
                // built from in ProductFetchTask.
                ProductItem selected = productItems.get(position);

                // The name and id are kept in session. PriceFetchTask reads the id back through
                // getProductId.
                session.setProductName(selected.getName());
                session.setProductId(selected.getId());

                // Fetch data harga
                retryCount = 0;
                new PriceFetchTask(context, recyclerPrices, cardProduk, layoutLoadingProduk,
                        layoutPriceProgress, layoutPriceEmpty, layoutPriceRetry, progressBar,
                        priceItems, priceAdapter, rupiahFormat).execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        /*Fetcher Price*/

        recyclerPrices.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerPrices,new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View v, int position) {
                // position maps into priceItems, which the NewsAdapter built in PriceFetchTask
                // displays.
                NewsItem item = priceItems.get(position);
                session.setPriceId(item.getId());
                // Nominal and price come from getLink and getDate; which JSON fields feed them is
                // set by the argument order of the NewsItem constructor call in PriceFetchTask.
                session.setNominal(item.getLink());
                session.setPrice(item.getDate());

                // An exact string match on the description, HTML markup included; any other text,
                // even with different spacing, shows the outage message instead of opening
                // checkout.
                if(item.getDescription().equals("<font color=#009900>Produk normal</font>")) {
                    startActivity(new Intent(context,
                            Checkout.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                            .putExtra("checkout", true));
                }else{
                    new AlertHelper(context).showMessage("Maaf produk ini sedang gangguan!");
                }
            }

            @Override
            public void onItemLongClick(View v, int position) {
            }
        }));

        //SETTING BOSS COY
        session.setProductTypeId("212");
        session.setConfirmFlag("no");
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only the contacts request code is handled; other codes are ignored.
        if (requestCode != 11) {
            return;
        }

        // The picker opens only when the first result is granted; a denial or an empty result
        // array does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickContact();
        }
    }

    /*ASYNTASK*/


    public class PriceFetchTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private AppConfig session;
        private RecyclerView recyclerView;
        private ProgressBar progressBar;
        private RelativeLayout layoutProgress, layoutEmpty;
        private LinearLayout layoutRetry, layoutLoading;
        /**
         * Holds the list passed to the constructor, normally the activity's own priceItems, so
         * clearing it here also clears the screen's data.
         */
        List<NewsItem> priceItems;
        // Filled in the background; the list on screen takes its rows on the UI thread.
        private final List<NewsItem> loaded = new ArrayList<>();
        private String tag = "CekNominal";
        /**
         * Starts empty, holds the raw body after the request and becomes "ok" only once every
         * array element has parsed.
         */
        private String response = "";
        private NewsAdapter priceAdapter;
        private NumberFormat currencyFormat;
        private CardView cardView;

        public PriceFetchTask(Context context, RecyclerView recyclerView, CardView cardView,
                              LinearLayout layoutLoading,
                              RelativeLayout layoutProgress, RelativeLayout layoutEmpty,
                              LinearLayout layoutRetry, ProgressBar progressBar,
                              List<NewsItem> priceItems,
                              NewsAdapter priceAdapter, NumberFormat currencyFormat) {
            // The instance this returns is not kept.
            PrefsHelper.getInstance();
            this.priceItems = new ArrayList<>();
            this.context = context;
            this.recyclerView = recyclerView;
            this.cardView = cardView;
            this.layoutLoading = layoutLoading;
            this.layoutProgress = layoutProgress;
            this.layoutEmpty = layoutEmpty;
            this.layoutRetry = layoutRetry;
            this.progressBar = progressBar;
            // This replaces the new list made a few lines up, so the task works on the caller's
            // list.
            this.priceItems = priceItems;
            this.priceAdapter = priceAdapter;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Context and session are taken again from the outer activity instead of the
            // constructor argument.
            session = AppConfig.getInstance(context = FormBeliPaketDataOmni.this);
            // URL is the stored VPN base plus a path from string resources, with "?get=price"
            // picking the price query.
            String apiUrl =  PrefsHelper.getVpnUrl(context)+context.getString(R.string.ApkProtector_dup_0x7f100196)+"?get=price";
            HashMap<String, String> parameters = new HashMap<>();

            parameters.put("username", PrefsHelper.getLoginUsername(context));
            parameters.put("idagen", PrefsHelper.getIdAgen(context));
            parameters.put("password", PrefsHelper.getLoginPassword(context));
            // idProduk below comes from setProductId, which holds the id of the selected product.
            parameters.put("nomorTujuan", session.getDestinationNumber());
            parameters.put("idProduk", String.valueOf(session.getProductId()));
            parameters.put("merchant", PrefsHelper.getMerchant(context));
            parameters.put("session_key", PrefsHelper.getSessionKey(context));
            parameters.put("lisensikey", PrefsHelper.getLisensiKey(context));

            // Only the parameter names are logged, never the credentials
            Log.d(tag, ""+parameters.keySet());

            try {
                HttpClient httpClient = new HttpClient();
                response = httpClient.request(apiUrl, parameters);
                // The body must be a top-level JSON array whose elements each carry id,
                // nominal_produk, keterangan_produk, harga_produk and icon_produk.
                JSONArray dataArray = new JSONArray(response);
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject item = dataArray.getJSONObject(i);
                    NewsItem priceItem = new NewsItem(
                            item.getString("id"), // Use as object ID
                            item.getString("nominal_produk"),
                            item.getString("keterangan_produk"),
                            item.getString("harga_produk"),
                            item.getString("nominal_produk"),
                            item.getString("icon_produk")
                    );
                    // If a later element lacks a key, the exception ends the loop; rows added
                    // before it stay in loaded and are still copied out, but response never
                    // becomes "ok".
                    loaded.add(priceItem);
                }

                // An empty array also reaches here, so an empty price list counts as success.
                response = "ok";
            } catch (JSONException e) {

                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The shared list is changed only here on the UI thread, never from doInBackground.
            priceItems.clear();
            priceItems.addAll(loaded);
            // Update RecyclerView with fetched data
            if(response=="ok") {
                layoutPriceCard.setVisibility(View.VISIBLE);

                context = FormBeliPaketDataOmni.this;
                session = AppConfig.getInstance(context);

                // Writes the activity's spanCount field, so the adapter is always built with 0
                // after a successful load.
                spanCount = 0;
                // A new adapter is built on every success instead of reusing the one passed in.
                priceAdapter = new NewsAdapter(context, session,  priceItems, spanCount);
                recyclerView.setAdapter(priceAdapter);
                recyclerView.setHasFixedSize(true);

                // Prices are laid out as a vertical, non-reversed list.
                SpeedyLinearLayoutManager seemoreLayoutManager = new SpeedyLinearLayoutManager(getApplicationContext(), SpeedyLinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(seemoreLayoutManager);

                layoutPriceContent.setVisibility(View.VISIBLE);
                layoutProgress.setVisibility(View.GONE);
                layoutRetry.setVisibility(View.GONE);
            }else{
                // Failure shows the empty and retry views and hides the price card and content.
                layoutEmpty.setVisibility(View.VISIBLE);
                priceItems.clear();
                layoutProgress.setVisibility(View.GONE);
                layoutPriceCard.setVisibility(View.GONE);
                layoutPriceContent.setVisibility(View.GONE);
                layoutRetry.setVisibility(View.VISIBLE);

                // Retry at most three times while a product is selected
                if(session.getProductId() > 0){
                    if(retryCount < 3) {
                        retryCount = retryCount + 1;
                        new PriceFetchTask(context, recyclerView, cardView, layoutLoading,
                                layoutProgress, layoutEmpty, layoutRetry,
                                progressBar, priceItems, priceAdapter, currencyFormat).execute();
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request, so the old rows are cleared and the
            // adapter is told before new data arrives.
            super.onPreExecute();
            // Show progress indicator
            priceItems.clear();
            if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
            layoutEmpty.setVisibility(View.VISIBLE);
            layoutProgress.setVisibility(View.VISIBLE);
            layoutPriceCard.setVisibility(View.GONE);
            layoutRetry.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the product list for the session's destination number and product type id into the
     * spinner. On success it stores the first product in the session and chains a PriceFetchTask;
     * on failure or an empty list it shows a warning dialog and hides the spinner.
     */
    public class ProductFetchTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private AppConfig session;
        private RecyclerView recyclerView;
        private ProgressBar progressBar;
        private Spinner spinnerProduk;
        private RelativeLayout layoutProgress, layoutEmpty;
        private LinearLayout layoutRetry, layoutLoading;
        List<NewsItem> priceItems;
        /**
         * Holds the activity's productItems once the constructor runs, so the spinner's adapter
         * and the selection listener read the same list.
         */
        List<ProductItem> productItems;
        // Filled in the background; the list on screen takes its rows on the UI thread.
        private final List<ProductItem> loaded = new ArrayList<>();
        private String tag = "CekProduk";
        private String response = "";
        private NewsAdapter priceAdapter;
        private CardView cardPrice;

        public ProductFetchTask(Context context, Spinner spinnerProduk, RecyclerView recyclerView,
                                CardView cardProduk, LinearLayout layoutLoading,
                                RelativeLayout layoutProgress, RelativeLayout layoutEmpty,
                                LinearLayout layoutRetry, ProgressBar progressBar,
                                List<ProductItem> productItems, List<NewsItem> priceItems,
                                NewsAdapter priceAdapter, CardView cardPrice, MyTextView textEmptyMessage) {
            PrefsHelper.getInstance();
            this.priceItems = new ArrayList<>();
            this.productItems = new ArrayList<>();
            this.context = context;
            this.spinnerProduk = spinnerProduk;
            this.recyclerView = recyclerView;
            // The cardPrice field takes the cardProduk argument, and PriceFetchTask later receives
            // this card.
            this.cardPrice = cardProduk;
            this.layoutLoading = layoutLoading;
            this.layoutProgress = layoutProgress;
            this.layoutEmpty = layoutEmpty;
            this.layoutRetry = layoutRetry;
            this.progressBar = progressBar;
            this.priceItems = priceItems;
            this.productItems = productItems;
            this.priceAdapter = priceAdapter;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // As in PriceFetchTask, context and session are taken from the outer activity.
            session = AppConfig.getInstance(context = FormBeliPaketDataOmni.this);
            // Same base URL and path as the price request; only the "?get=produk" query differs.
            String apiUrl =  PrefsHelper.getVpnUrl(context)+context.getString(R.string.ApkProtector_dup_0x7f100196)+"?get=produk";
            HashMap<String, String> parameters = new HashMap<>();

            parameters.put("username", PrefsHelper.getLoginUsername(context));
            parameters.put("idagen", PrefsHelper.getIdAgen(context));
            parameters.put("password", PrefsHelper.getLoginPassword(context));
            parameters.put("nomorTujuan", session.getDestinationNumber());
            // idJenisProduk is the value onCreate stores through setProductTypeId.
            parameters.put("idJenisProduk", session.getProductTypeId());
            parameters.put("merchant", PrefsHelper.getMerchant(context));
            parameters.put("session_key", PrefsHelper.getSessionKey(context));
            parameters.put("lisensikey", PrefsHelper.getLisensiKey(context));

            // Only the parameter names are logged, never the credentials
            Log.d(tag, ""+parameters.keySet());

            try {
                HttpClient httpClient = new HttpClient();
                response = httpClient.request(apiUrl, parameters);
                JSONArray dataArray = new JSONArray(response);
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject item = dataArray.getJSONObject(i);
                    // getInt needs a numeric id; the name is upper-cased with dashes turned into
                    // spaces, e.g. "paket-data" becomes "PAKET DATA".
                    ProductItem productItem = new ProductItem(
                            item.getInt("id"), // Use as object ID
                            item.getString("nama_produk").toUpperCase().replace("-"," "),
                            item.getString("icon_produk")
                    );
                    loaded.add(productItem);
                }

                // As with prices, an empty array still sets "ok"; the isEmpty check in
                // onPostExecute handles that case.
                response = "ok";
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
            // Needs both a fully parsed response and at least one product; otherwise the warning
            // path below runs.
            if(response=="ok" && !productItems.isEmpty()) {
                context = FormBeliPaketDataOmni.this;
                session = AppConfig.getInstance(context);
                // misal produkItems berasal dari API
                ProductItem selected = productItems.get(0);

                // The first product is written to the session here, so the chained PriceFetchTask
                // has a product id without waiting for a spinner selection.
                session.setProductName(selected.getName());
                session.setProductId(selected.getId());

                // The spinner adapter wraps productItems directly, so positions passed to
                // onItemSelected match this list.
                IconTextAdapter adapter = new IconTextAdapter(context, productItems);
                spinnerProduk.setAdapter(adapter);
                spinnerProduk.setVisibility(View.VISIBLE);
                layoutLoading.setVisibility(View.GONE);

                // Fetch data harga
                new PriceFetchTask(context, recyclerView, cardPrice, layoutLoading,
                        layoutProgress, layoutEmpty, layoutRetry, progressBar,
                        priceItems, priceAdapter, FormBeliPaketDataOmni.this.currencyFormat).execute();

            }else{
                // Shown for a failed request, a parse error or an empty product list; the price
                // area, loading row and spinner are all hidden.
                new AlertHelper(context).showDialog("WARNING!", "Produk tidak di temukan.");
                layoutPriceContent.setVisibility(View.GONE);
                layoutLoading.setVisibility(View.GONE);
                spinnerProduk.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Show progress indicator
            productItems.clear();
            layoutLoading.setVisibility(View.VISIBLE);
            cardPrice.setVisibility(View.VISIBLE);
        }
    }
}
