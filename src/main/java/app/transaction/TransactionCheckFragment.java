/*
 * Shows the user's transactions for a date range and an optional destination-number search, loaded
 * from a server and listed in a RecyclerView. The start and end date pickers, the search box, the
 * reload button and swipe-to-refresh each write filter values into AppConfig and start a new
 * LoadTransactionsTask. That task reads the filters back in doInBackground, posts them with the
 * login values from PrefsHelper, and parses a JSON array into OrderItemExtended rows. On the UI
 * thread it then refills the fragment's transactions list and sets a fresh adapter. Tapping a row
 * copies that order's fields into AppConfig and opens Detail, looking the row up in the same
 * transactions list the adapter shows.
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

import cylenor.com.mdpayment.activity.Detail;
import cylenor.com.pulsajepara.R;

import com.trncic.library.DottedProgressBar;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import app.network.HttpClient;
import app.util.AppConfig;
import app.util.PrefsHelper;
import app.util.UiUtils;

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
 * The fragment is its own refresh and click listener. onCreateView registers it on the swipe
 * layout, the reload button and both date layouts, and onClick tells them apart by view id.
 */
public class TransactionCheckFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private RecyclerView recyclerView;
    private DottedProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    private EditText searchInput;
    private FancyButton refreshButton;
    private LinearLayout emptyLayout;
    /**
     * Each LoadTransactionsTask receives and fills this list in place. It is cleared before each
     * load and refilled in onPostExecute, and the item click handler reads from it by adapter
     * position.
     */
    private List<OrderItemExtended> transactions = new ArrayList<>();
    /**
     * Set from getActivity in onCreateView and passed to every task and PrefsHelper call made from
     * this fragment.
     */
    private Context context;
    /**
     * Holds the current filter values (from date, to date, search text) that each task reads, and
     * the fields of a tapped order that Detail receives.
     */
    private AppConfig localStore;
    private TextView endDateText, startDateText;
    private LinearLayout endDateLayout, startDateLayout;

    public TransactionCheckFragment() {
    }

    public static TransactionCheckFragment newInstance() {
        return new TransactionCheckFragment();
    }

    @Override
    public void onResume() {
        // Resets the session marker that the item click handler sets to "DataTransaksi", before
        // the superclass runs its own resume logic.
        PrefsHelper.setSessionActivity(context,"");
        super.onResume();
    }

    @Override
    protected void onBackAction() {
        // Back navigation replaces this screen with HomeFragment instead of popping a stack.
        openFragment(context, new HomeFragment());
    }

    @Override
    public void onRefresh() {
        try {
            transactions.clear();
            // execute only queues the task, so the next line stops the swipe spinner at once;
            // while loading, the task's own DottedProgressBar is the visible indicator.
            new LoadTransactionsTask(context, recyclerView, progressBar, emptyLayout, swipeRefresh, transactions).execute();
            swipeRefresh.setRefreshing(false);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The reload button does the same as a swipe refresh. The "mulai" and "akhir" layouts open
        // the start and end date pickers.
        if (v.getId() == R.id.reload_button) {
            try {
                transactions.clear();
                new LoadTransactionsTask(context, recyclerView, progressBar, emptyLayout, swipeRefresh, transactions).execute();
                swipeRefresh.setRefreshing(false);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        else if (v.getId() == R.id.mulai) {
            showStartDatePicker();
        }
        else if (v.getId() == R.id.akhir) {
            showEndDatePicker();
        }
    }

    /**
     * Opens a date dialog that starts on today and allows no day after today, because setMaxDate
     * is given the same "now".
     */
    private void showEndDatePicker() {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year,
                                     int monthOfYear, int dayOfMonth) {
                        // cal starts at the current time and only year, month and day are
                        // replaced, so the time of day stays the current one. monthOfYear is
                        // zero-based, matching Calendar.MONTH, so 0 is January and is printed as
                        // "01" by the MM pattern.
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, monthOfYear);
                        cal.set(Calendar.DATE, dayOfMonth);

                        long date = cal.getTimeInMillis();
                        String myFormat = "yyyy-MM-dd";
                        // The formatter uses the device's default locale. The stored string is
                        // what the server receives, while the label below is display only.
                        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
                        String finalDate = sdf.format(cal.getTime());

                        // The end date is stored through setToDate as yyyy-MM-dd, and
                        // doInBackground sends it back as "sampaiTanggal".
                        localStore.setToDate(finalDate);
                        // The label is built from the millisecond value through
                        // UiUtils.formatDate, separate from the stored yyyy-MM-dd string.
                        endDateText.setText(UiUtils.formatDate(date));

                        // Clearing first empties the list before the new task's onPreExecute also
                        // clears it and refreshes the adapter.
                        transactions.clear();
                        new LoadTransactionsTask(context, recyclerView, progressBar, emptyLayout, swipeRefresh, transactions).execute();
                    }
                },
                now.get(Calendar.YEAR), // Initial year selection
                now.get(Calendar.MONTH), // Initial month selection
                now.get(Calendar.DAY_OF_MONTH) // Inital day selection
        );
        dpd.setThemeDark(false);
        dpd.setAccentColor(getResources().getColor(R.color.colorPrimary));
        dpd.setMaxDate(now);
        // The dialog is shown through the activity's framework FragmentManager under a fixed tag.
        dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Works the same way as showEndDatePicker. It differs only in storing the from date and
     * updating the start label.
     */
    private void showStartDatePicker() {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year,
                                     int monthOfYear, int dayOfMonth) {
                        // As in the end picker, the time of day comes from the current time and
                        // only the picked year, month and day are applied.
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, monthOfYear);
                        cal.set(Calendar.DATE, dayOfMonth);

                        long date = cal.getTimeInMillis();
                        String myFormat = "yyyy-MM-dd";
                        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
                        String finalDate = sdf.format(cal.getTime());

                        // The start date is stored through setFromDate as yyyy-MM-dd, and
                        // doInBackground sends it back as "dariTanggal".
                        localStore.setFromDate(finalDate);
                        startDateText.setText(UiUtils.formatDate(date));

                        transactions.clear();
                        // Picking a start date reloads right away with the stored end date
                        // unchanged.
                        new LoadTransactionsTask(context, recyclerView, progressBar, emptyLayout, swipeRefresh, transactions).execute();
                    }
                },
                now.get(Calendar.YEAR), // Initial year selection
                now.get(Calendar.MONTH), // Initial month selection
                now.get(Calendar.DAY_OF_MONTH) // Inital day selection
        );
        dpd.setThemeDark(false);
        dpd.setAccentColor(getResources().getColor(R.color.colorPrimary));
        dpd.setMaxDate(now);
        dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the container's layout parameters are not applied to
        // the root view.
        View rootView = inflater.inflate(R.layout.fragment_transaction_check, null);

        // All setup runs inside one try block. An exception prints its stack trace and leaves the
        // rest of the wiring undone, but the view is still returned.
        try {

            context = getActivity();
            localStore = AppConfig.getInstance(context);

            recyclerView = (RecyclerView) rootView.findViewById(R.id.order_recyclerview);
            progressBar = (DottedProgressBar) rootView.findViewById(R.id.order_progressbar);
            emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);
            swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
            // A swipe gesture calls onRefresh.
            swipeRefresh.setOnRefreshListener(this);
            searchInput = (EditText)rootView.findViewById(R.id.number_search);
            refreshButton = (FancyButton)rootView.findViewById(R.id.reload_button);

            endDateText = (TextView) rootView.findViewById(R.id.akhir_text);
            endDateLayout = (LinearLayout) rootView.findViewById(R.id.akhir);
            startDateLayout = (LinearLayout) rootView.findViewById(R.id.mulai);

            endDateText = (TextView) rootView.findViewById(R.id.akhir_text);
            // Both date labels must be found here, because the picker callbacks and the defaults
            // below write to them.
            startDateText = (TextView) rootView.findViewById(R.id.mulai_text);

            refreshButton.setOnClickListener(this);
            startDateLayout.setOnClickListener(this);
            endDateLayout.setOnClickListener(this);

            // RecyclerItemClickListener reports taps with the adapter position, which this handler
            // uses as an index into transactions.
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView,
                    new RecyclerItemClickListener.OnItemClickListener() {

                        @Override
                        public void onItemClick(View view, int position) {

                            // The position indexes the fragment's list, which onPostExecute fills
                            // with the same rows the adapter was given.
                            final OrderItemExtended order = transactions.get(position);

                            // This marker is set before opening the detail screen, and onResume resets
                            // it to "" when this fragment goes away.
                            PrefsHelper.setSessionActivity(context, "DataTransaksi");

                            // The order id is parsed as an int. A non-numeric id throws
                            // NumberFormatException inside this callback, which the try block in
                            // onCreateView does not cover.
                            localStore.setOrderId(Integer.parseInt(order.getId()));
                            localStore.setPaymentMethod(order.getPaymentMethod());
                            localStore.setProductTypeId(order.getType());
                            // Html.fromHtml removes markup, so a status of "<b>X</b>" is stored as
                            // "X".
                            String orderStatus = Html.fromHtml(order.getStatus()).toString();
                            localStore.setOrderStatus(orderStatus);

                            localStore.setReceiptText(order.getReceipt());
                            // Only the first space-separated token of the product is kept,
                            // lowercased. For example, "Abc 5" stores "abc", and an empty product
                            // stores "".
                            String [] product = order.getProduct().split(" ");
                            localStore.setProductName(product[0].toLowerCase());
                            // The order's reference value is stored through setLicenseKey for the
                            // detail screen.
                            localStore.setLicenseKey(order.getReference());

                            // Detail is opened with CLEAR_TOP and NO_ANIMATION and a "checkout"
                            // extra of true.
                            startActivity(new Intent(getContext(), Detail.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                    .putExtra("checkout", true));
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {

                        }
                    }));

            /*
                include current date
             */

            Calendar c = Calendar.getInstance();
            // Both labels start at today in "MMM dd yyyy" using the device's default locale.
            SimpleDateFormat df = new SimpleDateFormat("MMM dd yyyy");
            String formattedDate = df.format(c.getTime());
            startDateText.setText(formattedDate);

            Calendar ac = Calendar.getInstance();
            SimpleDateFormat adf = new SimpleDateFormat("MMM dd yyyy");
            String aFormattedDate = adf.format(ac.getTime());
            endDateText.setText(aFormattedDate);

            Calendar cd = Calendar.getInstance();
            SimpleDateFormat dd = new SimpleDateFormat("yyyy-MM-dd");
            String startDate = dd.format(cd.getTime());
            // Today is stored as both the from and to date, so the first load asks only for
            // today's transactions.
            localStore.setFromDate(startDate);

            Calendar dc = Calendar.getInstance();
            SimpleDateFormat edd = new SimpleDateFormat("yyyy-MM-dd");
            String endDate = edd.format(dc.getTime());
            localStore.setToDate(endDate);


            // Typing waits 1200 ms before firing. The text is stored through setSearchText and sent
            // as "nomorTujuan". An empty box also reloads, with an empty filter.
            searchInput.addTextChangedListener(new DelayedTextWatcher(1200) {
                // Each change stores the current text first, then reloads. Both branches start the
                // same task, so the length test does not change what happens.
                @Override
                public void onDelayedTextChanged(Editable userSearch) {
                    localStore.setSearchText(userSearch.toString());
                    if (userSearch.length() > 0) {
                        new LoadTransactionsTask(context, recyclerView, progressBar, emptyLayout, swipeRefresh, transactions).execute();
                    } else {
                        new LoadTransactionsTask(context, recyclerView, progressBar, emptyLayout, swipeRefresh, transactions).execute();

                    }
                }
            });

            // The first load uses the empty search field.
            localStore.setSearchText("");
            // The initial load runs as soon as the view is built, with today's range and no number
            // filter.
            new LoadTransactionsTask(context, recyclerView, progressBar, emptyLayout, swipeRefresh, transactions).execute();

        } catch (Exception e){
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * A non-static inner class, so it can call the fragment's getActivity, and it writes into the
     * list handed to its constructor. Each instance can only be executed once, which is why every
     * trigger creates a new one.
     */
    public class LoadTransactionsTask extends AsyncTask<Void, Void, Void> {

        private String TAG = "CekTransaksi";
        /**
         * Holds the raw server body until the full parse succeeds, when it is replaced by "ok".
         * onPostExecute uses that value to choose between the list and the empty view.
         */
        private String response = "";
        private Context context;
        private RecyclerView recyclerView;
        private DottedProgressBar pbView;
        private LinearLayout emptyLayout;
        private AppConfig localStore;
        List<OrderItemExtended> orders  = new ArrayList<OrderItemExtended>();
        // Filled in the background and copied into orders on the UI thread.
        private List<OrderItemExtended> loaded = new ArrayList<>();
        private OrderItemExtendedAdapter adapter;
        /**
         * Starts at 4 but is set to 2 just before the adapter is built, so the adapter always
         * receives 2.
         */
        private int animationType = 4;

        public LoadTransactionsTask(Context context, RecyclerView recyclerView, DottedProgressBar pbView, LinearLayout emptyLayout, SwipeRefreshLayout swipeRefresh, List<OrderItemExtended> products) {
            this.context = context;
            this.recyclerView = recyclerView;
            this.pbView = pbView;
            this.emptyLayout = emptyLayout;
            // This keeps the caller's list, not a copy. onPostExecute fills the fragment's
            // transactions list in place, and the item click handler indexes into that same list by
            // position.
            this.orders = products;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The context passed to the constructor is replaced here by getActivity().
            context = getActivity();
            localStore = AppConfig.getInstance(context);
            // The endpoint is the stored base URL followed by a path from string resources.
            String url =  PrefsHelper.getVpnUrl(context) + context.getString(R.string.daftar_transaksi_alt);
            HashMap<String, String> params = new HashMap<>();
            params.put("username",PrefsHelper.getLoginUsername(context));
            params.put("idagen",PrefsHelper.getIdAgen(context));
            params.put("password",PrefsHelper.getLoginPassword(context));
            params.put("merchant", PrefsHelper.getMerchant(context));
            params.put("nomorTujuan",localStore.getSearchText());
            params.put("dariTanggal",localStore.getFromDate());
            params.put("sampaiTanggal",localStore.getToDate());
            params.put("session_key",PrefsHelper.getSessionKey(context));
            params.put("lisensikey", PrefsHelper.getLisensiKey(context));
            // The type is fixed to "pulsa", so only that kind of transaction is requested.
            params.put("type", "pulsa");

            // Credentials and keys are left out of the log
            HashMap<String, String> loggedParams = new HashMap<>(params);
            loggedParams.remove("password");
            loggedParams.remove("session_key");
            loggedParams.remove("lisensikey");
            Log.d(TAG, "" + loggedParams);

            HttpClient client = new HttpClient();
            try {
                // Only JSONException is caught below. A failure inside client.post that is not a
                // JSONException is not handled in this method.
                response = client.post(url, params);
                Log.d("response2", response);
                // The body must be a top-level JSON array. An object, an error text or an empty
                // body throws JSONException, and response is never set to "ok".
                JSONArray jsonArray =  new JSONArray(response);

                // Each element must be an object with all eleven keys, because getString throws on
                // a missing key and ends the whole parse. An empty array skips the loop, sets "ok"
                // and leads to an empty list with the empty view hidden.
                for(int a = 0; a < jsonArray.length(); ++a) {
                    JSONObject jsonObj = jsonArray.getJSONObject(a);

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
                            jsonObj.getString("icon_produk")
                    );
                    // Rows go into loaded, not orders, so the list the adapter is showing is not
                    // changed from the background thread.
                    loaded.add(order);
                }

                // This is set only after the whole loop finishes. If parsing stops partway, the rows
                // read so far are never shown.
                response = "ok";

            } catch (JSONException jsonEx) {
                jsonEx.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The check matches only when doInBackground ran to the end, because the "ok" assigned
            // there is the same string constant as this literal.
            if(response == "ok") {

                // The context and AppConfig are fetched again from the current activity before the
                // adapter is built.
                localStore = AppConfig.getInstance(context = getActivity());

                animationType = 2;

                // The shared list is replaced in place, so the fragment's transactions and the new
                // adapter see the same rows.
                orders.clear();
                orders.addAll(loaded);
                // A new adapter and a new LinearLayoutManager are set on every successful load
                // instead of updating the old ones.
                adapter = new OrderItemExtendedAdapter(context, localStore, orders, animationType);
                this.recyclerView.setAdapter(adapter);
                this.recyclerView.setHasFixedSize(true);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
                this.recyclerView.setLayoutManager(layoutManager);

                pbView.setVisibility(View.GONE);
                pbView.stopProgress();
                // The empty view stays hidden on success even when zero rows arrived; it is shown
                // only when the parse failed.
                emptyLayout.setVisibility(View.GONE);

            } else {

                // Clearing here drops the rows of an earlier load, so clicks cannot reach stale
                // orders.
                orders.clear();
                // Telling the current adapter that its data changed makes the emptied list show as
                // empty.
                if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();

                pbView.setVisibility(View.GONE);
                pbView.stopProgress();
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request. It empties the visible list and starts the
            // dotted progress bar, so old rows are not shown while a new load is in progress.
            orders.clear();
            if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();

            emptyLayout.setVisibility(View.GONE);
            pbView.setVisibility(View.VISIBLE);
            pbView.startProgress();
        }
    }

}
