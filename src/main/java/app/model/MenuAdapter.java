/*
 * Binds MenuItem2 entries into RecyclerView rows that show number and description, with one fixed
 * icon fetched from the getVpnUrl base. Taps and long presses on the row container go to the
 * ItemClickListener set through setItemClickListener, with the item and its bind-time position.
 * The container's activated state follows selectedItems, which is keyed by adapter position.
 */
package app.model;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.PrefsHelper;
import app.util.UiUtils;

import cylenor.com.pulsajepara.R;

import app.data.MenuItem2;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    private List<MenuItem2> items;
    private Context context;
    private SparseBooleanArray selectedItems;
    private ItemClickListener itemClickListener = null;

    public MenuAdapter(Context context, List<MenuItem2> items) {
        this.context = context;
        this.items = items;
        selectedItems = new SparseBooleanArray();
    }

    @Override
    public void onBindViewHolder(final MenuViewHolder holder, final int position) {

        final MenuItem2 item = items.get(position);
        holder.titleText.setText(item.number);
        holder.subtitleText.setText(item.description);


        holder.container.setActivated(selectedItems.get(position, false));

        // Every row loads the same "iconmenu/downline.png" path after the base, so no item field
        // affects the icon.
        UiUtils.loadUrl(context, holder.icon, PrefsHelper.getVpnUrl(context) + "iconmenu/downline.png");

        // The listener field is read when the click happens, so a listener set after binding still
        // receives it; with none set the tap does nothing.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MenuAdapter.this.itemClickListener == null) return;
                MenuAdapter.this.itemClickListener.onItemClick(view, item, position);
            }
        });

        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Without a listener, returning false leaves the long press unconsumed.
                if (MenuAdapter.this.itemClickListener == null) return false;
                MenuAdapter.this.itemClickListener.onItemLongClick(view, item, position);
                return true;
            }
        });
    }


    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same row layout and view ids as GridMenuAdapter, so both holders find their
        // views the same way.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ApkProtector_dup_0x7f0c0098, parent, false);
        return new MenuViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public MenuItem2 getItem(int index) {
        return items.get(index);
    }


    public interface ItemClickListener {
        void onItemClick(View view, MenuItem2 item, int position);
        void onItemLongClick(View view, MenuItem2 item, int position);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public static class MenuViewHolder extends RecyclerView.ViewHolder {


        public TextView titleText;
        public TextView subtitleText;

        public ImageView icon;

        public View container;


        /**
         * Looks up the row's views once per inflated row; the icon id comes from the carousel
         * library's R class.
         */
        public MenuViewHolder(View v) {
            super(v);
            titleText = (TextView) v.findViewById(R.id.ApkProtector_dup_0x7f090235);
            subtitleText = (TextView) v.findViewById(R.id.ApkProtector_dup_0x7f090234);
            icon = (ImageView) v.findViewById(com.synnapps.carouselview.R.id.image);

            container = v.findViewById(R.id.ApkProtector_dup_0x7f09028d);
        }
    }
}
