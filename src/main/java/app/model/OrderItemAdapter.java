/*
 * Renders OrderItem rows in a RecyclerView using order_item_layout, filling eight text views per
 * row from the item's getters. Holders are created once and refilled on every bind, and the
 * receipt and type are never read here. Entrance animation follows lastPosition and
 * animationEnabled: only positions beyond the highest one animated so far animate. After the first
 * scroll-state change, the mode passed to EntranceAnimations switches from the position to -1 for
 * the rest of the adapter's lifetime.
 */
package app.model;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppConfig;
import app.util.EntranceAnimations;

import cylenor.com.pulsajepara.R;

import java.util.List;

public class OrderItemAdapter extends RecyclerView.Adapter<OrderItemAdapter.OrderItemViewHolder> {
    private int animationType = 0;
    private int lastPosition = -1;
    /**
     * Shared by every RecyclerView this adapter is attached to, because each attach adds another
     * listener that clears it.
     */
    private boolean animationEnabled = true;
    private List<OrderItem> items;


    public OrderItemAdapter(Context context, AppConfig callback, List<OrderItem> items, int type) {
        this.items = items;
        this.animationType = type;
    }

    public class OrderItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each field shows what onBindViewHolder assigns, not what its name suggests: title gets
         * the date, status the time, amount the product, date the payment method, description the
         * price and note the status.
         */
        public TextView id, title, status, amount, date, customer, description, note;

        public OrderItemViewHolder(View view) {
            super(view);
            id = view.findViewById(R.id.id);
            title = view.findViewById(R.id.order_title);
            status = view.findViewById(R.id.status);
            amount = view.findViewById(R.id.text_primary);
            date = view.findViewById(R.id.order_date);
            customer = view.findViewById(R.id.customer);
            description = view.findViewById(R.id.text_secondary);
            note = view.findViewById(R.id.note);
        }
    }

    private void animateItem(View target, int position) {
        // For example, binding 0, 1 and 2 animates each and leaves lastPosition at 2; scrolling
        // back to 1 rebinds it without animation.
        if (position > lastPosition) {
            int mode = animationEnabled ? position : -1;
            EntranceAnimations.animateEntrance(target, mode, animationType);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Once the user scrolls, items are no longer animated in with a per-position delay
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                animationEnabled = false;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        super.onAttachedToRecyclerView(recyclerView);
    }


    @Override
    public void onBindViewHolder(OrderItemViewHolder holder, int position) {
        Log.e("onBindViewHolder", "onBindViewHolder : " + position);
        if (holder instanceof OrderItemViewHolder) {
            OrderItem order = items.get(position);

            // The id gets a fixed prefix: id "57" shows as "ID #IDP-57", and a null id shows as
            // "ID #IDP-null".
            holder.id.setText("ID #IDP-" + order.getId());
            holder.title.setText(order.getDate());
            holder.status.setText(order.getTime());
            holder.amount.setText(order.getProduct());
            holder.date.setText(order.getPaymentMethod());
            holder.customer.setText(order.getCustomer());
            // Price and status are parsed as HTML; the other fields are shown as raw strings.
            holder.description.setText(Html.fromHtml(order.getPrice()));
            holder.note.setText(Html.fromHtml(order.getStatus()));

            animateItem(holder.itemView, position);
        }
    }

    @Override
    public OrderItemAdapter.OrderItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view;

        // Every row uses this one layout whatever the viewType, so all the ids looked up in the
        // holder must exist in it.
        view = layoutInflater.inflate(R.layout.order_item_layout, parent, false);
        return new OrderItemViewHolder(view);
    }
}
