/*
 * A bill-payment form that sets the shared AppConfig session up for product type "3", loads the
 * product list in the background with ProductLoadTask, and fills the spinner with it. Inputs push
 * their values into the session: the product spinner sets product id and name, the id field sets
 * the banner url, and the phone field sets the destination number. The destination number can be
 * typed, picked from contacts once READ_CONTACTS is granted, chosen from favorites, or scanned.
 * Those results arrive in onActivityResult and are written into phoneInput. The inquiry button
 * runs InquiryTask on the result views, and checkout opens Checkout.
 */
package cylenor.com.mdpayment.activity;

import app.task.InquiryTask;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ui.AlertHelper;

import app.model.IconTextAdapter;
import app.model.ProductItem;

import app.network.HttpClient;

import storage.ResultStore;

import app.util.AppConfig;
import app.util.PrefsHelper;
import app.util.ViewUtils;

import app.listener.DelayedTextWatcher;

import cylenor.com.mdpayment.scanner.ScanActivity;
import cylenor.com.pulsajepara.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.trncic.library.DottedProgressBar;

import customfonts.MyTextViewPrint;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormTagihanPln extends AppCompatActivity {
    /**
     * Shared by the spinner adapter, ProductLoadTask and the selection listener. The task clears
     * and refills it, and the listener indexes it by spinner position, so it must hold the same
     * rows, in the same order, as the adapter.
     */
    final List<ProductItem> products = new ArrayList<>();
    private AppConfig session;
    private Context context;
    private Spinner productSpinner;
    private DottedProgressBar dottedProgress;
    private LinearLayout progressLayout, formLayoutLeft, formLayoutRight;
    private RelativeLayout resultLayout;
    private CardView resultCard;
    private TextView copyText;
    private MaterialEditText phoneInput, idInput;
    private FancyButton inquiryButton, checkoutButton;
    private ProgressBar progressBar;
    private MyTextViewPrint resultText;

    private View panelToggle, actionPanelTop, actionPanelBottom, actionPanelExtra;
    /**
     * Starts false, matching the panels and panelToggle being hidden in onCreate; only togglePanel
     * changes it.
     */
    private boolean panelOpen = false;

    /**
     * Request code 1. Setting the phone content type makes the picker return a phone-data uri,
     * which is why onActivityResult can read the NUMBER column from it.
     */
    private void pickContact() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, 1);
    }

    /**
     * onActivityResult does not check this request code 99. It reads the "NOMOR" extra only when
     * the screen finishes with result code 99 or 100, not RESULT_OK.
     */
    private void openFavorites() {
        startActivityForResult(new Intent(context, NomorFavorit.class), 99);
    }

    /**
     * The scan result is read when the result code is 101, and it is taken from ResultStore's
     * "result_list", not from the returned intent.
     */
    private void openScanner() {
        startActivityForResult(new Intent(context, ScanActivity.class), 101);
    }

    /**
     * ViewUtils.rotate returns the new open state, which is stored. The three action panels and
     * panelToggle are then shown or hidden together, so panelToggle is only clickable while the
     * panel is open.
     */
    private void togglePanel(View icon) {
        panelOpen = ViewUtils.rotate(icon, !panelOpen);
        if (panelOpen) {
            ViewUtils.show(actionPanelTop);
            ViewUtils.show(actionPanelBottom);
            panelToggle.setVisibility(View.VISIBLE);
            ViewUtils.show(actionPanelExtra);
        } else {
            ViewUtils.hide(actionPanelTop);
            ViewUtils.hide(actionPanelBottom);
            panelToggle.setVisibility(View.GONE);
            ViewUtils.hide(actionPanelExtra);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // CLEAR_TOP removes the activities above an existing MainActivity in the task, and
        // "issplash" is passed as true.
        startActivity(new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("issplash", true));
        return true;
    }

    /**
     * Below API 23 permissions are granted at install, so the picker opens directly. Otherwise, if
     * the user refused before and a rationale is due, a dialog is shown and the request is made
     * only when it is dismissed; if no rationale is due, the request is made at once. Request code
     * 11 is matched in onRequestPermissionsResult, which opens the picker on grant.
     */
    public void requestContactsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_CONTACTS)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Contacts access needed");
                    builder.setMessage("please confirm Contacts access");
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.M)
                        public void onDismiss(DialogInterface dialog) {

                            // This is the API 23 Activity method, which is reachable only inside
                            // the SDK check above; @TargetApi marks that.
                            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}
                                    , 11);
                        }
                    });

                    builder.show();
                    return;
                }

                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.READ_CONTACTS}, 11);
            } else {
                pickContact();
            }
        } else {
            pickContact();
        }
    }

    @SuppressLint("Range")
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            data.getData();
            Uri uri = data.getData();
            // Two queries run on the same uri, one projecting NUMBER and one with all columns for
            // DISPLAY_NAME. Both read their first row only.
            Cursor phones = getContentResolver().query(uri, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            Cursor contact = getContentResolver().query(uri, null, null, null, null);
            phones.moveToFirst();
            contact.moveToFirst();
            String cNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String name = contact.getString(contact.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            // Normalises to a local form, for example "+62 812-3456" becomes "628123456" after
            // stripping, then "08123456". A bare "8123456" also becomes "08123456".
            String newNumber = cNumber.replace("+", "").replace(" ", "").replace("-", "");
            if (newNumber.startsWith("62")) {
                newNumber = "0".concat(newNumber.substring(2));
            }
            if (newNumber.startsWith("8")) {
                newNumber = "0".concat(newNumber);
            }
            // The field is set, then cleared, then appended to, so it ends up holding newNumber,
            // or stays empty if normalising left nothing. The contact's name is shown as a message
            // in between.
            phoneInput.setText(newNumber);
            phoneInput.setText("");

            new AlertHelper(context).showMessage(name);
            if (!TextUtils.isEmpty(newNumber)) {
                phoneInput.append(newNumber);
            }
        } else {
            if (resultCode == 99 || resultCode == 100) {
                phoneInput.setText((String) data.getStringExtra("NOMOR"));
            } else if (resultCode == 101) { //scan
                ArrayList<String> scanned_results = ResultStore.getInstance(context).getList("result_list");
                // Takes the last element of the stored list; an empty list throws
                // IndexOutOfBoundsException here.
                phoneInput.setText(scanned_results.get(scanned_results.size() - 1));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ApkProtector_dup_0x7f0c0083);
        context = this;
        session = AppConfig.getInstance(context);

        // ProductLoadTask sends this product type as idJenisProduk. It is set before the task is
        // started further down.
        session.setProductTypeId("3");
        session.setConfirmFlag("no");

        Toolbar toolbar = (Toolbar) findViewById(R.id.ApkProtector_dup_0x7f090450);
        toolbar.setTitle(session.getBillTitle());
        toolbar.setNavigationIcon(R.drawable.ApkProtector_dup_0x7f080142);

        productSpinner = (Spinner) findViewById(R.id.ApkProtector_dup_0x7f0903d3);

        idInput = (MaterialEditText) findViewById(R.id.ApkProtector_dup_0x7f090471);
        // The id field starts as the login username, and so does the banner url. The watcher keeps
        // the banner url equal to the field text and falls back to the username when the field is
        // cleared.
        idInput.setText(PrefsHelper.getLoginUsername(context));
        session.setBannerUrl(PrefsHelper.getLoginUsername(context));
        idInput.addTextChangedListener(new DelayedTextWatcher(1) {
            @Override
            public void onDelayedTextChanged(Editable text) {
                if (text.length() > 0) {
                    session.setBannerUrl(text.toString());
                } else {
                    session.setBannerUrl(PrefsHelper.getLoginUsername(context));
                }
            }
        });

        progressLayout = (LinearLayout) findViewById(R.id.ApkProtector_dup_0x7f090250);
        progressBar = (ProgressBar) findViewById(R.id.ApkProtector_dup_0x7f09035e);
        progressLayout.setVisibility(View.GONE);
        resultLayout = (RelativeLayout) findViewById(R.id.ApkProtector_dup_0x7f090251);
        dottedProgress = (DottedProgressBar) findViewById(R.id.ApkProtector_dup_0x7f09038e);
        resultLayout.setVisibility(View.GONE);
        resultCard = (CardView) findViewById(R.id.ApkProtector_dup_0x7f090258);
        resultCard.setVisibility(View.GONE);
        formLayoutLeft = (LinearLayout) findViewById(R.id.ApkProtector_dup_0x7f090246);
        formLayoutRight = (LinearLayout) findViewById(R.id.ApkProtector_dup_0x7f090247);
        resultText = (MyTextViewPrint) findViewById(R.id.ApkProtector_dup_0x7f09047c);
        copyText = (TextView) findViewById(R.id.ApkProtector_dup_0x7f09014c);

        copyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(
                        CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("total", resultText.getText().toString());
                clipboard.setPrimaryClip(clip);
                new AlertHelper(context).showMessage("Data berhasil di copy.");
            }
        });
        resultText.setVisibility(View.GONE);

        phoneInput = (MaterialEditText) findViewById(R.id.ApkProtector_dup_0x7f090475);
        // This watcher is the only path from phoneInput to the session's destination number. Typed
        // text, contact picks, favorites, scans and the "NOMOR" extra all reach the session
        // through it.
        phoneInput.addTextChangedListener(new DelayedTextWatcher(500) {
            @Override
            public void onDelayedTextChanged(Editable text) {
                session.setDestinationNumber(text.toString());
            }
        });

        // The product request sends the number the form opens with (the "NOMOR" extra applied
        // below, or none), not one an earlier screen left in the session.
        session.setDestinationNumber(getIntent().getStringExtra("NOMOR") != null ? getIntent().getStringExtra("NOMOR") : "");
        // The task starts once per onCreate. It shares the products list and the progress views
        // with this activity.
        new ProductLoadTask(context, productSpinner, progressLayout, progressBar, products).execute();

        // Runs only if some view already has focus; otherwise nothing is shown.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (null != focus) {
            imm.showSoftInput(focus, 0);
        }

        panelToggle = (View) findViewById(R.id.ApkProtector_dup_0x7f090087);
        FloatingActionButton btnContact = findViewById(R.id.ApkProtector_dup_0x7f09013f);
        FloatingActionButton btnFavorit = findViewById(R.id.ApkProtector_dup_0x7f0901aa);
        FloatingActionButton btnScan = findViewById(R.id.ApkProtector_dup_0x7f09039a);
        ImageView iconToggle = (ImageView) findViewById(R.id.ApkProtector_dup_0x7f0901a7);

        actionPanelTop = findViewById(R.id.ApkProtector_dup_0x7f090285);
        actionPanelBottom = findViewById(R.id.ApkProtector_dup_0x7f090287);

        // The three panels are prepared before any toggle, and panelToggle starts GONE, consistent
        // with panelOpen being false.
        ViewUtils.prepare(actionPanelTop);
        ViewUtils.prepare(actionPanelBottom);
        panelToggle.setVisibility(View.GONE);
        actionPanelExtra = findViewById(R.id.ApkProtector_dup_0x7f090290);
        ViewUtils.prepare(actionPanelExtra);

        // The icon passes itself to togglePanel, while the panelToggle overlay passes iconToggle,
        // so the icon's rotation follows either click. Both also hide the keyboard if a view has
        // focus.
        iconToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel(v);
                InputMethodManager iim = (InputMethodManager) FormTagihanPln.this.getSystemService(INPUT_METHOD_SERVICE);
                View focus = FormTagihanPln.this.getCurrentFocus();

                if (null != focus) {
                    iim.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
            }
        });

        panelToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel(iconToggle);
                InputMethodManager iim = (InputMethodManager) FormTagihanPln.this.getSystemService(INPUT_METHOD_SERVICE);
                View focus = FormTagihanPln.this.getCurrentFocus();

                if (null != focus) {
                    iim.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }

            }
        });

        // Each action launches its screen first and then flips the panel, closing it if it was
        // open.
        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestContactsPermission();
                togglePanel(iconToggle);
            }
        });

        btnFavorit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFavorites();
                togglePanel(iconToggle);
            }
        });

        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScanner();
                togglePanel(iconToggle);
            }
        });

        // Setting the text triggers the phone watcher, which later writes the value to the
        // session. The session was already set directly above for the product request.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String nomor = extras.getString("NOMOR");
            phoneInput.setText(nomor);
        }

        inquiryButton = (FancyButton) findViewById(R.id.ApkProtector_dup_0x7f0900c8);
        inquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty phone field only shows a message. Otherwise the result card is made
                // visible before InquiryTask runs with the result and form views.
                if (!phoneInput.getText().toString().isEmpty()) {
                    resultCard.setVisibility(View.VISIBLE);
                    new InquiryTask(context, resultText, resultLayout,
                            dottedProgress, resultCard, formLayoutLeft, formLayoutRight).execute();
                } else {
                    new AlertHelper(context).showMessage("Isi ID atau nomor Rekening");
                }
            }
        });

        checkoutButton = (FancyButton) findViewById(R.id.ApkProtector_dup_0x7f0900c5);
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent simpanAktifitas = new Intent(context, Checkout.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        .putExtra("checkout", true);
                startActivity(simpanAktifitas);
            }
        });

        NumberFormat.getCurrencyInstance(new Locale("in", "ID"));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A selection overwrites the default product name and id that ProductLoadTask set from the
        // first item. The position indexes products, which is the same list the adapter was built
        // from.
        productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                ProductItem item = products.get(position);
                session.setProductName(item.getName());
                session.setProductId(item.getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    /**
     * Request code 11 comes from requestContactsPermission. A grant opens the picker, while a
     * denial or a cancelled request, with its empty arrays, does nothing.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 11: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickContact();
                }
            }
        }
    }

    /**
     * onPreExecute clears the shared list and shows progress. doInBackground posts the stored
     * credentials and session fields to the product endpoint and parses the reply into loaded.
     * onPostExecute copies loaded into the shared list on the UI thread, then either installs the
     * adapter and default product or alerts.
     */
    public class ProductLoadTask extends AsyncTask<Void, Void, Void> {
        private String tag = "CekProdukTagihan";
        private String response = "";
        private Context context;
        private AppConfig session;
        private Spinner spinner;
        private LinearLayout progressLayout;
        List<ProductItem> products;
        // Filled in the background; the list on screen takes its rows on the UI thread.
        private final List<ProductItem> loaded = new ArrayList<>();

        public ProductLoadTask(Context context, Spinner spinner, LinearLayout progressLayout, ProgressBar progressBar, List<ProductItem> products) {
            PrefsHelper.getInstance();
            this.products = new ArrayList<ProductItem>();
            this.context = context;
            this.spinner = spinner;
            this.progressLayout = progressLayout;
            // The caller's list replaces the fresh list from the line above, so products aliases
            // the activity's list.
            this.products = products;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            context = FormTagihanPln.this;
            session = AppConfig.getInstance(context);
            // The url is the stored VPN url, then a string resource, then "?get=produk".
            String url = PrefsHelper.getVpnUrl(context) + context.getString(R.string.ApkProtector_dup_0x7f100197) + "?get=produk";
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("username", PrefsHelper.getLoginUsername(context));
            params.put("idagen", PrefsHelper.getIdAgen(context));
            params.put("password", PrefsHelper.getLoginPassword(context));
            params.put("merchant", PrefsHelper.getMerchant(context));
            params.put("nomorTujuan", session.getDestinationNumber());
            params.put("idJenisProduk", session.getProductTypeId());
            params.put("katagoriProduk", session.getProductCategory());

            // Only the parameter names are logged, not their values.
            Log.d(tag, "" + params.keySet());
            HttpClient httpClient = new HttpClient();
            try {
                // A JSON array of objects with id, nama_produk and icon_produk is expected. Names
                // are uppercased with hyphens turned to spaces, so "pln-pasca" becomes "PLN
                // PASCA". Only JSONException is caught, and response becomes "ok" only after the
                // whole array parses.
                response = httpClient.post(url, params);
                JSONArray json = new JSONArray(response);
                for (int i = 0; i < json.length(); i++) {
                    JSONObject data = json.getJSONObject(i);
                    ProductItem item = new ProductItem(data.getInt("id"),
                            data.getString("nama_produk").toUpperCase().replace("-", " "),
                            data.getString("icon_produk"));
                    loaded.add(item);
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
            products.clear();
            products.addAll(loaded);
            // The reference comparison matches because both sides are the same interned "ok"
            // literal. After a partial parse, loaded may still hold earlier items that reach
            // products, but response is not "ok", so the alert shows and the spinner is left as it
            // was.
            if (response == "ok" && !products.isEmpty()) {
                context = FormTagihanPln.this;
                session = AppConfig.getInstance(context);
                // The first product becomes the session default, matching the spinner's initial
                // position 0.
                ProductItem default_item = products.get(0);
                session.setProductName(default_item.getName());
                session.setProductId(default_item.getId());
                IconTextAdapter adapter = new IconTextAdapter(context, products);
                spinner.setAdapter(adapter);
                spinner.setVisibility(View.VISIBLE);
            } else {
                new AlertHelper(context).showAlert("WARNING!", "Produk tidak di temukan.");
            }
            // Progress is hidden on both the success and the alert path.
            progressLayout.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            products.clear();
            progressLayout.setVisibility(View.VISIBLE);

        }
    }
}
