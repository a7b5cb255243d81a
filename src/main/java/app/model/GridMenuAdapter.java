/*
 * Binds a list of GridItem rows into a RecyclerView, showing number, description and a category
 * icon loaded by URL, and tracks which positions are selected. Selection lives in a
 * SparseBooleanArray keyed by adapter position. toggleSelection flips an entry, records the
 * position in expandedPosition and asks for a rebind, and onBindViewHolder then swaps the two side
 * layouts through updateVisibility. Taps and long presses on the row's action view go to the
 * GridClickListener set through setClickListener, with the item and its bind-time position.
 */
package app.model;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.PrefsHelper;
import app.util.UiUtils;

import cylenor.com.pulsajepara.R;

import app.data.GridItem;

import java.util.ArrayList;
import java.util.List;

public class GridMenuAdapter extends RecyclerView.Adapter<GridMenuAdapter.GridViewHolder> {

    private List<GridItem> items;
    private Context context;
    /**
     * Holds only true entries, because toggleSelection deletes a key instead of storing false; so
     * size() is the selected count and keyAt() lists the selected positions.
     */
    private SparseBooleanArray selectedItems;
    private GridClickListener itemClickListener = null;
    /**
     * -1 means no row is pending; otherwise it is the position last passed to toggleSelection,
     * reset when that row is next bound or when an item is removed.
     */
    private int expandedPosition = -1;

    public GridMenuAdapter(Context context, List<GridItem> items) {
        this.context = context;
        this.items = items;
        selectedItems = new SparseBooleanArray();
    }

    private void clearExpandedPosition() {
        expandedPosition = -1;
    }

    /**
     * Selected rows show leftLayout and hide rightLayout, other rows the reverse. In either case,
     * if this is the row toggleSelection marked, the mark goes back to -1, so it lasts for a
     * single bind.
     */
    private void updateVisibility(GridViewHolder holder, int position) {
        if (selectedItems.get(position, false)) {
            holder.rightLayout.setVisibility(View.GONE);
            holder.leftLayout.setVisibility(View.VISIBLE);
            if (expandedPosition != position) return;
        } else {
            holder.leftLayout.setVisibility(View.GONE);
            holder.rightLayout.setVisibility(View.VISIBLE);

            if (expandedPosition != position) return;
        }
        clearExpandedPosition();
    }

    @Override
    public void onBindViewHolder(final GridViewHolder holder, final int position) {
        // kategori must be non-null, since the icon URL lower-cases it with the default locale.
        // Example: "Paket Data" becomes "iconmenu/paket_data.png" after the getVpnUrl base.
        final GridItem item = items.get(position);
        holder.titleView.setText(item.nomor);
        holder.subtitleView.setText(item.keterangan);


        // The activated state mirrors selectedItems for this position, so state-based drawables on
        // the action view can follow selection.
        holder.actionView.setActivated(selectedItems.get(position, false));

        // icon file name is the lower-cased kategori with spaces replaced by underscores
        UiUtils.loadUrl(context, holder.icon, PrefsHelper.getVpnUrl(context) + "iconmenu/" + item.kategori.toLowerCase().replace(" ", "_") + ".png");

        // item and position are captured when the row is bound. The listener field is read at
        // click time, so a listener set later still takes effect, and with none set the tap does
        // nothing.
        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GridMenuAdapter.this.itemClickListener == null) return;
                GridMenuAdapter.this.itemClickListener.onItemClick(view, item, position);
            }
        });

        holder.actionView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Without a listener this returns false and leaves the long press unconsumed; with
                // one, returning true marks it handled.
                if (GridMenuAdapter.this.itemClickListener == null) return false;
                GridMenuAdapter.this.itemClickListener.onItemLongClick(view, item, position);
                return true;
            }
        });

        updateVisibility(holder, position);
    }


    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent without attaching gives the view parent's layout params and
        // leaves attaching to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ApkProtector_dup_0x7f0c0098, parent, false);
        return new GridViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public GridItem getItem(int index) {
        return items.get(index);
    }


    public interface GridClickListener {
        void onItemClick(View view, GridItem item, int position);
        void onItemLongClick(View view, GridItem item, int position);
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Keys come out in ascending order; for example, toggling 5 then 2 yields [2, 5].
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items =
                new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    public void setClickListener(GridClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * The rebind that notifyItemChanged requests runs updateVisibility for this position, which
     * switches the layouts and clears expandedPosition again.
     */
    public void toggleSelection(int position) {
        expandedPosition = position;

        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Only the list and the expanded mark change here: selection keys are not shifted and no
     * notify call is made.
     */
    public void removeItem(int position) {
        items.remove(position);
        clearExpandedPosition();
    }

    public static class GridViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView subtitleView;

        public ImageView icon;

        public View actionView;


        public RelativeLayout leftLayout;
        public RelativeLayout rightLayout;


        public GridViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.ApkProtector_dup_0x7f090235);
            subtitleView = (TextView) v.findViewById(R.id.ApkProtector_dup_0x7f090234);
            icon = (ImageView) v.findViewById(com.synnapps.carouselview.R.id.image);

            leftLayout = (RelativeLayout) v.findViewById(R.id.ApkProtector_dup_0x7f090284);
            rightLayout = (RelativeLayout) v.findViewById(R.id.ApkProtector_dup_0x7f09028a);

            actionView = v.findViewById(R.id.ApkProtector_dup_0x7f09028d);
        }
    }
}
