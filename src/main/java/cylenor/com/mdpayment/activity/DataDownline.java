/*
 * Lists the user's downline entries fetched from the server and lets the user pick one to hand
 * back to the calling screen. onCreate sets up the list, pull-to-refresh and a delayed search box,
 * and each of these starts a fresh DownlineLoadTask. The task posts the stored login fields plus
 * the keyword held in AppConfig on a background thread, parses the JSON array into MenuItem2 rows,
 * and on the main thread either shows them through a MenuAdapter or shows the empty-state layout.
 * Tapping a row finishes the activity with result code 99 carrying the row's number and product
 * category.
 */
package cylenor.com.mdpayment.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cylenor.com.pulsajepara.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.model.MenuAdapter;
import androidx.recyclerview.widget.DividerItemDecoration;
import app.network.HttpClient;
import app.data.MenuItem2;
import app.util.AppConfig;
import app.util.PrefsHelper;
import app.util.ViewUtils;
import app.listener.DelayedTextWatcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataDownline extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private EditText searchInput;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private LinearLayout loadingLayout;
    private Context context;
    private SwipeRefreshLayout swipeRefresh;
    private View progressView;
    /**
     * Shared AppConfig instance; it is the only channel that carries the search keyword from the
     * text watcher into DownlineLoadTask.
     */
    private AppConfig session;
    private ImageButton clearButton;

    /**
     * Must run after setContentView, because it looks the toolbar up in the inflated layout, and
     * setSupportActionBar must precede getSupportActionBar or the latter has no bar to return.
     */
    private void setupToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbar_postpaid);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Data Downline");
        toolbar.setTitleTextColor(getResources().getColor(R.color.md_white_1000));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onRefresh() {
        try {
            // The spinner is stopped as soon as the task is started, not when it finishes; the
            // task's own loading layout shows progress instead.
            new DownlineLoadTask(context, recyclerView, loadingLayout, emptyLayout).execute();
            swipeRefresh.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downline);
        context = this;

        session = AppConfig.getInstance(this);
        progressView = findViewById(R.id.progress);
        loadingLayout = findViewById(R.id.loading_layout);
        emptyLayout = findViewById(R.id.empty_state);


        this.context = this;
        setupToolbar();

        recyclerView = findViewById(R.id.grid_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setHasFixedSize(true);

        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);

        searchInput = findViewById(R.id.searchInput);
        clearButton = findViewById(R.id.clearButton);
        // Starts hidden and is shown only while the search box holds text, as set in the watcher
        // below.
        clearButton.setVisibility(View.GONE);

        // The keyword reaches the task only through the session (setSearchText), and doInBackground
        // sends it as "keywoard". An empty box stores "" before reloading. Running tasks are not
        // cancelled, so whichever task finishes last sets the adapter.
        searchInput.addTextChangedListener(new DelayedTextWatcher(1200) {
            @Override
            public void onDelayedTextChanged(Editable s) {
                if (s.length() > 0) {
                    session.setSearchText(s.toString());
                    clearButton.setVisibility(View.VISIBLE);

                    new DownlineLoadTask(context, recyclerView, loadingLayout, emptyLayout).execute();
                } else {
                    session.setSearchText("");
                    clearButton.setVisibility(View.GONE);
                    new DownlineLoadTask(context, recyclerView, loadingLayout, emptyLayout).execute();
                }
            }
        });

        // The first load uses whatever keyword the session currently holds; every finished task
        // resets it to "".
        new DownlineLoadTask(context, recyclerView, loadingLayout, emptyLayout).execute();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the action bar carries only the up arrow
        // enabled in setupToolbar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch ((item.getItemId())) {
            case android.R.id.home:
                // Finishing without setResult gives the caller RESULT_CANCELED, unlike a row tap,
                // which returns code 99.
                finish();
                break;
            default:
                Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Non-static inner class: doInBackground reads DataDownline.this, and the row click listener
     * calls the activity's setResult and finish.
     */
    public class DownlineLoadTask extends AsyncTask<Void, Void, Void> {

        private final String TAG = "DataNomor";
        List<MenuItem2> downlines;
        private MenuAdapter adapter;
        /**
         * Assigned on the background thread in doInBackground and read in onPostExecute; AsyncTask
         * makes that write visible to the main thread.
         */
        private AppConfig session;
        private Context context;
        private RecyclerView recyclerView;
        private LinearLayout emptyState;
        private LinearLayout loadingLayout;

        /**
         * Holds the raw server text until the whole array parses, then becomes "ok"; onPostExecute
         * chooses the list or the empty state by checking for "ok".
         */
        private String response = "";

        public DownlineLoadTask(Context context, RecyclerView recyclerView, LinearLayout loadingLayout, LinearLayout emptyLayout) {
            PrefsHelper.getInstance();
            downlines = new ArrayList<>();
            this.context = context;
            this.recyclerView = recyclerView;
            this.loadingLayout = loadingLayout;
            this.emptyState = emptyLayout;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
            // Alpha is set back to full opacity so the layout is visible again when a new load
            // starts.
            loadingLayout.setAlpha(1.0f);

            // Hide the loading layout after ten seconds
            new Handler().postDelayed(() -> ViewUtils.hideLayout(loadingLayout), 10000);

            downlines.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Replaces the context passed to the constructor with the enclosing activity, so every
            // later resource lookup and the adapter use the activity.
            session = AppConfig.getInstance(context = DataDownline.this);
            // The endpoint is the stored base URL with "data_downline.php" appended.
            String url = PrefsHelper.getVpnUrl(context) + "data_downline.php";
            HashMap<String, String> nameValuePairs = new HashMap<String, String>();
            nameValuePairs.put("username", PrefsHelper.getLoginUsername(context));
            nameValuePairs.put("idagen", PrefsHelper.getIdAgen(context));
            nameValuePairs.put("password", PrefsHelper.getLoginPassword(context));
            nameValuePairs.put("merchant", PrefsHelper.getMerchant(context));
            nameValuePairs.put("keywoard", session.getSearchText());

            // Log the request without the password
            HashMap<String, String> logPairs = new HashMap<String, String>(nameValuePairs);
            logPairs.remove("password");
            Log.d(TAG, logPairs.toString());

            TypedArray icons = context.getResources().obtainTypedArray(R.array.home_menu_icons);

            context.getResources().getStringArray(R.array.home_menu_icons_red);
            context.getResources().getStringArray(R.array.home_menu_titles);

            try {
                response = new HttpClient().post(url, nameValuePairs);
                Log.d("response2", response);
                // The body must be a JSON array; a JSON object or plain text throws JSONException
                // here, response keeps the raw text, and onPostExecute shows the empty state.
                JSONArray jsonarray = new JSONArray(response);

                downlines.clear();

                // Each array element becomes one row, in array order; an empty array still sets
                // response to "ok", so the list is shown empty and the empty-state layout stays
                // hidden.
                for (int k = 0; k < jsonarray.length(); k++) {

                    JSONObject jsonobject = jsonarray.getJSONObject(k);


                    MenuItem2 menuItem = new MenuItem2();

                    Integer.parseInt(jsonobject.getString("id"));
                    icons.getResourceId(Integer.parseInt(jsonobject.getString("id_jenis_produk")), -1);
                    menuItem.number = jsonobject.getString("nomor");
                    // Html.fromHtml turns markup and entities into plain text; for example,
                    // "&amp;" becomes "&".
                    menuItem.category = String.valueOf(Html.fromHtml(jsonobject.getString("kategori")));
                    menuItem.productCategory = String.valueOf(Html.fromHtml(jsonobject.getString("kategori_produk")));
                    menuItem.description = String.valueOf(Html.fromHtml(jsonobject.getString("keterangan")));

                    downlines.add(menuItem);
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
            if (response == "ok") {
                recyclerView.setVisibility(View.VISIBLE);
                // The keyword is cleared after every load, so a later pull-to-refresh fetches
                // without it even while the search box still shows text.
                session.setSearchText("");
                loadingLayout.setVisibility(View.GONE);

                // A new adapter is built on each success, replacing whatever list an earlier task
                // had set.
                adapter = new MenuAdapter(context, downlines);
                recyclerView.setAdapter(adapter);
                emptyState.setVisibility(View.GONE);
                adapter.setItemClickListener(new MenuAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, MenuItem2 menuItem, int position) {
                        MenuItem2 item = adapter.getItem(position);
                        Intent intent = new Intent();
                        intent.putExtra("NOMOR", item.number);
                        intent.putExtra("KATEGORI", item.productCategory);
                        // Result code 99 with the "NOMOR" and "KATEGORI" extras is what the caller
                        // receives; then the activity closes.
                        setResult(99, intent);
                        finish();
                    }

                    @Override
                    public void onItemLongClick(View view, MenuItem2 menuItem, int position) {
                    }
                });
            } else {
                // On failure the keyword is cleared as well, the list is hidden and the
                // empty-state layout is shown.
                session.setSearchText("");
                recyclerView.setVisibility(View.GONE);
                emptyState.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                downlines.clear();
            }
        }
    }
}
