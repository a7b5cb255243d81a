/*
 * Fetches a news list from the server in the background, turns each JSON entry into an ItemData
 * whose image URL is built from the same base URL, and shows the entries in a two-column grid.
 * onPreExecute empties the caller's list and tells the current adapter. doInBackground posts the
 * login and session fields and parses the reply into the private loaded list. onPostExecute copies
 * that into the caller's list and installs a new BannerAdapter, but only when the whole reply
 * parsed. The items list belongs to the caller and is changed in place on the UI thread.
 */
package app.transaction;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ItemData;
import app.model.BannerAdapter;

import cylenor.com.pulsajepara.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppConfig;
import app.util.PrefsHelper;
import app.network.HttpClient;

public class NewsLoadTask extends AsyncTask<Void, Void, Void> {
    private AppConfig prefs;
    private Context context;
    private RecyclerView recyclerView;
    private BannerAdapter adapter;
    /**
     * Starts at 4, but onPostExecute sets it to 1 before building the adapter, so the starting
     * value reaches no adapter.
     */
    private int animationType = 4;
    private String logTag = "CekNews";
    /**
     * Stays the raw reply, or empty, unless every array element parsed; onPostExecute picks its
     * branch from this value.
     */
    private String result = "";
    List<ItemData> items = new ArrayList<>();
    // Filled in the background and copied into items on the UI thread.
    private List<ItemData> loaded = new ArrayList<>();

    public NewsLoadTask(Context context, RecyclerView recyclerView,
                     List<ItemData> items) {
        PrefsHelper.getInstance();
        this.context = context;
        this.recyclerView = recyclerView;this.items = items;
    }

    @Override
    protected Void doInBackground(Void... params) {
        prefs = AppConfig.getInstance(context);
        // The endpoint is the base URL from getVpnUrl plus a string resource, with the query
        // get=news.
        String url = PrefsHelper.getVpnUrl(context) + context.getString(R.string.ApkProtector_dup_0x7f100187)+"?get=news";
        HashMap<String, String> data = new HashMap<>();
        data.put("username", PrefsHelper.getLoginUsername(context));
        data.put("idagen", PrefsHelper.getIdAgen(context));
        data.put("password", PrefsHelper.getLoginPassword(context));
        data.put("idProduk", "63");
        data.put("merchant", PrefsHelper.getMerchant(context));
        data.put("session_key",PrefsHelper.getSessionKey(context));
        data.put("lisensikey",PrefsHelper.getLisensiKey(context));
        Log.d(logTag, ""+data.keySet());
        try {
            HttpClient httpClient = new HttpClient();
            result = httpClient.sendRequest(url, data);
            JSONArray jsonArray = new JSONArray(result);
            // Each element needs all seven fields. A missing one throws JSONException, so result
            // never becomes "ok" and nothing is shown, even though loaded may hold some rows.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                ItemData item = new ItemData(
                        jsonObj.getString("post_id"),
                        jsonObj.getString("title"),
                        jsonObj.getString("description"),
                        jsonObj.getString("category"),
                        jsonObj.getString("post_date"),
                        jsonObj.getString("author"),
                        PrefsHelper.getVpnUrl(context) +"news-cms/admin/upload/" +jsonObj.getString("post_img")
                );
                loaded.add(item);
            }
            result = "ok";
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // On failure the RecyclerView keeps whatever adapter it already had, and the list is emptied
        // and that adapter told so.
        if (result == "ok") {
            prefs = AppConfig.getInstance(context);
            animationType = 1;
            // Clearing first makes items hold exactly the rows parsed by this run.
            items.clear();
            items.addAll(loaded);
            // The new adapter is built on the caller's items list itself, so a later clear of that
            // list by another task changes what it shows.
            adapter = new BannerAdapter(context, prefs, items, animationType);
            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);
            GridLayoutManager layoutManager = new GridLayoutManager(context,2);
            recyclerView.setLayoutManager(layoutManager);
        } else {
            items.clear();
            if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        items.clear();
        if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
    }
}
