/*
 * Lists the user's deposit transactions and reloads them from the server when the screen opens,
 * when the user swipes or taps refresh, picks a start or end date, or edits the search field. Each
 * reload runs a new LoadDepositTask. The task clears the shared item list, posts the login and
 * filter values off the UI thread, parses the JSON array into OrderItem rows, then fills the list
 * and attaches a new adapter. Filters travel through the AppConfig singleton: the date pickers and
 * search field write the from date, to date and search text there, and the task reads them back.
 * Tapping a row copies that order's fields into the same singleton before opening the detail
 * screen.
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

import app.network.HttpClient;
import app.model.OrderItem;
import app.model.OrderItemAdapter;
import app.util.AppConfig;
import app.util.PrefsHelper;
import app.util.UiUtils;
import app.listener.DelayedTextWatcher;
import app.listener.RecyclerItemClickListener;

import cylenor.com.mdpayment.activity.Detail;
import cylenor.com.pulsajepara.R;

import com.trncic.library.DottedProgressBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketDepositFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Owned by the fragment and shared by reference with every LoadDepositTask and with the row
     * click listener, so a click position indexes the same rows the adapter shows.
     */
    private List<OrderItem> items = new ArrayList<>();
    private Context context;
    private RecyclerView recyclerView;
    private DottedProgressBar progressBar;
    private LinearLayout emptyLayout;
    private AppConfig session;
    private SwipeRefreshLayout swipeRefresh;
    private EditText searchField;
    private FancyButton refreshButton;
    private LinearLayout endDateLayout,startDateLayout;
    private TextView endDateText,startDateText;

    /**
     * Runs one load in three steps. onPreExecute empties the list and shows the progress bar on
     * the UI thread, doInBackground requests and parses into loaded, and onPostExecute publishes
     * the result. An AsyncTask instance can run only once, which is why every reload builds a new
     * task.
     */
    public class LoadDepositTask extends AsyncTask<Void, Void, Void> {
        private String logTag = "CekTiketdeposit";
        /**
         * Holds the raw server text until parsing finishes, then the marker "ok"; any other value
         * at onPostExecute means the request or parse did not complete.
         */
        private String response = "";
        /**
         * Passed to OrderItemAdapter as its mode; it is set to 2 just before the adapter is built,
         * so the starting 4 is never passed.
         */
        private int adapterMode = 4;
        List<OrderItem> items = new ArrayList<>();
        // Filled in the background and copied into items on the UI thread.
        private List<OrderItem> loaded = new ArrayList<>();

        private RecyclerView recyclerView;
        private DottedProgressBar progressBar;
        private LinearLayout emptyLayout;
        private AppConfig session;

        private Context context;
        private OrderItemAdapter adapter;

        public LoadDepositTask(Context context, RecyclerView view, DottedProgressBar progressBar, LinearLayout emptyLayout, SwipeRefreshLayout swipeRefresh, List<OrderItem> items) {
            this.context = context;
            this.recyclerView = view;
            this.progressBar = progressBar;
            this.emptyLayout = emptyLayout;
            // The fragment's own list is kept, not copied. onPostExecute fills the same list that
            // the item click listener reads by position, so the adapter and the click handler
            // always see the same rows.
            this.items = items;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Old rows are cleared and the adapter is told at once, so while loading the adapter
            // never reports more rows than the emptied list holds.
            items.clear();
            if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
            emptyLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.startProgress();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Context and session are read from the fragment here; the constructor never sets
            // session.
            this.context = getActivity();
            this.session = AppConfig.getInstance(context);

            String url = PrefsHelper.getVpnUrl(context) + context.getString(R.string.link_get_voucher_deposit);
            HashMap hashMap = new HashMap<>();
            hashMap.put("username", PrefsHelper.getLoginUsername(context));
            hashMap.put("idagen", PrefsHelper.getIdAgen(context));
            hashMap.put("password", PrefsHelper.getLoginPassword(context));
            hashMap.put("merchant", PrefsHelper.getMerchant(context));
            // Filter values come from AppConfig: the search text is sent as the target number and
            // both dates in yyyy-MM-dd form, as written by the date pickers and onCreateView.
            hashMap.put("nomorTujuan", session.getSearchText());
            hashMap.put("dariTanggal", session.getFromDate());
            hashMap.put("sampaiTanggal", session.getToDate());
            hashMap.put("session_key", PrefsHelper.getSessionKey(context));
            hashMap.put("lisensikey", PrefsHelper.getLisensiKey(context));
            hashMap.put("type", "deposit");
            // only the parameter names are logged, the values hold credentials
            Log.d(logTag, "" + hashMap.keySet());
            try {
                HttpClient httpClient = new HttpClient();
                response = httpClient.request(url, hashMap);
                Log.d("response2",response);

                // The body must be a JSON array of objects with every key below. A non-array body
                // or a missing key throws JSONException, which skips the "ok" marker, so
                // onPostExecute shows the empty layout. Rows parsed before the failure stay in
                // loaded but are never published.
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String txt1 = jsonObject.getString("txt_no_orders");
                    String txt2 = jsonObject.getString("id_jenis_product");
                    String txt3 = jsonObject.getString("txt_dates");
                    String txt4 = jsonObject.getString("txt_times");
                    String txt5 = jsonObject.getString("txt_product");
                    String txt6 = jsonObject.getString("txt_pembayaran");
                    String txt7 = jsonObject.getString("txt_no_pelanggan");
                    String txt8 = jsonObject.getString("txt_price");
                    String txt9 = jsonObject.getString("txt_status");
                    String txt10 = jsonObject.getString("txt_struk");

                    OrderItem myOrderItem = new OrderItem(txt1, txt2, txt3, txt4, txt5, txt6, txt7, txt8, txt9, txt10);
                    // Rows go to loaded, not items, so the list the UI reads changes only on the
                    // UI thread in onPostExecute.
                    loaded.add(myOrderItem);
                }
                // marks a fully parsed response for onPostExecute
                response = "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The identity comparison holds only because doInBackground assigns this same string
            // literal; an equal string built at runtime would take the failure branch. An empty
            // array still counts as success, giving an adapter with no rows while the empty layout
            // stays hidden.
            if (response == "ok") {
                this.context = getActivity();
                this.session = AppConfig.getInstance(context);

                adapterMode = 2;
                // Clearing before addAll makes each publish replace the list contents, so two
                // overlapping loads never append to each other's rows.
                items.clear();
                items.addAll(loaded);
                // A fresh adapter and layout manager are attached on every successful load,
                // instead of notifying the existing adapter.
                adapter = new OrderItemAdapter(context, session, items, adapterMode);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);

                LinearLayoutManager manager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(manager);

                progressBar.setVisibility(View.GONE);
                progressBar.stopProgress();
                emptyLayout.setVisibility(View.GONE);
            } else {
                // Whatever caused the failure, the list is emptied and the empty layout shown.
                items.clear();
                if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                progressBar.stopProgress();
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Lets the user pick the start of the range and reloads with it. The picker opens on today,
     * and setMaxDate(calendar) blocks any later day.
     */
    private void showStartDatePicker() {
        Calendar calendar = Calendar.getInstance();
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(new com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                // monthOfYear counts from 0, as Calendar.MONTH does, so it passes through
                // unchanged; 0 is January.
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                long startTime = calendar.getTimeInMillis();

                // The server gets yyyy-MM-dd through the session, while the label shows the same
                // instant through UiUtils.formatDate.
                String sDate1 = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
                session.setFromDate(sDate1);

                startDateText.setText(UiUtils.formatDate(startTime));

                items.clear();

                // The new task reads the from date back from the session, so setFromDate has to
                // run before execute.
                new TicketDepositFragment.LoadDepositTask(context, recyclerView, progressBar, emptyLayout, swipeRefresh, items).execute();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dpd.setThemeDark(false);
        dpd.setAccentColor(getResources().getColor(R.color.colorPrimary));
        dpd.setMaxDate(calendar);
        dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Works like showStartDatePicker for the end of the range and writes the to date instead.
     * Neither picker checks the other, so a start after the end is sent exactly as chosen.
     */
    private void showEndDatePicker() {
        Calendar calendar = Calendar.getInstance();
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(new com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                long endTime = calendar.getTimeInMillis();

                String sDate2 = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
                session.setToDate(sDate2);

                endDateText.setText(UiUtils.formatDate(endTime));

                items.clear();

                new TicketDepositFragment.LoadDepositTask(context, recyclerView, progressBar, emptyLayout, swipeRefresh, items).execute();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dpd.setThemeDark(false);
        dpd.setAccentColor(getResources().getColor(R.color.colorPrimary));
        dpd.setMaxDate(calendar);
        dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    public static TicketDepositFragment newInstance() {
        return new TicketDepositFragment();
    }

    @Override
    public void onResume() {
        // Clears the marker that a row click sets before opening the detail screen, so coming back
        // here resets it.
        PrefsHelper.setSessionActivity(context,"");
        super.onResume();
    }

    @Override
    protected void onBackAction() {
        // Back navigation opens HomeFragment.
        openFragment(context, new HomeFragment());
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_refresh:
                try {
                    items.clear();

                    new TicketDepositFragment.LoadDepositTask(context, recyclerView, progressBar, emptyLayout, swipeRefresh, items).execute();
                    // The task runs asynchronously, so this hides the swipe spinner at once, and
                    // the dotted progress bar from onPreExecute shows the load instead.
                    swipeRefresh.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.layout_start_date:
                showStartDatePicker();
                break;
            case R.id.layout_end_date:
                showEndDatePicker();
                break;
        }
    }

    @Override
    public void onRefresh() {
        try {
            items.clear();
            // Same reload as the refresh button, started by the swipe gesture.
            new TicketDepositFragment.LoadDepositTask(context, recyclerView, progressBar, emptyLayout, swipeRefresh, items).execute();
            swipeRefresh.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ticket_deposit, null);
        try {
            // Context and session must be set before any listener or task below uses them.
            context = getActivity();
            session = AppConfig.getInstance(context);

            recyclerView = view.findViewById(R.id.recycler_view);
            progressBar = view.findViewById(R.id.progress_bar);
            emptyLayout = view.findViewById(R.id.layout_empty);
            swipeRefresh = view.findViewById(R.id.swipe_refresh);
            swipeRefresh.setOnRefreshListener(this);
            searchField = view.findViewById(R.id.edit_search);
            refreshButton = view.findViewById(R.id.btn_refresh);
            endDateText = view.findViewById(R.id.text_end_date);
            endDateLayout = view.findViewById(R.id.layout_end_date);
            startDateLayout = view.findViewById(R.id.layout_start_date);
            endDateText = view.findViewById(R.id.text_end_date);
            startDateText = view.findViewById(R.id.text_start_date);

            refreshButton.setOnClickListener(this);
            startDateLayout.setOnClickListener(this);
            endDateLayout.setOnClickListener(this);

            // The click handler reads items by position, so it relies on the adapter showing this
            // same list.
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    OrderItem item = items.get(position);

                    // Marks the detail screen as the active session activity. onResume clears this
                    // marker again.
                    PrefsHelper.setSessionActivity(context, "DataTransaksi");
                    // parseInt throws NumberFormatException for an id that is not a whole number.
                    // This runs at click time, outside the try block of onCreateView.
                    session.setOrderId(Integer.parseInt(item.getId()));
                    session.setPaymentMethod(item.getPaymentMethod());
                    session.setProductTypeId(item.getType());
                    // Html.fromHtml strips markup, so a status such as <b>Sukses</b> is stored as
                    // Sukses.
                    session.setOrderStatus(Html.fromHtml(item.getStatus()).toString());
                    session.setReceiptText(item.getReceipt());

                    String string = item.getProduct();
                    // Splitting on single spaces turns "Voucher Game 50" into three words, and a
                    // product with no space stays one word. This local array shadows the items
                    // field only inside this method.
                    String[] items = string.split(" ");

                    // only the first word is kept, in lower case
                    session.setProductName(items[0].toLowerCase());

                    // CLEAR_TOP closes any activities above an existing Detail instance in the
                    // task, NO_ANIMATION skips the transition, and the checkout flag is passed to
                    // Detail as an extra.
                    startActivity(new Intent(getContext(), Detail.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                            .putExtra("checkout", true));
                }

                @Override
                public void onItemLongClick(View view, int position) {
                }
            }));

            // Both labels and both session dates start at today, so the first request sends equal
            // from and to dates. The labels use MMM dd yyyy, while the session keeps yyyy-MM-dd
            // for the server.
            Calendar calendar = Calendar.getInstance();
            Date date = calendar.getTime();
            String sDate1 = new SimpleDateFormat("MMM dd yyyy").format(date.getTime());
            startDateText.setText(sDate1);

            Calendar calendar2 = Calendar.getInstance();
            Date date2 = calendar2.getTime();
            String sDate2 = new SimpleDateFormat("MMM dd yyyy").format(date2.getTime());
            endDateText.setText(sDate2);

            Calendar calendar3 = Calendar.getInstance();
            Date date3 = calendar3.getTime();
            String sDate3 = new SimpleDateFormat("yyyy-MM-dd").format(date3.getTime());
            session.setFromDate(sDate3);

            Calendar calendar4 = Calendar.getInstance();
            Date date4 = calendar4.getTime();
            String sDate4 = new SimpleDateFormat("yyyy-MM-dd").format(date4.getTime());
            session.setToDate(sDate4);

            // Each delayed change stores the text, which doInBackground sends as the target
            // number. Clearing the field also reloads, with an empty filter.
            searchField.addTextChangedListener(new DelayedTextWatcher(1200) {
                @Override
                public void onDelayedTextChanged(Editable s) {
                    session.setSearchText(s.toString());

                    if (s.length() > 0) {
                        new TicketDepositFragment.LoadDepositTask(context, recyclerView, progressBar, emptyLayout, swipeRefresh, items).execute();
                    } else {
                        new TicketDepositFragment.LoadDepositTask(context, recyclerView, progressBar, emptyLayout, swipeRefresh, items).execute();
                    }
                }
            });

            // Initial load, using the default dates and the empty search field.
            session.setSearchText("");
            new TicketDepositFragment.LoadDepositTask(context, recyclerView, progressBar, emptyLayout, swipeRefresh, items).execute();
        } catch (Exception e) {
            // A failure while wiring the views is only logged, and the view is still returned,
            // possibly without some listeners attached.
            e.printStackTrace();
        }
        return view;
    }
}
