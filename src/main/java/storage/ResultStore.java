/*
 * One process-wide instance wraps a private preferences file. Each list is read by parsing its
 * JSON string, changed in memory, and then written back whole.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Lists of strings kept in SharedPreferences under a key, each stored as a JSON array
 * (the scanner appends its results to "result_list"; the forms read the newest, last entry).
 */
public class ResultStore {

    private static final String PREFS_NAME = "result_store";
    private static ResultStore instance;

    private final SharedPreferences prefs;

    private ResultStore(Context context) {
        // The application context is taken, so the singleton keeps no hold on the first caller's
        // activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized ResultStore getInstance(Context context) {
        // The first caller's context picks the file. Contexts passed later are ignored.
        if (instance == null) {
            instance = new ResultStore(context);
        }
        return instance;
    }

    public ArrayList<String> getList(String key) {
        ArrayList<String> list = new ArrayList<>();
        String json = prefs.getString(key, null);
        // A key that was never written gives an empty list, never null.
        if (json == null) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void putList(String key, ArrayList<String> list) {
        // apply writes to disk later, but the in-memory prefs change at once, so an immediate
        // getList already sees the new list.
        prefs.edit().putString(key, new JSONArray(list).toString()).apply();
    }

    public void addToList(String key, String value) {
        ArrayList<String> list = getList(key);
        // Duplicates are kept, and nothing is trimmed here.
        list.add(value);
        putList(key, list);
    }
}
