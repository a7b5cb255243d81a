/*
 * Zips three parallel resource arrays into PackageItem objects, one per key, in array order.
 */
package app.repository;

import android.content.Context;
import android.content.res.TypedArray;

import app.data.PackageItem;

import cylenor.com.pulsajepara.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The promo tiles of the home screen, read from the resource arrays promo_keys, promo_titles and
 * promo_icons (same order). The key picks the form PackageAdapter opens on a tap.
 */
public class PromoRepository {

    public static List<PackageItem> loadItems(Context context) {
        String[] keys = context.getResources().getStringArray(R.array.promo_keys);
        String[] titles = context.getResources().getStringArray(R.array.promo_titles);
        TypedArray icons = context.getResources().obtainTypedArray(R.array.promo_icons);

        List<PackageItem> items = new ArrayList<>();
        // keys sets the count: titles and promo_icons need at least as many entries, or titles[i]
        // throws. Extra entries in them are ignored.
        for (int i = 0; i < keys.length; i++) {
            PackageItem item = new PackageItem();
            item.key = keys[i];
            item.title = titles[i];
            // -1 when entry i is not a resource reference.
            item.iconRes = icons.getResourceId(i, -1);
            items.add(item);
        }
        // Releases the TypedArray; it must not be read after this.
        icons.recycle();
        return items;
    }
}
