/*
 * Binds InboxMessage rows into a RecyclerView with title, subtitle, badge text and the title's
 * first letter, and keeps two independent position sets: selected and highlighted. toggleSelection
 * and toggleHighlight each flip one position and request a rebind of that row. onBindViewHolder
 * shows selection through the check view's activated state. Taps and long presses on that view go
 * to the ClickListener, with the message and its bind-time position.
 */
package app.model;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cylenor.com.pulsajepara.R;

import customfonts.MyTextView;

import app.data.InboxMessage;

import java.util.ArrayList;
import java.util.List;

public class SelectionAdapter extends RecyclerView.Adapter<SelectionAdapter.SelectionViewHolder> {

    private List<InboxMessage> items;
    /**
     * Both arrays hold only true entries keyed by adapter position; the toggles delete keys
     * instead of storing false, so size() counts the set positions.
     */
    private SparseBooleanArray selectedItems;
    private SparseBooleanArray highlightedItems;
    private ClickListener itemClickListener = null;

    public SelectionAdapter(Context context, List<InboxMessage> items) {
        this.items = items;
        selectedItems = new SparseBooleanArray();
        highlightedItems = new SparseBooleanArray();
    }

    private void resetFlags() {

    }

    private void bindDetails(SelectionViewHolder holder, InboxMessage item) {

    }

    private void bindFlags(SelectionViewHolder holder, int position) {

    }

    private void bindSecondary(SelectionViewHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(final SelectionViewHolder holder, final int position) {
        final InboxMessage message = items.get(position);
        holder.titleView.setText(message.title);
        holder.subtitleView.setText(message.subtitle);

        holder.badgeView.setText(message.badge);
        // substring(0, 1) needs a title of at least one character: an empty title throws
        // StringIndexOutOfBoundsException and a null one throws NullPointerException.
        holder.initialView.setText(message.title.substring(0, 1));


        // The activated state mirrors selectedItems for this position.
        holder.checkView.setActivated(selectedItems.get(position, false));

        // The listener field is read at click time, so a listener set after binding still gets the
        // event; with none set the tap does nothing.
        holder.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SelectionAdapter.this.itemClickListener == null) return;
                SelectionAdapter.this.itemClickListener.onItemClick(view, message, position);
            }
        });

        holder.checkView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Without a listener, returning false leaves the long press unconsumed.
                if (SelectionAdapter.this.itemClickListener == null) return false;
                SelectionAdapter.this.itemClickListener.onItemLongClick(view, message, position);
                return true;
            }
        });

        bindFlags(holder, position);

        bindSecondary(holder, position);

        bindDetails(holder, message);
    }


    @Override
    public SelectionAdapter.SelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ApkProtector_dup_0x7f0c0096, parent, false);
        return new SelectionViewHolder(view);
    }


    public class SelectionViewHolder extends RecyclerView.ViewHolder {

        public MyTextView badgeView;

        public TextView titleView;
        public TextView subtitleView;
        public TextView initialView;
        public View checkView;


        /**
         * Caches the row's views once per inflated row; the subtitle id comes from the carousel
         * library's R class.
         */
        public SelectionViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.ApkProtector_dup_0x7f0901c5);
            subtitleView = (TextView) v.findViewById(com.synnapps.carouselview.R.id.message);
            badgeView = (MyTextView) v.findViewById(R.id.ApkProtector_dup_0x7f090163);
            initialView = (TextView) v.findViewById(R.id.ApkProtector_dup_0x7f090212);

            checkView = v.findViewById(R.id.ApkProtector_dup_0x7f09028d);
        }
    }


    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Returns the selected positions in ascending key order; for example, selecting 4 then 1 gives
     * [1, 4].
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items =
                new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    /**
     * Highlight flips without touching selection. The key is deleted when set and stored as true
     * otherwise, so the array never holds false entries. notifyItemChanged then gets the same
     * position.
     */
    public void toggleHighlight(int position) {
        if (highlightedItems.get(position, false)) {
            highlightedItems.delete(position);
        } else {
            highlightedItems.put(position, true);
        }
        notifyItemChanged(position);
    }

    /**
     * Clears only the selection, not the highlights, and rebinds every row.
     */
    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public InboxMessage getItem(int index) {
        return items.get(index);
    }

    public interface ClickListener {
        void onItemClick(View view, InboxMessage obj, int position);
        void onItemLongClick(View view, InboxMessage obj, int position);
    }

    public void setClickListener(ClickListener callback) {
        this.itemClickListener = callback;
    }

    /**
     * Flips the selection array, unlike toggleHighlight; the rebind then updates the check view's
     * activated state.
     */
    public void toggleSelection(int position) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
    }

    /**
     * Removes the message from the list; selection and highlight keys are not shifted and nothing
     * is notified here.
     */
    public void removeItem(int position) {
        items.remove(position);
        resetFlags();
    }
}
