/*
 * Binds InboxMessage rows into a RecyclerView and lets each row switch among summary, details and
 * more panels, driven by two position sets. toggleExpanded flips a position in selectedItems and
 * marks it in expandedPosition, toggleChecked flips it in toggledItems, and both request a rebind
 * of that row. onBindViewHolder fills the texts and sets the action view's activated state from
 * selection. It then runs the two visibility helpers in order and picks between an icon resource
 * and a tinted placeholder with the initial letter. Taps and long presses go to the
 * ToggleClickListener with the message and its bind-time position.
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

import app.util.UiUtils;

import cylenor.com.pulsajepara.R;

import customfonts.MyTextView;

import app.data.InboxMessage;

import java.util.ArrayList;
import java.util.List;

public class ToggleAdapter extends RecyclerView.Adapter<ToggleAdapter.ToggleViewHolder> {

    private List<InboxMessage> items;
    private Context context;
    /**
     * Positions flipped by toggleChecked. Like selectedItems it stores only true entries, because
     * the toggles delete the key instead of writing false.
     */
    private SparseBooleanArray toggledItems;
    private ToggleClickListener itemClickListener = null;
    private SparseBooleanArray selectedItems;
    /**
     * -1 when no row is pending; set by toggleExpanded and reset when that row is rebound or an
     * item is removed.
     */
    private int expandedPosition = -1;

    public ToggleAdapter(Context context, List<InboxMessage> items) {
        this.context = context;
        this.items = items;
        selectedItems = new SparseBooleanArray();
        toggledItems = new SparseBooleanArray();
    }

    /**
     * With a resource, the icon loads rounded, any tint is cleared and the initial letter is
     * hidden. Without one, the placeholder drawable is tinted with iconTint and the letter is
     * shown. Clearing the filter matters because a recycled holder may still carry a tint from an
     * earlier row.
     */
    private void bindIcon(ToggleViewHolder holder, InboxMessage item) {
        if (item.iconRes != null) {
            UiUtils.loadRoundedResource(context, holder.iconView, item.iconRes);
            holder.iconView.setColorFilter(null);
            holder.initialView.setVisibility(View.GONE);
        } else {
            holder.iconView.setImageResource(R.drawable.ApkProtector_dup_0x7f08034a);
            holder.iconView.setColorFilter(item.iconTint);
            holder.initialView.setVisibility(View.VISIBLE);
        }
    }

    private void clearExpandedPosition() {
        expandedPosition = -1;
    }

    /**
     * Runs after updateLayoutVisibility and overrides its summary choice. Traced: selected and not
     * toggled gives summary hidden, details hidden and more visible; selected and toggled shows
     * both details and more; not selected and toggled shows only details; neither shows only
     * summary.
     */
    private void updateToggleVisibility(ToggleViewHolder holder, int position) {
        if (selectedItems.get(position, false)) {
            holder.summaryLayout.setVisibility(View.GONE);
            holder.moreLayout.setVisibility(View.VISIBLE);
            if (expandedPosition != position) return;
        } else {
            holder.moreLayout.setVisibility(View.GONE);
            // summaryLayout stays hidden for a toggled row, so this does not undo the details
            // panel set earlier.
            holder.summaryLayout.setVisibility(toggledItems.get(position, false) ? View.GONE : View.VISIBLE);

            if (expandedPosition != position) return;
        }
        clearExpandedPosition();
    }

    /**
     * Chooses between details and summary from toggledItems alone; the more panel is left to
     * updateToggleVisibility.
     */
    private void updateLayoutVisibility(ToggleViewHolder holder, int position) {
        if (toggledItems.get(position, false)) {
            holder.summaryLayout.setVisibility(View.GONE);
            holder.detailsLayout.setVisibility(View.VISIBLE);
        } else {
            holder.detailsLayout.setVisibility(View.GONE);
            holder.summaryLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(final ToggleViewHolder holder, final int position) {
        final InboxMessage item = items.get(position);
        holder.titleView.setText(item.title);
        holder.subtitleView.setText(item.subtitle);
        holder.badgeView.setText(item.badge);
        // The title must be non-null with at least one character, or substring throws.
        holder.initialView.setText(item.title.substring(0, 1));
        holder.actionView.setActivated(selectedItems.get(position, false));

        // The listener field is read at click time; with none set the tap does nothing.
        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ToggleAdapter.this.itemClickListener == null) return;
                ToggleAdapter.this.itemClickListener.onItemClick(view, item, position);
            }
        });

        holder.actionView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (ToggleAdapter.this.itemClickListener == null) return false;
                ToggleAdapter.this.itemClickListener.onItemLongClick(view, item, position);
                return true;
            }
        });
        // Both calls set summaryLayout; the later one keeps it hidden while the row is toggled, so
        // detailsLayout replaces it.
        updateLayoutVisibility(holder, position);
        updateToggleVisibility(holder, position);
        bindIcon(holder, item);
    }


    @Override
    public ToggleAdapter.ToggleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ApkProtector_dup_0x7f0c0097, parent, false);
        return new ToggleViewHolder(view);
    }


    public class ToggleViewHolder extends RecyclerView.ViewHolder {

        public MyTextView badgeView;
        public TextView titleView;
        public TextView subtitleView;
        public TextView initialView;
        public View actionView;
        public RelativeLayout detailsLayout;

        public RelativeLayout summaryLayout;
        public RelativeLayout moreLayout;
        public ImageView iconView;

        public ToggleViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.ApkProtector_dup_0x7f0901c5);
            subtitleView = (TextView) v.findViewById(com.synnapps.carouselview.R.id.message);
            badgeView = (MyTextView) v.findViewById(R.id.ApkProtector_dup_0x7f090163);
            initialView = (TextView) v.findViewById(R.id.ApkProtector_dup_0x7f090212);
            iconView = (ImageView) v.findViewById(com.synnapps.carouselview.R.id.image);
            detailsLayout = (RelativeLayout) v.findViewById(R.id.ApkProtector_dup_0x7f09036b);

            moreLayout = (RelativeLayout) v.findViewById(R.id.ApkProtector_dup_0x7f090284);
            summaryLayout = (RelativeLayout) v.findViewById(R.id.ApkProtector_dup_0x7f09028a);
            actionView = v.findViewById(R.id.ApkProtector_dup_0x7f09028d);
        }
    }


    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Ascending selected positions; for example, expanding 6 then 3 yields [3, 6].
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
     * Flips only the details flag; selection and expandedPosition are untouched.
     */
    public void toggleChecked(int position) {
        if (toggledItems.get(position, false)) {
            toggledItems.delete(position);
        } else {
            toggledItems.put(position, true);
        }
        notifyItemChanged(position);
    }

    /**
     * Empties selectedItems but not toggledItems, then rebinds all rows.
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

    public interface ToggleClickListener {
        void onItemClick(View view, InboxMessage obj, int position);
        void onItemLongClick(View view, InboxMessage obj, int position);
    }

    public void setClickListener(ToggleClickListener callback) {
        this.itemClickListener = callback;
    }

    /**
     * Marking expandedPosition before the flip lets the rebind from notifyItemChanged clear it
     * again in updateToggleVisibility.
     */
    public void toggleExpanded(int position) {
        expandedPosition = position;

        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
    }

    /**
     * Removes the item and resets expandedPosition; keys in both position arrays are not shifted
     * and nothing is notified here.
     */
    public void removeItem(int position) {
        items.remove(position);
        clearExpandedPosition();

    }
}
