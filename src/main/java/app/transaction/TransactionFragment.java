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

public class TransactionFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {

    private Context d0;
    private AppConfig e0;
    private EditText f0;
    private RecyclerView g0;
    private List<OrderItemExtended> h0 = new ArrayList<>();
    private DottedProgressBar i0;
    private TextView j0, k0;
    private SwipeRefreshLayout l0;
    private FancyButton m0;
    private LinearLayout n0, o0, p0;

    public static TransactionFragment newInstance() {
        return new TransactionFragment();
    }

    @Override
    public void onResume() {
        // Clears the "DataTransaksi" marker that onItemClick sets, before delegating.
        PrefsHelper.setSessionActivity(d0, "");
        super.onResume();
    }

    @Override
    protected void onBackAction() {
        // Back from this screen always goes to HomeFragment.
        openFragment(d0, new HomeFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.transaction_fragment, null);
        try {
            d0 = getActivity();
            e0 = AppConfig.getInstance(d0);

            g0 = root.findViewById(R.id.recycler_trans);
            i0 = root.findViewById(R.id.progressBar_trans);
            p0 = root.findViewById(R.id.ll_kosong);
            l0 = root.findViewById(R.id.swiperefresh);
            l0.setOnRefreshListener(this);
            f0 = root.findViewById(R.id.edittext_data_trans);
            m0 = root.findViewById(R.id.fb_refresh);
            k0 = root.findViewById(R.id.tv_tgl_akhir);
            o0 = root.findViewById(R.id.ll_calendar_end);
            n0 = root.findViewById(R.id.ll_calender_start);
            k0 = root.findViewById(R.id.tv_tgl_akhir);
            j0 = root.findViewById(R.id.tv_tgl_awal);
            m0.setOnClickListener(this);
            n0.setOnClickListener(this);
            o0.setOnClickListener(this);
            g0.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), g0, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The selected row is passed to Detail through AppConfig fields, not Intent
                    // extras.
                    OrderItemExtended item = h0.get(position);
                    PrefsHelper.setSessionActivity(d0, "DataTransaksi");
                    // getId must be a plain decimal integer string. Otherwise parseInt throws
                    // inside the click handler, which the setup try block does not cover.
                    e0.setOrderId(Integer.parseInt(item.getId()));
                    e0.setAccountStatus(item.getDate());
                    e0.setCompanyName(item.getType());
                    // The note is passed on as plain text with its HTML markup removed.
                    e0.setOrderStatus(Html.fromHtml(item.getNote()).toString());
                    e0.setReceiptText(item.getComment());
                    // Only the first space-separated token is kept, lowercased. For example "Rp
                    // 10.000" becomes "rp".
                    String jmlhbyr = item.getAmount();
                    String[] aSplit = jmlhbyr.split(" ");
                    e0.setDeviceKey(aSplit[0].toLowerCase());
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
            SimpleDateFormat df = new SimpleDateFormat("MMM dd yyyy");
            String formattedDate = df.format(c.getTime());
            j0.setText(formattedDate);

            Calendar c2 = Calendar.getInstance();
            SimpleDateFormat df2 = new SimpleDateFormat("MMM dd yyyy");
            String formattedDate2 = df2.format(c2.getTime());
            k0.setText(formattedDate2);

            // The request dates start as today for both ends of the range, in the yyyy-MM-dd form
            // the server expects. The labels above use the device's default locale for the month
            // name.
            Calendar c3 = Calendar.getInstance();
            SimpleDateFormat df3 = new SimpleDateFormat("yyyy-MM-dd");
            String formattedDate3 = df3.format(c3.getTime());
            e0.setFromDate(formattedDate3);

            Calendar c4 = Calendar.getInstance();
            SimpleDateFormat df4 = new SimpleDateFormat("yyyy-MM-dd");
            String formattedDate4 = df4.format(c4.getTime());
            e0.setToDate(formattedDate4);

            // The typed text is stored first, so the task reads the new filter. An empty field
            // still triggers a reload, which sends an empty nomorTujuan.
            f0.addTextChangedListener(new DelayedTextWatcher( 1200) {
                @Override
                public void onDelayedTextChanged(Editable text) {
                    e0.setSocketUrl(text.toString());
                    if (text.length() > 0) {
                        new TransactionLoadTask(d0, g0, i0, p0, l0, h0).execute();
                    } else {
                        new TransactionLoadTask(d0, g0, i0, p0, l0, h0).execute();
                    }
                }
            });
            // The first load uses today for both dates and an empty filter.
            e0.setSocketUrl("");
            new TransactionLoadTask(d0, g0, i0, p0, l0, h0).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_calendar_end:
                Y1();
                break;
            case R.id.ll_calender_start:
                Z1();
                break;
            case R.id.fb_refresh:
                try {
                    h0.clear();
                    new TransactionLoadTask(d0, g0, i0, p0, l0, h0)
                            .execute();
                    // The swipe spinner is hidden at once. The DottedProgressBar shows loading
                    // progress instead.
                    l0.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        try {
            h0.clear();
            new TransactionLoadTask(d0, g0, i0, p0, l0, h0)
                    .execute();
            l0.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class TransactionLoadTask extends AsyncTask<Void, Void, Void> {

        private AppConfig d;
        private OrderItemExtendedAdapter f;
        private String b = "CekTransaksi";
        private String c = "";
        List<OrderItemExtended> g = new ArrayList<>();
        // Filled in the background and copied into g on the UI thread.
        private List<OrderItemExtended> loaded = new ArrayList<>();
        private int j = 4;
        private Context a;
        private RecyclerView e;
        private DottedProgressBar i;
        private LinearLayout h;

        public TransactionLoadTask(Context context,
                                   RecyclerView recyclerView, DottedProgressBar dottedProgressBar, LinearLayout layoutKosong,
                                   SwipeRefreshLayout swipeRefreshLayout,
                                   List<OrderItemExtended> list) {
            this.a = context;
            this.e = recyclerView;
            this.i = dottedProgressBar;
            this.h = layoutKosong;
            // The task works on the caller's list object, not a copy. The adapter shows that same
            // list, and onItemClick indexes into it through h0, so a click position maps straight
            // to the loaded row. The list is changed on the UI thread only.
            this.g = list;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list is cleared before loading, so earlier results never mix with new ones even
            // when the caller has not cleared it.
            g.clear();
            if (e.getAdapter() != null) e.getAdapter().notifyDataSetChanged();
            h.setVisibility(View.GONE);
            i.setVisibility(View.VISIBLE);
           i.startProgress();
        }

        @SuppressWarnings("static-access")
        @Override
        protected Void doInBackground(Void... params) {
            a = getActivity();
            d = d.getInstance(a);
            String g2 = PrefsHelper.getVpnUrl(a) + a.getResources().getString(R.string.URL_CEK_TRANSAKSI);
            HashMap<String, String> p = new HashMap<>();

            p.put("username", PrefsHelper.getLoginUsername(a));
            p.put("idagen", PrefsHelper.getIdAgen(a));
            p.put("password", PrefsHelper.getLoginPassword(a));
            p.put("merchant", PrefsHelper.getMerchant(a));
            // These three values come from the fragment's AppConfig setters. setSocketUrl holds
            // the search text, setFromDate the start date and setToDate the end date, each as
            // yyyy-MM-dd.
            p.put("nomorTujuan", d.getSocketUrl());
            p.put("dariTanggal", d.getFromDate());
            p.put("sampaiTanggal", d.getToDate());
            p.put("session_key", PrefsHelper.getSessionKey(a));
            p.put("lisensikey", PrefsHelper.getLisensiKey(a));
            p.put("type", "ppob");
            // Only the parameter names are logged, never the credentials
            Log.d(b, "" + p.keySet());
            try {

                HttpClient httpClient = new HttpClient();
                c = httpClient.sendRequest(g2, p);
                Log.d("response2", c);
                JSONArray jsonArray = new JSONArray(c);
                // Inside this loop c is the current row and hides the response field c. Every row
                // must carry all eleven keys: one missing key throws, c is never set to "ok", and
                // onPostExecute then shows no rows.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject c = jsonArray.getJSONObject(i);
                    OrderItemExtended d1 = new OrderItemExtended(
                            c.getString("txt_no_orders"),
                            c.getString("id_jenis_product"),
                            c.getString("txt_dates"),
                            c.getString("txt_times"),
                            c.getString("txt_product"),
                            c.getString("txt_pembayaran"),
                            c.getString("txt_no_pelanggan"),
                            c.getString("txt_price"),
                            c.getString("txt_status"),
                            c.getString("txt_struk"),
                            c.getString("icon_produk"));
                    loaded.add(d1);
                }
                // This runs only after every row has parsed, so "ok" means the whole list is
                // usable. An empty array "[]" still reaches here, which leaves an empty list with
                // the empty-state layout hidden.
                c = "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Any other value of c means no complete result. That covers the initial "" and the
            // raw response left behind by a JSONException. In that case the list is emptied and
            // ll_kosong is shown.
            if (c == "ok") {
                a = getActivity();
                d = d.getInstance(a);
                g.clear();
                g.addAll(loaded);
                f = new OrderItemExtendedAdapter(a,d, g, j);
                e.setAdapter(f);
                e.setHasFixedSize(true);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(a);
                e.setLayoutManager(linearLayoutManager);
                i.setVisibility(View.GONE);
                i.stopProgress();
                h.setVisibility(View.GONE);
            } else {
                g.clear();
                if (e.getAdapter() != null) e.getAdapter().notifyDataSetChanged();
                i.setVisibility(View.GONE);
                i.stopProgress();
                h.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Start-date picker. It opens on today, stores the chosen date as the range start in
     * yyyy-MM-dd, shows it through UiUtils.formatDate, and reloads.
     */
    private void Z1() {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year);
                        // DatePickerDialog months are zero-based like Calendar.MONTH, so the value
                        // is set unchanged.
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        Long millis = calendar.getTimeInMillis();

                        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
                        String formattedDate3 = df2.format(calendar.getTime());

                        e0.setFromDate(formattedDate3);
                        j0.setText(UiUtils.formatDate(millis));
                        h0.clear();
                        new TransactionLoadTask(d0, g0, i0, p0, l0, h0).execute();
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

    /**
     * End-date picker. It mirrors Z1 but stores the range end through setToDate and updates
     * the end label.
     */
    private void Y1() {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        Long millis = calendar.getTimeInMillis();

                        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
                        String formattedDate3 = df2.format(calendar.getTime());

                        e0.setToDate(formattedDate3);
                        k0.setText(UiUtils.formatDate(millis));
                        h0.clear();
                        new TransactionLoadTask(d0, g0, i0, p0, l0, h0).execute();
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
