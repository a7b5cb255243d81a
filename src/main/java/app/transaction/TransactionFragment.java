/*
 * Shows the agent's transactions in a list loaded from the server and filtered by search text and
 * a date range. The filter values live in AppConfig, where the fragment sets them and
 * TransactionLoadTask reads them. Every trigger starts a new TransactionLoadTask on the fragment's
 * shared orders list: view creation, a search edit, the refresh button, a swipe and a date pick.
 * The task posts the login data and filters, parses the JSON array into OrderItemExtended rows and
 * either installs a fresh adapter or shows the empty layout. Tapping a row copies its fields into
 * AppConfig and opens Detail.
 */
package app.transaction;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.listener.DelayedTextWatcher;
import app.listener.RecyclerItemClickListener;

import app.model.OrderItemExtended;
import app.model.OrderItemExtendedAdapter;

import app.network.HttpClient;

import app.util.AppConfig;
import app.util.PrefsHelper;
import app.util.UiUtils;

import cylenor.com.mdpayment.activity.Detail;
import cylenor.com.pulsajepara.R;

import com.trncic.library.DottedProgressBar;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for swipe-to-refresh and for clicks on the refresh button and the two
 * date layouts, which onCreateView registers.
 */
public class TransactionFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {

    /**
     * Set from getActivity in onCreateView and handed to every load task and PrefsHelper call.
     */
    private Context context;
    private AppConfig appConfig;
    private EditText searchField;
    private RecyclerView recyclerView;
    /**
     * One list object for the whole fragment life. Each task gets this same instance, the adapter
     * displays it and the item click handler indexes into it, so it is only ever cleared and
     * refilled, never replaced.
     */
    private List<OrderItemExtended> orders = new ArrayList<>();
    private DottedProgressBar progressBar;
    private TextView startDateText, endDateText;
    private SwipeRefreshLayout swipeRefresh;
    private FancyButton refreshButton;
    private LinearLayout startDateLayout, endDateLayout, emptyLayout;

    public static TransactionFragment newInstance() {
        return new TransactionFragment();
    }

    @Override
    public void onResume() {
        // Clears the session activity marker that onItemClick sets to "DataTransaksi" before
        // opening Detail, so coming back to this screen resets it.
        PrefsHelper.setSessionActivity(context, "");
        super.onResume();
    }

    @Override
    protected void onBackAction() {
        openFragment(context, new HomeFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.transaction_fragment, null);
        try {
            context = getActivity();
            appConfig = AppConfig.getInstance(context);

            recyclerView = root.findViewById(R.id.recycler_trans);
            progressBar = root.findViewById(R.id.progressBar_trans);
            emptyLayout = root.findViewById(R.id.ll_kosong);
            swipeRefresh = root.findViewById(R.id.swiperefresh);
            swipeRefresh.setOnRefreshListener(this);
            searchField = root.findViewById(R.id.edittext_data_trans);
            refreshButton = root.findViewById(R.id.fb_refresh);
            endDateText = root.findViewById(R.id.tv_tgl_akhir);
            endDateLayout = root.findViewById(R.id.ll_calendar_end);
            startDateLayout = root.findViewById(R.id.ll_calender_start);
            endDateText = root.findViewById(R.id.tv_tgl_akhir);
            startDateText = root.findViewById(R.id.tv_tgl_awal);
            refreshButton.setOnClickListener(this);
            startDateLayout.setOnClickListener(this);
            endDateLayout.setOnClickListener(this);
            // Clicks arrive as adapter positions, and orders is the list the adapter shows, so the
            // position picks the tapped row directly.
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    OrderItemExtended item = orders.get(position);
                    PrefsHelper.setSessionActivity(context, "DataTransaksi");
                    // The id must be a decimal integer string, or Integer.parseInt throws
                    // NumberFormatException here; this runs later on a tap, outside the try block
                    // in onCreateView.
                    appConfig.setOrderId(Integer.parseInt(item.getId()));
                    appConfig.setPaymentMethod(item.getPaymentMethod());
                    appConfig.setProductTypeId(item.getType());
                    // The status text may carry HTML markup, so Html.fromHtml turns it into plain
                    // text before it is stored.
                    appConfig.setOrderStatus(Html.fromHtml(item.getStatus()).toString());
                    appConfig.setReceiptText(item.getReceipt());
                    String jmlhbyr = item.getProduct();
                    // Only the first space-separated word is kept, lowercased: a product "Pulsa
                    // 10000" stores "pulsa". Text without a space is kept whole.
                    String[] aSplit = jmlhbyr.split(" ");
                    appConfig.setProductName(aSplit[0].toLowerCase());
                    // Detail receives nothing about the row but the checkout flag; it reads the
                    // values just stored in AppConfig.
                    startActivity(new Intent(getContext(), Detail.class).addFlags(
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                    .putExtra("checkout", true));
                }

                @Override
                public void onItemLongClick(View view, int position) {
                }
            }));

            // Mengatur tanggal
            Calendar c = Calendar.getInstance();
            // The labels use the readable "MMM dd yyyy" form, while the request dates below use
            // yyyy-MM-dd. Both start at today.
            SimpleDateFormat df = new SimpleDateFormat("MMM dd yyyy");
            String formattedDate = df.format(c.getTime());
            startDateText.setText(formattedDate);

            Calendar c2 = Calendar.getInstance();
            SimpleDateFormat df2 = new SimpleDateFormat("MMM dd yyyy");
            String formattedDate2 = df2.format(c2.getTime());
            endDateText.setText(formattedDate2);

            // With start and end both set to today, the first load covers only the current day
            // until a picker changes either end.
            Calendar c3 = Calendar.getInstance();
            SimpleDateFormat df3 = new SimpleDateFormat("yyyy-MM-dd");
            String formattedDate3 = df3.format(c3.getTime());
            appConfig.setFromDate(formattedDate3);

            Calendar c4 = Calendar.getInstance();
            SimpleDateFormat df4 = new SimpleDateFormat("yyyy-MM-dd");
            String formattedDate4 = df4.format(c4.getTime());
            appConfig.setToDate(formattedDate4);

            searchField.addTextChangedListener(new DelayedTextWatcher( 1200) {
                @Override
                public void onDelayedTextChanged(Editable text) {
                    // The text must be stored before the task starts, because doInBackground reads
                    // it back from AppConfig as nomorTujuan.
                    appConfig.setSearchText(text.toString());
                    // Both branches start the same load. Clearing the field stores an empty search
                    // text, and that empty value is sent with the next request.
                    if (text.length() > 0) {
                        new TransactionLoadTask(context, recyclerView, progressBar, emptyLayout, swipeRefresh, orders).execute();
                    } else {
                        new TransactionLoadTask(context, recyclerView, progressBar, emptyLayout, swipeRefresh, orders).execute();
                    }
                }
            });
            // Resets the search value before the first load, so the first request never carries a
            // search text AppConfig held from earlier.
            appConfig.setSearchText("");
            new TransactionLoadTask(context, recyclerView, progressBar, emptyLayout, swipeRefresh, orders).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_calendar_end:
                showEndDatePicker();
                break;
            case R.id.ll_calender_start:
                showStartDatePicker();
                break;
            case R.id.fb_refresh:
                try {
                    // Clearing here drops the old rows at once; onPreExecute clears again and
                    // notifies the adapter.
                    orders.clear();
                    new TransactionLoadTask(context, recyclerView, progressBar, emptyLayout, swipeRefresh, orders)
                            .execute();
                    // execute returns before the load finishes, so the swipe spinner stops at once
                    // and the dotted progress bar shows the load instead.
                    swipeRefresh.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        try {
            orders.clear();
            new TransactionLoadTask(context, recyclerView, progressBar, emptyLayout, swipeRefresh, orders)
                    .execute();
            // Same order as the refresh button: the spinner is stopped right after the task
            // starts, and the task's own progress bar covers the wait.
            swipeRefresh.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one load. onPreExecute and onPostExecute run on the UI thread and touch the views and
     * the shared orders list, while doInBackground does the HTTP call and the parsing into its
     * private loaded list. A task instance can be executed once, so every trigger builds a new
     * one.
     */
    public class TransactionLoadTask extends AsyncTask<Void, Void, Void> {

        private AppConfig appConfig;
        private OrderItemExtendedAdapter adapter;
        private String logTag = "CekTransaksi";
        private String response = "";
        List<OrderItemExtended> orders = new ArrayList<>();
        // Filled in the background and copied into orders on the UI thread.
        private List<OrderItemExtended> loaded = new ArrayList<>();
        private int animationType = 4;
        private Context context;
        private RecyclerView recyclerView;
        private DottedProgressBar progressBar;
        private LinearLayout emptyLayout;

        public TransactionLoadTask(Context context,
                                   RecyclerView recyclerView, DottedProgressBar dottedProgressBar, LinearLayout layoutKosong,
                                   SwipeRefreshLayout swipeRefreshLayout,
                                   List<OrderItemExtended> list) {
            this.context = context;
            this.recyclerView = recyclerView;
            this.progressBar = dottedProgressBar;
            this.emptyLayout = layoutKosong;
            // The task works on the caller's list object, not a copy. The adapter shows that same
            // list, and onItemClick indexes into it through orders, so a click position maps straight
            // to the loaded row. The list is changed on the UI thread only.
            this.orders = list;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing and notifying before the request keeps the adapter and its list in step, so
            // stale rows are not shown during the wait.
            orders.clear();
            if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
            emptyLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
           progressBar.startProgress();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Context and AppConfig are fetched again from the fragment here, so the request uses
            // the filter values current when the background work starts.
            context = getActivity();
            appConfig = AppConfig.getInstance(context);
            // The endpoint is the stored VPN base URL followed by the URL_CEK_TRANSAKSI string
            // resource.
            String url = PrefsHelper.getVpnUrl(context) + context.getResources().getString(R.string.URL_CEK_TRANSAKSI);
            HashMap<String, String> data = new HashMap<>();

            data.put("username", PrefsHelper.getLoginUsername(context));
            data.put("idagen", PrefsHelper.getIdAgen(context));
            data.put("password", PrefsHelper.getLoginPassword(context));
            data.put("merchant", PrefsHelper.getMerchant(context));
            // These three values come from the fragment's AppConfig setters. setSearchText holds
            // the search text, setFromDate the start date and setToDate the end date, each as
            // yyyy-MM-dd.
            data.put("nomorTujuan", appConfig.getSearchText());
            data.put("dariTanggal", appConfig.getFromDate());
            data.put("sampaiTanggal", appConfig.getToDate());
            data.put("session_key", PrefsHelper.getSessionKey(context));
            data.put("lisensikey", PrefsHelper.getLisensiKey(context));
            data.put("type", "ppob");
            // Only the parameter names are logged, never the credentials
            Log.d(logTag, "" + data.keySet());
            try {

                HttpClient httpClient = new HttpClient();
                // The server must answer with a JSON array. Any other body, such as an object in
                // braces, makes new JSONArray throw JSONException, and the task ends with no rows.
                response = httpClient.sendRequest(url, data);
                Log.d("response2", response);
                JSONArray jsonArray = new JSONArray(response);
                // Every row must carry all eleven keys: one missing key throws, response is never
                // set to "ok", and onPostExecute then shows no rows.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    OrderItemExtended order = new OrderItemExtended(
                            jsonObj.getString("txt_no_orders"),
                            jsonObj.getString("id_jenis_product"),
                            jsonObj.getString("txt_dates"),
                            jsonObj.getString("txt_times"),
                            jsonObj.getString("txt_product"),
                            jsonObj.getString("txt_pembayaran"),
                            jsonObj.getString("txt_no_pelanggan"),
                            jsonObj.getString("txt_price"),
                            jsonObj.getString("txt_status"),
                            jsonObj.getString("txt_struk"),
                            jsonObj.getString("icon_produk"));
                    // Rows go into loaded, never into orders, so the list shown on screen is not
                    // modified off the UI thread.
                    loaded.add(order);
                }
                // Set only after the whole loop, so a parse error part way through leaves response
                // holding the raw body even though loaded already has some rows.
                response = "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Any other value of response means no complete result. That covers the initial "" and the
            // raw response left behind by a JSONException. In that case the list is emptied and
            // ll_kosong is shown.
            if (response == "ok") {
                context = getActivity();
                appConfig = AppConfig.getInstance(context);
                orders.clear();
                // Clearing first means that when several tasks have run, the last one to finish
                // decides what is shown.
                orders.addAll(loaded);
                // A new adapter and layout manager are installed on every successful load, so the
                // previous adapter is simply replaced.
                adapter = new OrderItemExtendedAdapter(context,appConfig, orders, animationType);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(linearLayoutManager);
                progressBar.setVisibility(View.GONE);
                progressBar.stopProgress();
                emptyLayout.setVisibility(View.GONE);
            } else {
                // Rows a partial parse left in loaded are discarded here; orders stays empty and
                // the adapter is told so.
                orders.clear();
                if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                progressBar.stopProgress();
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Lets the user choose the start of the range. The dialog opens on today, and
     * setMaxDate(calendar) stops any later day from being picked.
     */
    private void showStartDatePicker() {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // A fresh Calendar keeps the current time of day and only its date fields
                        // are replaced, so millis is that time on the chosen day.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year);
                        // monthOfYear is zero-based, like Calendar.MONTH, so it can be set
                        // unchanged: 0 is January and formats as "01".
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        Long millis = calendar.getTimeInMillis();

                        // The request needs yyyy-MM-dd, while the label text comes from
                        // UiUtils.formatDate on the same instant.
                        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
                        String formattedDate3 = df2.format(calendar.getTime());

                        appConfig.setFromDate(formattedDate3);
                        startDateText.setText(UiUtils.formatDate(millis));
                        // The list is emptied before the new load so no rows from the old range
                        // stay visible.
                        orders.clear();
                        new TransactionLoadTask(context, recyclerView, progressBar, emptyLayout, swipeRefresh, orders).execute();
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setThemeDark(false);
        datePickerDialog.setAccentColor(getResources().getColor(R.color.primary));
        // The same Calendar gives the initial date and the maximum, so today is both the default
        // and the latest day the dialog allows.
        datePickerDialog.setMaxDate(calendar);
        datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    /**
     * End-date picker. It mirrors showStartDatePicker but stores the range end through setToDate and updates
     * the end label.
     */
    private void showEndDatePicker() {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // The millis value only feeds the end label; the request uses the
                        // yyyy-MM-dd string built below.
                        Long millis = calendar.getTimeInMillis();

                        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
                        String formattedDate3 = df2.format(calendar.getTime());

                        appConfig.setToDate(formattedDate3);
                        endDateText.setText(UiUtils.formatDate(millis));
                        orders.clear();
                        // Every end-date change reloads at once with the stored search text and
                        // start date.
                        new TransactionLoadTask(context, recyclerView, progressBar, emptyLayout, swipeRefresh, orders).execute();
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setThemeDark(false);
        datePickerDialog.setAccentColor(getResources().getColor(R.color.primary));
        datePickerDialog.setMaxDate(calendar);
        datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }
}
