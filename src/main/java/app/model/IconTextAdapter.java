/*
 * Feeds a list of ProductItem entries to an AdapterView; each row is an image loaded from the
 * item's URL plus the item's name.
 */
package app.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.UiUtils;

import cylenor.com.pulsajepara.R;

import java.util.List;

public class IconTextAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    final List<ProductItem> items;

    public IconTextAdapter(Context context, List<ProductItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The count follows the current size of the list passed in, which the adapter holds
        // without copying.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row with no parent instead of reusing convertView, then fills
        // the image and text views from the item at position.
        View view = inflater.inflate(R.layout.ApkProtector_dup_0x7f0c005d, null);
        ProductItem item = items.get(position);

        ImageView imageView = (ImageView) view.findViewById(R.id.ApkProtector_dup_0x7f090202);
        TextView textView = (TextView) view.findViewById(R.id.ApkProtector_dup_0x7f09041a);

        UiUtils.loadUrl(context, imageView, item.getImageUrl());
        textView.setText(item.getName());

        return view;
    }
}
