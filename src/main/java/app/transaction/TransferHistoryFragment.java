/*
 * Shows a date-filtered history of deposit transfers as a list, with pull-to-refresh and two date
 * pickers. onCreateView stores today in yyyy-MM-dd form as both the from and the to date in
 * AppConfig. onResume, swipe refresh and a pick in either dialog each start a new HistoryLoadTask.
 * The task posts those dates, a search text from AppConfig, and the login and session fields. It
 * empties the fragment's shared orders list before the request. On success it refills the list and
 * installs a fresh OrderItemAdapter with a linear layout; otherwise it leaves the list empty and
 * shows the empty view. Tasks started close together all write into the same list.
 */
package app.transaction;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.model.OrderItem;
import app.model.OrderItemAdapter;

import cylenor.com.mdpayment.activity.ListDownline;
import cylenor.com.pulsajepara.R;

import com.trncic.library.DottedProgressBar;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppConfig;
import app.util.PrefsHelper;
import app.util.UiUtils;
import app.network.HttpClient;

public class TransferHistoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private TextView startDateText, endDateText;
    private RecyclerView recyclerView;
    private DottedProgressBar progressBar;
    private Context context;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout emptyView, startDateLayout, endDateLayout;
    private AppConfig prefs;
    /**
     * Shared with every HistoryLoadTask, which clears and refills this same list in place on the UI
     * thread.
     */
    private List<OrderItem> orders = new ArrayList<>();
    /**
     * Picks the end date. setToDate holds it, and HistoryLoadTask sends it as sampaiTanggal.
     */
    private void showEndDatePicker() {
        // c is the current moment. It serves as both the first selection and the latest date
        // allowed, so future days cannot be picked.
        final java.util.Calendar c = java.util.Calendar.getInstance();

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // cal starts at the current moment and only year, month and day are
                        // replaced, so endTime keeps today's time of day, while the stored string
                        // holds only the date.
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, monthOfYear);
                        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        long endTime = cal.getTimeInMillis();
                        // monthOfYear is zero-based like Calendar.MONTH, so it passes straight in;
                        // a monthOfYear of 0 shows up as "01" in the formatted string.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String formattedDate = sdf.format(cal.getTime());
                        // Must be stored before the task below starts, because doInBackground
                        // reads it back through getToDate.
                        prefs.setToDate(formattedDate);

                        endDateText.setText(UiUtils.formatDate(endTime));
                        orders.clear();
                        new HistoryLoadTask(context, recyclerView, progressBar, emptyView, swipeRefresh, orders)
                                .execute();
                    }
                }, c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH));
        datePickerDialog.setThemeDark(false);
        datePickerDialog.setAccentColor(getResources().getColor(R.color.ApkProtector_dup_0x7f060071));
        datePickerDialog.setMaxDate(c);
        datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Picks the start date. setFromDate holds it, and HistoryLoadTask sends it as dariTanggal.
     */
    private void showStartDatePicker() {
        // Same flow as showEndDatePicker. Nothing here compares the start date with the stored end
        // date.
        final java.util.Calendar c = java.util.Calendar.getInstance();

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override

                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, monthOfYear);
                        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        long startTime = cal.getTimeInMillis();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String formattedDate = sdf.format(cal.getTime());
                        // Stored before the load starts, because doInBackground reads getFromDate
                        // for dariTanggal.
                        prefs.setFromDate(formattedDate);


                        startDateText.setText(UiUtils.formatDate(startTime));
                        orders.clear();
                        new HistoryLoadTask(context, recyclerView, progressBar, emptyView, swipeRefresh, orders)
                                .execute();
                    }
                }, c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH));
        datePickerDialog.setThemeDark(false);
        datePickerDialog.setAccentColor(getResources().getColor(R.color.ApkProtector_dup_0x7f060071));
        datePickerDialog.setMaxDate(c);
        datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    public static TransferHistoryFragment newInstance() {
        return new TransferHistoryFragment();
    }

    @Override

    public void onResume() {
        PrefsHelper.setSessionActivity(context, "");
        // Any exception from starting the load is dropped, so super.onResume() always runs.
        try {
            // onResume follows onCreateView, so the dates set there are already stored; on first
            // display both are today.
            new HistoryLoadTask(context, recyclerView, progressBar, emptyView, swipeRefresh, orders)
                    .execute();
        }catch (Exception e){}
        super.onResume();
    }

    @Override
    protected void onBackAction() {
        // Opens ListDownline in a new task with no transition animation and the issplash extra set
        // to true.
        startActivity(new Intent(context, ListDownline.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("issplash" , true));
    }
    @Override
    public void onRefresh() {
        try {
            orders.clear();

            new HistoryLoadTask(context, recyclerView, progressBar, emptyView, swipeRefresh, orders)
                    .execute();
            // This runs as soon as execute returns, so the swipe spinner stops before the request
            // ends, and the progress bar shows the load instead.
            swipeRefresh.setRefreshing(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View view) {
        // The two cases are the date layouts registered as click targets in onCreateView; other
        // views fall through and do nothing.
        switch (view.getId()){
            case R.id.ApkProtector_dup_0x7f090248:
                showStartDatePicker();
                break;
            case R.id.ApkProtector_dup_0x7f090249:
                showEndDatePicker();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ApkProtector_dup_0x7f0c0088,null);
        // If a lookup or listener call throws, the trace is printed, the remaining fields stay
        // unset and the view is still returned.
        try {

            context  = getActivity();
            prefs = AppConfig.getInstance(context);
            recyclerView = view.findViewById(R.id.ApkProtector_dup_0x7f090268);
            progressBar =view.findViewById(R.id.ApkProtector_dup_0x7f09038e);
            emptyView = view.findViewById(R.id.ApkProtector_dup_0x7f09006f);
            swipeRefresh = view.findViewById(R.id.ApkProtector_dup_0x7f0903f3);
            swipeRefresh.setOnRefreshListener(this);
            endDateText = view.findViewById(R.id.ApkProtector_dup_0x7f09046a);
            endDateLayout = view.findViewById(R.id.ApkProtector_dup_0x7f090249);
            startDateLayout = view.findViewById(R.id.ApkProtector_dup_0x7f090248);
            endDateText = view.findViewById(R.id.ApkProtector_dup_0x7f09046a);
            startDateText = view.findViewById(R.id.ApkProtector_dup_0x7f090469);


            startDateLayout.setOnClickListener(this);
            endDateLayout.setOnClickListener(this);

            // The labels show today as "MMM dd yyyy", while AppConfig holds the yyyy-MM-dd form
            // sent to the server.
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("MMM dd yyyy");
            String startDate = simpleDateformat.format(calendar.getTime());
            startDateText.setText(startDate);

            Calendar mycalendar = Calendar.getInstance();
            SimpleDateFormat mydateformat = new SimpleDateFormat("MMM dd yyyy");
            String endDate = mydateformat.format(mycalendar.getTime());
            endDateText.setText(endDate);

            Calendar calendar2 = Calendar.getInstance();
            SimpleDateFormat simpleDateformat2 = new SimpleDateFormat("yyyy-MM-dd");
            String formattedDate = simpleDateformat2.format(calendar2.getTime());
            // Every view creation resets the range to today through today and overwrites any dates
            // stored earlier.
            prefs.setFromDate(formattedDate);


            Calendar mycalendar2 = Calendar.getInstance();
            SimpleDateFormat mydateformat2 = new SimpleDateFormat("yyyy-MM-dd");
            String formattedDate2 = mydateformat2.format(mycalendar2.getTime());
            prefs.setToDate(formattedDate2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
    /**
     * Inner class so it can call the fragment's getActivity(). Fills the list passed in from a background
     * request.
     */
    public class HistoryLoadTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private RecyclerView recyclerView;
        private int animationType = 4;
        private OrderItemAdapter adapter;
        private AppConfig config;
        private String logTag = "CekTransferdeposit";
        private DottedProgressBar progressBar;
        private LinearLayout emptyView;
        private String result = "";
        /**
         * Replaced in the constructor by the fragment's shared list, so both the UI and this task
         * work on one list.
         */
        List<OrderItem> orders = new ArrayList<>();
        // Filled in the background and copied into orders on the UI thread.
        private List<OrderItem> loaded = new ArrayList<>();

        public HistoryLoadTask(Context context, RecyclerView recyclerView, DottedProgressBar progressView,
                               LinearLayout emptyView, SwipeRefreshLayout swipeRefresh,
                               List<OrderItem> orders) {
            this.context = context;
            this.recyclerView = recyclerView;
            this.progressBar = progressView;
            this.emptyView = emptyView;
            this.orders = orders;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The constructor's context is replaced here by the fragment's activity, and
            // onPostExecute does the same again.
            context  = getActivity();
            config = AppConfig.getInstance(context);
            String url = PrefsHelper.getVpnUrl(context) + context.getString(R.string.ApkProtector_dup_0x7f100138);
            HashMap<String, String> data = new HashMap<>();
            data.put("username", PrefsHelper.getLoginUsername(context));
            data.put("idagen", PrefsHelper.getIdAgen(context));
            data.put("password", PrefsHelper.getLoginPassword(context));
            data.put("merchant", PrefsHelper.getMerchant(context));
            // No code in this file sets the search text, so its value is whatever AppConfig
            // already holds.
            data.put("nomorTujuan", config.getSearchText());
            // The dates come from AppConfig, where onCreateView or a date pick stored them before
            // the task started.
            data.put("dariTanggal", config.getFromDate());
            data.put("sampaiTanggal", config.getToDate());
            data.put("type", "historytransferdeposit");
            data.put("session_key",PrefsHelper.getSessionKey(context));
            data.put("lisensikey",PrefsHelper.getLisensiKey(context));
            Log.d(logTag, ""+data.keySet());
            try {
                HttpClient httpClient = new HttpClient();
                result = httpClient.sendRequest(url, data);
                // Logs the raw reply before parsing, so it appears even when parsing fails.
                Log.d("response2", result);

                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    // getString throws when any of these ten fields is missing, which ends the
                    // loop. The rows already added are then never shown.
                    OrderItem order = new OrderItem(
                            jsonObj.getString("txt_no_orders"),
                            jsonObj.getString("id_jenis_product"),
                            jsonObj.getString("txt_dates"),
                            jsonObj.getString("txt_times"),
                            jsonObj.getString("txt_product"),
                            jsonObj.getString("txt_pembayaran"),
                            jsonObj.getString("txt_no_pelanggan"),
                            jsonObj.getString("txt_price"),
                            jsonObj.getString("txt_status"),
                            jsonObj.getString("txt_struk"));
                    loaded.add(order);
                }
                // Reached only after every element parsed; any JSONException skips it and
                // onPostExecute takes the failure branch.
                result = "ok";
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (result == "ok") {
                context  = getActivity();
                config = AppConfig.getInstance(context);
                animationType = 2;
                orders.clear();
                orders.addAll(loaded);
                // Each successful load builds a new adapter on the shared orders list and replaces
                // the old one.
                adapter = new OrderItemAdapter(context, config, orders, animationType);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(layoutManager);
                // Both branches hide and stop the progress bar started in onPreExecute.
                this.progressBar.setVisibility(View.GONE);
                this.progressBar.stopProgress();
                this.emptyView.setVisibility(View.GONE); // Hide empty view
            } else {
                // Drops the rows of an earlier load.
                orders.clear();
                if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
                this.progressBar.setVisibility(View.GONE);
                this.progressBar.stopProgress();
                this.emptyView.setVisibility(View.VISIBLE); // Show empty view
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            orders.clear(); // Clear the list
            // An adapter installed by an earlier load is built on this same list, so it must be
            // told once the list is emptied.
            if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
            this.emptyView.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.VISIBLE);
            this.progressBar.startProgress();
        }
    }
}
