/*
 * Binds each message to a reused row view and keeps a position-keyed selection set beside the
 * list. A screen registers a ClickListener and gets taps and long presses with the message and its
 * current position. It drives the selection through toggleSelection, unselect and clearSelections,
 * and reads it back with getSelectedItemCount and getSelectedItems. Removal takes two steps:
 * removeItem changes the list and the selection without notifying, and refresh redraws afterwards.
 */
package adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cylenor.com.pulsajepara.R;

import app.data.InboxMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the inbox and history lists (MainInbox, MainHistory): one row per InboxMessage with
 * its status icon, title, body and date, and a set of selected positions for the delete action
 * mode. The list is held by reference, so removeItem also changes the caller's list.
 */
public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.InboxViewHolder> {

    private List<InboxMessage> items;
    private Context context;
    /**
     * Keys are adapter positions; only selected positions are present, always with the value true.
     */
    private SparseBooleanArray selectedItems;
    /**
     * Null until setClickListener is called; while it is null, taps are ignored and long presses
     * are left unconsumed.
     */
    private ClickListener itemClickListener = null;

    public InboxAdapter(Context context, List<InboxMessage> items) {
        this.context = context;
        this.items = items;
        selectedItems = new SparseBooleanArray();
    }

    @Override
    public InboxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent only
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inbox, parent, false);
        return new InboxViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final InboxViewHolder holder, final int position) {
        final InboxMessage message = items.get(position);
        holder.titleView.setText(message.title);
        holder.bodyView.setText(message.body);
        holder.dateView.setText(message.date);
        // iconId is -1 when the status has no icon in R.array.status_icons.
        if (message.iconId != -1) {
            holder.iconView.setImageResource(message.iconId);
        } else {
            // Clears any icon a reused holder still shows from an earlier row.
            holder.iconView.setImageDrawable(null);
        }

        // Selected rows are drawn activated (highlighted) while the action mode is on.
        holder.itemView.setActivated(selectedItems.get(position, false));

        // Listeners are set on every bind and replace those left from the holder's previous row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener == null) return;
                // The position is read at click time because rows may have moved since this bind;
                // it can be NO_POSITION (-1) while an update is pending.
                itemClickListener.onItemClick(view, message, holder.getAdapterPosition());
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (itemClickListener == null) return false;
                itemClickListener.onItemLongClick(view, message, holder.getAdapterPosition());
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    public class InboxViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public TextView bodyView;
        public TextView dateView;

        public InboxViewHolder(View v) {
            super(v);
            iconView = (ImageView) v.findViewById(R.id.inbox_icon);
            titleView = (TextView) v.findViewById(R.id.inbox_title);
            bodyView = (TextView) v.findViewById(R.id.inbox_body);
            dateView = (TextView) v.findViewById(R.id.inbox_date);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public InboxMessage getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return items.get(position);
    }

    public interface ClickListener {
        void onItemClick(View view, InboxMessage obj, int position);
        void onItemLongClick(View view, InboxMessage obj, int position);
    }

    public void setClickListener(ClickListener callback) {
        this.itemClickListener = callback;
    }

    /**
     * Flips the selection of one row. Deselecting deletes the key, so size() stays the number of
     * selected rows.
     */
    public void toggleSelection(int position) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        // Rebinds only this row, so its activated state is redrawn.
        notifyItemChanged(position);
    }

    public void unselect(int position) {
        // Deleting a position that is not selected changes nothing, but the row is still rebound.
        selectedItems.delete(position);
        notifyItemChanged(position);
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Positions come back ascending (SparseBooleanArray keeps its keys sorted), in a new list.
     */
    public List<Integer> getSelectedItems() {
        // With rows 3 and 1 selected this gives [1, 3]. A caller deleting several rows removes
        // them from the end, because removing 1 first would move the row at 3 to position 2.
        List<Integer> positions = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            positions.add(selectedItems.keyAt(i));
        }
        return positions;
    }

    public void clearSelections() {
        selectedItems.clear();
        // Any row may have been selected, so all rows are redrawn rather than tracking which ones
        // changed.
        notifyDataSetChanged();
    }

    /**
     * Removes the row at this position from the list. Its selection is dropped; the rows are
     * redrawn by refresh().
     */
    public void removeItem(int position) {
        // remove(int) removes by index; nothing is redrawn until refresh() is called.
        items.remove(position);
        selectedItems.delete(position);
    }

    public void refresh() {
        notifyDataSetChanged();
    }
}
