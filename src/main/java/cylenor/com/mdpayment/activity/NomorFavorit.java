/*
 * Loads the agent's favorite numbers from the server into a list, filters them by a typed keyword,
 * returns a tapped number to the calling screen, and deletes numbers chosen by long-press. Each
 * load is a NomorLoadTask, started by first setup, by the search watcher and by pull-to-refresh. A
 * load reads the keyword the activity parked in AppConfig and clears it once done. A successful
 * load builds a fresh adapter and selection callback. Taps and long-presses then drive a support
 * ActionMode kept in the activity, whose actions remove rows and pass their ids to
 * DeleteFavoriteTask through AppConfig.
 */
package cylenor.com.mdpayment.activity;

import app.task.DeleteFavoriteTask;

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
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cylenor.com.pulsajepara.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.GridMenuAdapter;
import app.data.GridItem;
import app.util.AppConfig;
import app.util.PrefsHelper;
import app.util.UiUtils;
import app.util.ViewUtils;

import androidx.recyclerview.widget.DividerItemDecoration;
import app.network.HttpClient;
import app.listener.DelayedTextWatcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NomorFavorit extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private Context context;
    private RecyclerView recyclerView;
    private View contentView;
    private SwipeRefreshLayout refreshLayout;
    private EditText searchField;
    private ImageButton clearButton;
    private LinearLayout progressLayout, emptyLayout;
    private AppConfig dataManager;
    /**
     * Non-null only while selection mode is showing. startSelection opens it when null and
     * onDestroyActionMode resets it, so a single mode spans whatever adapter the latest load
     * created.
     */
    private ActionMode actionMode;
    /**
     * Replaced after each successful load, because the callback is an inner class of that load's
     * task and acts on that task's adapter. It stays null until the first load succeeds.
     */
    private NomorFavorit.NomorLoadTask.SelectionCallback actionCallback;

    private void initViews() {
        recyclerView = findViewById(R.id.my_recycler_view_grid);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setHasFixedSize(true);

        Toast.makeText(this, "Tekan lama untuk hapus nomor.", Toast.LENGTH_SHORT).show();

        refreshLayout = findViewById(R.id.swrefresh);
        refreshLayout.setOnRefreshListener(this);

        searchField = findViewById(R.id.search_normal);
        clearButton = findViewById(R.id.search_normal_delete);
        clearButton.setVisibility(View.GONE);

        // The keyword is not passed to the task directly. It is parked in AppConfig through
        // setSearchText and read back in doInBackground as the "keywoard" parameter. An empty field
        // stores "" so the reload fetches the unfiltered list.
        searchField.addTextChangedListener(new DelayedTextWatcher(1200L) {
            @Override
            public void onDelayedTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    dataManager.setSearchText(editable.toString());
                    clearButton.setVisibility(View.VISIBLE);
                    new NomorLoadTask(NomorFavorit.this.context, recyclerView, progressLayout, emptyLayout).execute();
                } else {
                    dataManager.setSearchText("");
                    clearButton.setVisibility(View.GONE);
                    new NomorLoadTask(NomorFavorit.this.context, recyclerView, progressLayout, emptyLayout).execute();
                }
            }
        });

        // Initial load at start-up; it runs before onCreate wires the clear button below.
        new NomorLoadTask(this.context, this.recyclerView, progressLayout, emptyLayout).execute();

    }

    private void setupToolbar() {
        Toolbar mToolbar = findViewById(R.id.cylenor_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Nomor Favorit");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Hides the clear button and starts a fresh load, as initViews does, without adding its
     * divider and search watcher again. The spinner is stopped at once rather than when that load
     * ends.
     */
    @Override
    public void onRefresh() {
        try {
            clearButton.setVisibility(View.GONE);
            new NomorLoadTask(this.context, this.recyclerView, progressLayout, emptyLayout).execute();
            refreshLayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nomor_favorit_activity);

        context = this;
        dataManager = AppConfig.getInstance(this);
        contentView = findViewById(R.id.ll_content);

        progressLayout = findViewById(R.id.progresslayout);
        emptyLayout = findViewById(R.id.layout_if_empty_seacrh);

        context = this;

        setupToolbar();
        initViews();

        // Emptying the field goes through the search watcher, whose empty branch stores "", hides
        // this button and starts an unfiltered reload. The direct setSearchText here stores the
        // same value.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchField.setText("");
                dataManager.setSearchText("");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow only closes this screen; any other item just toasts its title.
        if (id == android.R.id.home) {
            this.finish();
        } else {
            Toast.makeText(this.getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }

        return super.onOptionsItemSelected(item);
    }

    public class NomorLoadTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private RecyclerView recyclerView;
        private LinearLayout progressLayout, emptyLayout;
        private AppConfig dataManager;
        List<GridItem> listItems;
        private String TAG = "DataNomor";
        private String response = "";
        private GridMenuAdapter listAdapter;

        /**
         * Only the views are kept here; the store, credentials and keyword are all read in
         * doInBackground.
         */
        public NomorLoadTask(Context context, RecyclerView recyclerView, LinearLayout progresslayout, LinearLayout layoutIfEmptySeacrh) {
            PrefsHelper.getInstance();
            listItems = new ArrayList();
            this.context = context;
            this.recyclerView = recyclerView;
            this.progressLayout = progresslayout;
            this.emptyLayout = layoutIfEmptySeacrh;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The task's context is overwritten with the enclosing activity, so later resource and
            // preference reads use it whatever was passed to the constructor.
            dataManager = AppConfig.getInstance(context = NomorFavorit.this);
            String url = PrefsHelper.getVpnUrl(context)+"nomor_favorit.php";
            // Credentials and merchant come from PrefsHelper; the keyword travels under the key
            // spelled keywoard.
            Map<String, String> params = new HashMap();
            params.put("username", PrefsHelper.getLoginUsername(context));
            params.put("idagen", PrefsHelper.getIdAgen(context));
            params.put("password", PrefsHelper.getLoginPassword(context));
            params.put("merchant", PrefsHelper.getMerchant(context));
            params.put("keywoard", dataManager.getSearchText());
            // Only the parameter names are logged, never the credentials.
            Log.d(TAG, "" + params.keySet());
            TypedArray icons = context.getResources().obtainTypedArray(R.array.slider_images);
            String[] titles = context.getResources().getStringArray(R.array.bank_name);
            String[] subTitles = context.getResources().getStringArray(R.array.account_number);

            // An unparsable response or a missing field raises JSONException and leaves response
            // holding the raw reply, so onPostExecute shows the empty layout.
            try {
                response = (new HttpClient().request(url, params));
                Log.d("response2", response);
                // The reply must be a JSON array of objects, each giving id, id_jenis_produk,
                // nomor, kategori, kategori_produk and keterangan as strings. The id is parsed to
                // an int, e.g. "12" gives 12.
                JSONArray jsonArray = new JSONArray(response);
                listItems.clear();

                for(int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    GridItem listItem = new GridItem();
                    listItem.id = Integer.parseInt(jsonObject.getString("id"));
                    int icon = icons.getResourceId(Integer.parseInt(jsonObject.getString("id_jenis_produk")), -1);
                    listItem.nomor = jsonObject.getString("nomor");
                    // Html.fromHtml turns markup and entities from the server into plain text,
                    // e.g. "&amp;" becomes "&".
                    listItem.kategori = String.valueOf(Html.fromHtml(jsonObject.getString("kategori")));
                    listItem.kategoriProduk = String.valueOf(Html.fromHtml(jsonObject.getString("kategori_produk")));
                    listItem.keterangan = String.valueOf(Html.fromHtml(jsonObject.getString("keterangan")));
                    listItems.add(listItem);
                }

                // Set only after every element has parsed, so a reply that fails partway never
                // counts as success.
                response = "ok";

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The identity test matches because doInBackground assigns this same literal. Any
            // other content takes the empty branch, including the raw reply left by a parse error.
            if (response == "ok") {
                recyclerView.setVisibility(View.VISIBLE);
                // The stored keyword is cleared after every load, on both branches, so a later
                // refresh with no new typing fetches the full list.
                dataManager.setSearchText("");
                progressLayout.setVisibility(View.GONE);
                // A new adapter per load drops any old selection along with the old rows.
                listAdapter = new GridMenuAdapter(context, listItems);
                recyclerView.setAdapter(listAdapter);
                emptyLayout.setVisibility(View.GONE);
                listAdapter.setClickListener(new GridMenuAdapter.GridClickListener() {
                    @Override
                    public void onItemLongClick(View view, GridItem gridItem, int position) {
                        startSelection(position);

                    }

                    @Override
                    public void onItemClick(View view, GridItem gridItem, int position) {
                        // While rows are selected, a tap toggles the row instead of choosing it.
                        if (listAdapter.getSelectedCount() > 0) {
                            startSelection(position);
                        } else {
                            GridItem selectedData = listAdapter.getItem(position);
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("NOMOR", selectedData.nomor);
                            resultIntent.putExtra("KATEGORI", selectedData.kategoriProduk);
                            // The caller receives result code 99, with the number under NOMOR and
                            // the product category under KATEGORI.
                            NomorFavorit.this.setResult(99, resultIntent);
                            finish();
                        }
                    }
                });

                NomorFavorit.this.actionCallback = new NomorFavorit.NomorLoadTask.SelectionCallback();
            } else {
                dataManager.setSearchText("");
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                listItems.clear();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress layout is forced visible and opaque, then faded after 10 seconds even
            // if the load is still running. onPostExecute hides it sooner when the load ends.
            progressLayout.setVisibility(View.VISIBLE);
            progressLayout.setAlpha(1.0F);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.fadeOut(progressLayout);
                }
            }, 10000L);
            listItems.clear();
        }

        private void startSelection(int index) {
            // Opens selection mode on the first toggle; later calls reuse the open mode.
            if (actionMode == null) {
                NomorFavorit.this.actionMode = NomorFavorit.this.startSupportActionMode(NomorFavorit.this.actionCallback);
            }
            toggleItem(index);
        }

        private void toggleItem(int index) {
            listAdapter.toggleSelection(index);
            int count = listAdapter.getSelectedCount();

            // Deselecting the last row ends the mode, which runs onDestroyActionMode. Otherwise
            // the title shows the count, e.g. two selected rows give "2".
            if (count == 0) {
                NomorFavorit.this.actionMode.finish();
            } else {
                NomorFavorit.this.actionMode.setTitle(String.valueOf(count));
                NomorFavorit.this.actionMode.invalidate();
            }
        }

        private void deleteSelected() {
            List<Integer> selectedItemPositions = listAdapter.getSelectedItems();
            List<Integer> selectedItem = new ArrayList<>();
            // Positions are handled from the end of the list backwards. When they arrive in
            // ascending order, each removal leaves the positions still to be handled unshifted.
            // Each row's id is read from listItems before its adapter row is removed.
            for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                selectedItem.add(listItems.get(selectedItemPositions.get(i)).id);
                listAdapter.removeItem(selectedItemPositions.get(i));

            }

            // The ids reach DeleteFavoriteTask through AppConfig, not as an argument.
            // List.toString gives text like "[7, 3]", in reverse order of the positions.
            dataManager.setFavoriteId(String.valueOf(selectedItem));

            new DeleteFavoriteTask(context).execute();

            listAdapter.notifyDataSetChanged();
        }

        private class SelectionCallback implements ActionMode.Callback {

            private SelectionCallback() {
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                UiUtils.setStatusBarColor(NomorFavorit.this, R.color.color_primary_dark);
                mode.getMenuInflater().inflate(R.menu.menu_action_mode, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false reports that the menu was not changed by this call.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.action2) {
                    // "Hapus semua": every number in the list is selected, then deleted
                    listAdapter.clearSelection();
                    // The selection is cleared first, so the toggling loop marks every row instead
                    // of flipping already selected rows off.
                    for (int i = 0; i < listAdapter.getItemCount(); i++) {
                        listAdapter.toggleSelection(i);
                    }
                }
                // All three delete actions share this path. deleteSelected must run before finish,
                // because finishing the mode clears the adapter's selection in
                // onDestroyActionMode.
                if (itemId == R.id.action_remove || itemId == R.id.action1 || itemId == R.id.action2) {
                    deleteSelected();
                    mode.finish();
                    return true;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Leaving the mode by any route, including the back button or deselecting the last
                // row, clears the selection and nulls actionMode, so the next long-press opens a
                // new mode.
                listAdapter.clearSelection();
                actionMode = null;
                UiUtils.setStatusBarColor(NomorFavorit.this, R.color.colorPrimaryDark);
            }

        }
    }
}
